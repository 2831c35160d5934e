// Stand-in for the WOA sign-in service's internal class dp: one-key login with the mobile number
// bound on this device; with none bound it asks for a number (-10801101).
package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.FastLoginCallBack;

public class dp implements Runnable {
	private final Context ctx;
	private final FastLoginCallBack cb;

	public dp(Context ctx, boolean customMobileLogin, FastLoginCallBack cb, boolean needUI, boolean showCountryList,
			String attributes) {
		this.ctx = ctx;
		this.cb = cb;
	}

	@Override
	public void run() {
		final String mobile = du.l(ctx);
		if (ee.c(mobile)) {
			cb.callBack(-10801101, OpenAPI.getStatusText(-10801101), null, null);
		} else {
			cb.callBack(0, OpenAPI.getStatusText(0), null, du.o(ctx, mobile));
		}
	}
}
