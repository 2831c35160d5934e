package com.quararex.zuqiushijie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Test helper for the game page's tests: the messages the page sends through android_host.jsBridge,
 * and those the app hands it back with jsBridge.trigger('js_set', …) (recorded by PageRecorder).
 */
public class WebViewPage {
	private static final String JS_SET = "javascript:jsBridge.trigger('js_set',";

	/** The page's {"name":"Host_Get",…} message for cmd; extra adds fields, e.g. ,"url":"/a.mp3". */
	public static String get(int cmd, String extra) {
		return "{\"name\":\"Host_Get\",\"userInfo\":{\"message\":{\"cmd\":" + cmd + extra + "}}}";
	}

	/** The messages the page was told with this cmd, oldest first. */
	public static List<JSONObject> told(int cmd) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (PageRecorder.urls) {
			for (String url : PageRecorder.urls) {
				if (url.startsWith(JS_SET)) {
					JSONObject message = new JSONObject(url.substring(JS_SET.length(), url.length() - 1)).getJSONObject("message");
					if (message.getInt("cmd") == cmd) {
						found.add(message);
					}
				}
			}
		}
		return found;
	}

	/** Waits up to ms for the page to be told cmd; the latest such message, or null. */
	public static JSONObject await(int cmd, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (told(cmd).isEmpty() && System.currentTimeMillis() < end) {
			Host.settle(20);
		}
		List<JSONObject> found = told(cmd);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}
}
