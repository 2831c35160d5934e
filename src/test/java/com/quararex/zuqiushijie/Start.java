package com.quararex.zuqiushijie;

import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on this host: the launcher under Robolectric with the platform stand-in server,
 * followed to the game page; prints what the screen holds. -Dpage='{json}' (or a JSON array of
 * messages) plays the page, each message sent through android_host.jsBridge.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dpage='...'
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class Start {

	@Test
	public void run() throws Exception {
		WebViewActivity game = Host.start();
		System.out.println("activity: " + game.getClass().getName());
		System.out.println("page: " + Host.page());
		int shown = printCalls(0);
		String page = System.getProperty("page", "").trim();
		JSONArray messages = page.startsWith("[") ? new JSONArray(page) : new JSONArray();
		if (page.startsWith("{")) {
			messages.put(page);
		}
		for (int i = 0; i < messages.length(); i++) {
			System.out.println("page -> android_host.jsBridge(" + messages.get(i) + ")");
			game.jsBridge(messages.get(i).toString());
			Host.settle(1000);
			shown = printCalls(shown);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + dialog.getClass().getName() + " " + text(dialog));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static int printCalls(int from) {
		synchronized (PageRecorder.urls) {
			for (int i = from; i < PageRecorder.urls.size(); i++) {
				if (PageRecorder.urls.get(i).startsWith("javascript:")) {
					System.out.println(PageRecorder.urls.get(i));
				}
			}
			return PageRecorder.urls.size();
		}
	}

	private static String text(Dialog dialog) {
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}
}
