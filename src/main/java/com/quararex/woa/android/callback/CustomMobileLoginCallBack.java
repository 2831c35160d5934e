/*
 * Two-method callback; both methods report a result code, message, uuid and session ID.
 */
package com.quararex.woa.android.callback;

public interface CustomMobileLoginCallBack {
	void callBack(int resultCode, String resultMsg, String uuid, String sessionId);

	void verifyCodeCallBack(int resultCode, String resultMsg, String uuid, String sessionId);
}
