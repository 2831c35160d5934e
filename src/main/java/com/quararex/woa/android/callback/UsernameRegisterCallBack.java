/*
 * Single-method callback reporting a result code, message, user name and an extParamOut string.
 */
package com.quararex.woa.android.callback;

public interface UsernameRegisterCallBack {
	void callBack(int resultCode, String resultMsg, String userName, String extParamOut);
}
