// Stand-in for the WOA sign-in service's internal class e: wraps the caller's AutoLoginCallBack and
// hands every result to it on the main thread.
package com.quararex.woa;

import android.os.Handler;
import android.os.Looper;

import com.quararex.woa.android.callback.AutoLoginCallBack;

public class e implements AutoLoginCallBack {
	private final AutoLoginCallBack cb;

	public e(AutoLoginCallBack cb) {
		this.cb = cb;
	}

	@Override
	public void callBack(int code, String msg, String sessionId) {
		new Handler(Looper.getMainLooper()).post(() -> cb.callBack(code, msg, sessionId));
	}
}
