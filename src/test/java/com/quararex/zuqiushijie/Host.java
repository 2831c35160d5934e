package com.quararex.zuqiushijie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.standin.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Test helper: the host a run needs — the platform stand-in server (on the port the shipped
 * local_config.xml names, or -Dstandin.port, the copied config then pointed at it), an SD card
 * mounted as on a phone, and the app started from its launcher.
 */
public class Host {
	private static PlatformServer server;

	public static synchronized PlatformServer server() throws Exception {
		if (server == null) {
			server = PlatformServer.start(Integer.getInteger("standin.port", 18080));
		}
		Config.DOMAIN = server.url();
		Config.WEB_DOMAIN = server.url();
		return server;
	}

	/** Starts the app from its launcher and follows it to the activity it opens. */
	public static WebViewActivity start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server();
		PageRecorder.urls.clear();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			settle(10);
			next = shadowOf(splash).getNextStartedActivity();
		}
		File config = new File(Constants.localConfigFILEDIR);
		String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		Files.write(config.toPath(), text.replace("http://127.0.0.1:18080", server.url()).getBytes("UTF-8"));
		FGLocalConfig.getSharedInstance().refreshLocalConfig();
		WebViewActivity game = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		settle(300);
		return game;
	}

	/** The page the WebViews show: the last URL loaded that is not a javascript: call. */
	public static String page() {
		String page = null;
		synchronized (PageRecorder.urls) {
			for (String url : PageRecorder.urls) {
				if (!url.startsWith("javascript:")) {
					page = url;
				}
			}
		}
		return page;
	}

	/** A server on this machine answering every request with body. */
	public static HttpServer answering(String body) throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			byte[] bytes = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		other.start();
		return other;
	}

	/** Lets background threads and the main looper run for about ms milliseconds. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
