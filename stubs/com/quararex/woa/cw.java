// Stand-in for the WOA sign-in service's internal class cw: wraps the caller's FastLoginCallBack and
// hands every result to it on the main thread.
package com.quararex.woa;

import android.os.Handler;
import android.os.Looper;

import com.quararex.woa.android.callback.FastLoginCallBack;

public class cw implements FastLoginCallBack {
	private final FastLoginCallBack cb;

	public cw(FastLoginCallBack cb) {
		this.cb = cb;
	}

	@Override
	public void callBack(int code, String msg, String uuid, String sessionId) {
		new Handler(Looper.getMainLooper()).post(() -> cb.callBack(code, msg, uuid, sessionId));
	}
}
