/*
 * Single-method callback reporting a result code, a message and a session ID.
 */
package com.quararex.woa.android.callback;

public interface AutoLoginCallBack {
	void callBack(int resultCode, String resultMsg, String sessionId);
}
