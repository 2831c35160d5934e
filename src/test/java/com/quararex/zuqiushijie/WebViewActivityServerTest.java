package com.quararex.zuqiushijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.nornetia.gameplus.standin.PlatformServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the page hears from outside: resume/stop notices, the web app's update check, its WebSocket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class WebViewActivityServerTest {

	@After
	public void serverAnswersAsShipped() throws Exception {
		Host.server().setUpdateStatus(200);
		Host.server().setWebappVersion(0);
	}

	@Test
	public void resumeTellsThePageAndFindsTheUpdateAndStopTellsThePage() throws Exception {
		// Version 3 is set before start so the check made while starting reports an update.
		Host.server().setWebappVersion(3);
		WebViewActivity game = Host.start();
		// A 0 ms wait means 998 must already be sent once start returns; 999 comes from the
		// network check, so it gets 10 s.
		assertNotNull(WebViewPage.await(998, 0));
		assertNotNull(WebViewPage.await(999, 10000));
		// Calling onStop directly must send exactly one 1016 message.
		game.onStop();
		assertEquals(1, WebViewPage.told(1016).size());
	}

	@Test
	public void updateReachesThePageOnlyWhenTheWebAppIsBehind() throws Exception {
		PlatformServer server = Host.server();
		server.setWebappVersion(1);
		WebViewActivity game = Host.start();
		// Polls the log under the "test" tag for up to 10 s, settling 20 ms between looks, for the
		// message the app logs when no update is needed.
		long end = System.currentTimeMillis() + 10000;
		while (!logged("当前版本是最新版本，不用更新") && System.currentTimeMillis() < end) {
			Host.settle(20);
		}
		assertTrue(logged("当前版本是最新版本，不用更新"));
		// With the server at version 1 no 999 may have been sent.
		assertTrue(WebViewPage.told(999).isEmpty());
		for (int latest : new int[] { 2, 5 }) {
			// Clearing the recorded URLs before each round keeps an earlier 999 from counting for
			// this resume.
			PageRecorder.urls.clear();
			server.setWebappVersion(latest);
			game.onResume();
			assertNotNull("latest " + latest, WebViewPage.await(999, 10000));
		}
	}

	@Test
	public void updateListingTwoPackagesStillReachesThePage() throws Exception {
		WebViewActivity game = Host.start();
		// A one-off server answers every path with an update document listing two packages.
		HttpServer xml = Host.answering("<update><package ver=\"1\"/><package ver=\"2\"/></update>");
		Path config = new File(Constants.localConfigFILEDIR).toPath();
		String text = new String(Files.readAllBytes(config), "UTF-8");
		try {
			// replaceAll swaps whatever update_url held for the loopback server's ephemeral port;
			// the path /u is arbitrary, since the handler is registered on "/" and so gets every
			// request.
			Files.write(config, text.replaceAll("<update_url>[^<]*", "<update_url>http://127.0.0.1:" + xml.getAddress().getPort() + "/u").getBytes("UTF-8"));
			game.onResume();
			assertNotNull(WebViewPage.await(999, 10000));
		} finally {
			// Restores the config and stops the one-off server whatever the outcome.
			Files.write(config, text.getBytes("UTF-8"));
			xml.stop(0);
		}
	}

	@Test
	public void failedUpdateAnswerShowsNetworkDialogWhoseButtonAsksAgain() throws Exception {
		// With the update endpoint answering 500, the app must show an AlertDialog and send
		// nothing to the page.
		Host.server().setUpdateStatus(500);
		Host.start();
		AlertDialog dialog = null;
		// Polls for up to 10 s, settling 20 ms per round, until the latest dialog is a showing
		// AlertDialog.
		for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; Host.settle(20)) {
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
				dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			}
		}
		assertEquals("网络不给力", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertTrue(WebViewPage.told(999).isEmpty());
		// The server answers normally with version 3 before the positive button is clicked, so the
		// check that the click triggers can deliver 999.
		Host.server().setUpdateStatus(200);
		Host.server().setWebappVersion(3);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(WebViewPage.await(999, 10000));
	}

	@Test
	public void pageWebSocketTalksToAServerOnLoopback() throws Exception {
		WebViewActivity game = Host.start();
		final CountDownLatch started = new CountDownLatch(1);
		// Port 0 lets the OS choose a free port; onStart counts down the latch so the test
		// connects only once the server is listening.
		WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				// Greeting on open and echoing with an "echo:" prefix give the two message events
				// the final assertion expects.
				conn.send("welcome");
			}

			public void onMessage(WebSocket conn, String message) {
				conn.send("echo:" + message);
			}

			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			public void onError(WebSocket conn, Exception ex) {
			}

			public void onStart() {
				started.countDown();
			}
		};
		server.start();
		try {
			assertTrue(started.await(5, TimeUnit.SECONDS));
			// Before getInstance the activity reports ready state -999 and no socket id.
			assertEquals(-999, game.getReadyState());
			assertNull(game.getId());
			game.getInstance("ws://127.0.0.1:" + server.getPort());
			String id = game.getId();
			assertNotNull(id);
			// Waits up to 10 s for ready state 1 before sending.
			for (long end = System.currentTimeMillis() + 10000; game.getReadyState() != 1 && System.currentTimeMillis() < end;) {
				Host.settle(20);
			}
			game.send("kickoff");
			awaitEvent(id, "message", "echo:kickoff");
			game.close();
			// close() puts the ready state back to -999 at once, while the close event to the page
			// may come later and is waited for.
			assertEquals(-999, game.getReadyState());
			awaitEvent(id, "close", null);
			// The full list also fixes the order: open, greeting, echo, close.
			assertEquals("[open, message welcome, message echo:kickoff, close]", events(id).toString());
		} finally {
			server.stop(1000);
		}
	}

	/**
	 * True if any entry under the "test" log tag equals text exactly.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
			if (item.msg.equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** The WebSocket events the page was handed for the socket id: "type" or "type data". */
	private static List<String> events(String id) throws Exception {
		List<String> events = new ArrayList<String>();
		String prefix = "javascript:WebSocket.triggerEvent(";
		synchronized (PageRecorder.urls) {
			for (String url : PageRecorder.urls) {
				if (url.startsWith(prefix)) {
					// Cuts off the prefix and the final parenthesis to get the JSON argument; only
					// events whose _target is this socket id are kept, and message events keep
					// their data.
					JSONObject e = new JSONObject(url.substring(prefix.length(), url.length() - 1));
					if (e.getString("_target").equals(id)) {
						events.add(e.getString("type") + (e.getString("type").equals("message") ? " " + e.getString("data") : ""));
					}
				}
			}
		}
		return events;
	}

	private static void awaitEvent(String id, String type, String data) throws Exception {
		// Builds the string in the same form events() uses: the type alone, or type, a space and
		// the data.
		String event = data == null ? type : type + " " + data;
		for (long end = System.currentTimeMillis() + 10000; !events(id).contains(event) && System.currentTimeMillis() < end;) {
			Host.settle(20);
		}
		assertTrue(event, events(id).contains(event));
	}
}
