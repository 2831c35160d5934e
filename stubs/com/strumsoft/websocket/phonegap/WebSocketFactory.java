/*
 * Stand-in for the phonegap WebSocket plugin's factory: makes WebSockets for the page in a WebView.
 */
package com.strumsoft.websocket.phonegap;

import android.webkit.WebView;

import java.net.URI;

public class WebSocketFactory {

	private final WebView webView;
	private int count = 0;

	public WebSocketFactory(WebView webView) {
		this.webView = webView;
	}

	/** Connects to uri at once; events reach the page as WebSocket.triggerEvent calls. */
	public synchronized WebSocket getInstance(String uri) {
		WebSocket socket = new WebSocket(webView, URI.create(uri), "WEBSOCKET." + (++count));
		socket.connect();
		return socket;
	}
}
