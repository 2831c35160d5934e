// Stand-in for the WOA sign-in service's internal class em: wraps the caller's CustomMobileLoginCallBack and
// hands every result to it on the main thread.
package com.quararex.woa;

import android.os.Handler;
import android.os.Looper;

import com.quararex.woa.android.callback.CustomMobileLoginCallBack;

public class em implements CustomMobileLoginCallBack {
	private final CustomMobileLoginCallBack cb;

	public em(CustomMobileLoginCallBack cb) {
		this.cb = cb;
	}

	@Override
	public void callBack(int code, String msg, String uuid, String sessionId) {
		new Handler(Looper.getMainLooper()).post(() -> cb.callBack(code, msg, uuid, sessionId));
	}

	@Override
	public void verifyCodeCallBack(int code, String msg, String uuid, String sessionId) {
		new Handler(Looper.getMainLooper()).post(() -> cb.verifyCodeCallBack(code, msg, uuid, sessionId));
	}
}
