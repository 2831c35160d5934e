// Stand-in for the WOA sign-in service's internal class cj: wraps the caller's MobileLoginCallBack and
// hands every result to it on the main thread.
package com.quararex.woa;

import android.os.Handler;
import android.os.Looper;

import com.quararex.woa.android.callback.MobileLoginCallBack;

public class cj implements MobileLoginCallBack {
	private final MobileLoginCallBack cb;

	public cj(MobileLoginCallBack cb) {
		this.cb = cb;
	}

	@Override
	public void callBack(int code, String msg, String sessionId) {
		new Handler(Looper.getMainLooper()).post(() -> cb.callBack(code, msg, sessionId));
	}
}
