/*
 * Single-method callback reporting a result code, message, user name, an exists flag and
 * attributes.
 */
package com.quararex.woa.android.callback;

public interface UsernameExistsCallBack {
	void callBack(int resultCode, String resultMsg, String userName, boolean exists, String attributes);
}
