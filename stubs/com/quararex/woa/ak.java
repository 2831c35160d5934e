// Stand-in for the WOA sign-in service's internal class ak: wraps the caller's PwdLoginCallBack and
// hands every result to it on the main thread.
package com.quararex.woa;

import android.os.Handler;
import android.os.Looper;

import com.quararex.woa.android.callback.PwdLoginCallBack;

public class ak implements PwdLoginCallBack {
	private final PwdLoginCallBack cb;

	public ak(PwdLoginCallBack cb) {
		this.cb = cb;
	}

	@Override
	public void callBack(int code, String msg, String sessionId) {
		new Handler(Looper.getMainLooper()).post(() -> cb.callBack(code, msg, sessionId));
	}

	@Override
	public void eCardCallBack(int code, String msg, String guid, String[] ecard) {
		new Handler(Looper.getMainLooper()).post(() -> cb.eCardCallBack(code, msg, guid, ecard));
	}

	@Override
	public void eKeyCallBack(int code, String msg, String guid, String ekey) {
		new Handler(Looper.getMainLooper()).post(() -> cb.eKeyCallBack(code, msg, guid, ekey));
	}
}
