/*
 * Single-method callback reporting a result code, a message and a device ID.
 */
package com.quararex.woa.android.callback;

public interface DeviceCallBack {
	void callBack(int resultCode, String resultMsg, String deviceId);
}
