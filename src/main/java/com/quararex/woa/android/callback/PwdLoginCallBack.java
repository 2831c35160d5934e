/*
 * Three-method callback: a session ID, a guid with ecard strings, or a guid with an ekey.
 */
package com.quararex.woa.android.callback;

public interface PwdLoginCallBack {
	void callBack(int resultCode, String resultMsg, String sessionId);

	void eCardCallBack(int resultCode, String resultMsg, String guid, String[] ecard);

	void eKeyCallBack(int resultCode, String resultMsg, String guid, String ekey);
}
