// Stand-in for the WOA sign-in service's internal class dx: wraps the caller's ExpLoginCallBack and
// hands every result to it on the main thread.
package com.quararex.woa;

import android.os.Handler;
import android.os.Looper;

import com.quararex.woa.android.callback.ExpLoginCallBack;

public class dx implements ExpLoginCallBack {
	private final ExpLoginCallBack cb;

	public dx(ExpLoginCallBack cb) {
		this.cb = cb;
	}

	@Override
	public void callBack(int code, String msg, String sessionId) {
		new Handler(Looper.getMainLooper()).post(() -> cb.callBack(code, msg, sessionId));
	}
}
