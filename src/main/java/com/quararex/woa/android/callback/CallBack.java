/*
 * Single-method listener that receives an integer result code and a string result.
 */
package com.quararex.woa.android.callback;

public interface CallBack {
	void callBack(int resultCode, String resultData);
}
