/*
 * Single-method callback reporting a result code, message, uuid and session ID.
 */
package com.quararex.woa.android.callback;

public interface FastLoginCallBack {
	void callBack(int resultCode, String resultMsg, String uuid, String sessionId);
}
