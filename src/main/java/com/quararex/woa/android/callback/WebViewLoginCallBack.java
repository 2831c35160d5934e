/*
 * Single-method callback reporting a result code and one string of result data.
 */
package com.quararex.woa.android.callback;

public interface WebViewLoginCallBack {
	void callBack(int resultCode, String resultData);
}
