// Stand-in for the WOA sign-in service's internal class dh: SMS intercept check: whether this app
// may receive SMS (the verification code), off the main thread.
package com.quararex.woa;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.ChkSmsInterceptCallback;

public class dh extends AsyncTask<String, Void, Integer> {
	private final ChkSmsInterceptCallback cb;
	private final Context ctx;

	public dh(ChkSmsInterceptCallback cb, Context ctx) {
		this.cb = cb;
		this.ctx = ctx;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return ctx.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
				? 0 : -10801310;
	}

	@Override
	protected void onPostExecute(Integer code) {
		cb.callBack(code, OpenAPI.getStatusText(code));
	}
}
