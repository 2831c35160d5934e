// Stand-in for the WOA sign-in service's internal class dl: sends a verification code to a mobile
// number (customMobileLogin, customMobileBind) and answers -10801102 with the uuid that
// validateCodeLogin/validateCodeBind need, off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.CustomMobileLoginCallBack;

public class dl extends AsyncTask<String, Void, Void> {
	private final CustomMobileLoginCallBack cb;
	private final Context ctx;
	private final String mobile;

	public dl(CustomMobileLoginCallBack cb, Context ctx, boolean needUI, String mobile, boolean bind, String attributes) {
		this.cb = cb;
		this.ctx = ctx;
		this.mobile = mobile;
	}

	@Override
	protected Void doInBackground(String... params) {
		if (ee.c(mobile)) {
			cb.callBack(-10801023, OpenAPI.getStatusText(-10801023), null, null);
		} else {
			cb.callBack(-10801102, OpenAPI.getStatusText(-10801102), du.u(ctx, mobile), null);
		}
		return null;
	}
}
