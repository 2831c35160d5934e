/*
 * Stand-in for the phonegap WebSocket plugin's socket: a real client (Java-WebSocket) whose events
 * are handed to the page on the main thread as
 * javascript:WebSocket.triggerEvent({"_target":"<id>","type":"open|message|close|error","data":"<text>"})
 */
package com.strumsoft.websocket.phonegap;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocket {

	public static final int CONNECTING = 0;
	public static final int OPEN = 1;
	public static final int CLOSING = 2;
	public static final int CLOSED = 3;

	private final WebView webView;
	private final String id;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final WebSocketClient client;

	WebSocket(WebView webView, URI uri, String id) {
		this.webView = webView;
		this.id = id;
		client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				trigger("open", "");
			}

			@Override
			public void onMessage(String message) {
				trigger("message", message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				trigger("close", reason);
			}

			@Override
			public void onError(Exception e) {
				trigger("error", String.valueOf(e));
			}
		};
	}

	void connect() {
		client.connect();
	}

	public String getId() {
		return id;
	}

	public void send(String data) {
		try {
			client.send(data);
		} catch (WebsocketNotConnectedException e) {
			trigger("error", "not connected");
		}
	}

	public void close() {
		client.close();
	}

	/** 0 connecting, 1 open, 2 closing, 3 closed */
	public int getReadyState() {
		switch (client.getReadyState()) {
		case OPEN:
			return OPEN;
		case CLOSING:
			return CLOSING;
		case CLOSED:
			return CLOSED;
		default:
			return CONNECTING;
		}
	}

	private void trigger(String type, String data) {
		final String js;
		try {
			js = "javascript:WebSocket.triggerEvent("
					+ new JSONObject().put("_target", id).put("type", type).put("data", data == null ? "" : data) + ")";
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mainHandler.post(new Runnable() {
			public void run() {
				webView.loadUrl(js);
			}
		});
	}
}
