package com.nornetia.gameplus.api.impl.network;

/**
 * 异步执行网络请求
 *
 */
public class GLRequestExecutor {

	/**
	 * Runs the request on a new thread, never on the calling one.
	 */
	public static void doAsync(Runnable request) {
		new Thread(request).start();
	}

}
