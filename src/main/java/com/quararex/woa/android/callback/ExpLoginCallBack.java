/*
 * Single-method callback reporting a result code, a message and a session ID.
 */
package com.quararex.woa.android.callback;

public interface ExpLoginCallBack {
	void callBack(int resultCode, String resultMsg, String sessionId);
}
