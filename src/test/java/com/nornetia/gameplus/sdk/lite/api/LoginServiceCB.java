package com.nornetia.gameplus.sdk.lite.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.config.Config;
import com.quararex.zuqiushijie.Host;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helper for the login service tests: a GLUserCB that remembers its answer, the game's
 * activity, waiting for a condition, and the platform's records of one kind.
 */
public class LoginServiceCB implements GLUserCB {
	public static final String DEVICE_ID = "860000000000001";
	public volatile GLUser user;
	public volatile String failure;

	@Override
	public void onSuccess(GLUser user) {
		this.user = user;
	}

	@Override
	public void onFailure(String message) {
		failure = message;
	}

	public boolean answered() {
		return user != null || failure != null;
	}

	/** The game's activity, on a phone with a device id. */
	public static Activity game() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		return game;
	}

	/**
	 * Runs the main looper and background threads until the condition holds (at most 5 s), then
	 * the main looper once more: a callback thread posts the dialog's dismiss before it hands on
	 * the user.
	 */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Host.settle(20);
		}
		Host.settle(10);
		return condition.call();
	}

	/** A server on this machine answering every request with body; Config.DOMAIN points at it. */
	public static HttpServer answering(String body) throws Exception {
		HttpServer server = Host.answering(body);
		Config.DOMAIN = "http://127.0.0.1:" + server.getAddress().getPort();
		return server;
	}

	/** Whether a thread is still running code from the named source file. */
	public static boolean running(String file) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (file.equals(frame.getFileName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The server's records starting with kind + " ". */
	public static List<String> records(String kind) throws Exception {
		List<String> found = new ArrayList<String>();
		synchronized (Host.server().records()) {
			for (String r : Host.server().records()) {
				if (r.startsWith(kind + " ")) {
					found.add(r);
				}
			}
		}
		return found;
	}

	/** The platform's answer to a plain GET of path. */
	public static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().url() + path).openConnection();
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
