// Stand-in for the WOA sign-in service's internal class eb: SIM login (mobileLogin, simLogin) with
// the mobile number bound on this device, off the main thread; with none bound: -10801101.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.MobileLoginCallBack;

public class eb extends AsyncTask<String, Void, Void> {
	private final Context ctx;
	private final MobileLoginCallBack cb;

	public eb(Context ctx, MobileLoginCallBack cb, boolean needUI, boolean sim, String attributes) {
		this.ctx = ctx;
		this.cb = cb;
	}

	@Override
	protected Void doInBackground(String... params) {
		final String mobile = du.l(ctx);
		if (ee.c(mobile)) {
			cb.callBack(-10801101, OpenAPI.getStatusText(-10801101), null);
		} else {
			cb.callBack(0, OpenAPI.getStatusText(0), du.o(ctx, mobile));
		}
		return null;
	}
}
