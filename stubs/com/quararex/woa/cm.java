// Stand-in for the WOA sign-in service's internal class cm: binds the number that last got a code
// (dl/co) to the account signed in on this device, or unbinds the bound number; off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.CallBack;

public class cm extends AsyncTask<String, Void, Integer> {
	private final String code;
	private final Context ctx;
	private final boolean relate;
	private final CallBack cb;

	public cm(String code, Context ctx, boolean relate, CallBack cb) {
		this.code = code;
		this.ctx = ctx;
		this.relate = relate;
		this.cb = cb;
	}

	@Override
	protected Integer doInBackground(String... params) {
		final SharedPreferences s = du.s(ctx);
		final String user = s.getString("sid_user", null);
		if (user == null) {
			return -10801008;
		}
		if (!relate) {
			du.m(ctx);
			return 0;
		}
		if (ee.c(code)) {
			return -10801002;
		}
		final String mobile = s.getString("code_" + du.D(ctx), null);
		if (mobile == null) {
			return -10801003;
		}
		s.edit().remove("code_" + du.D(ctx)).putString("mobile", mobile).putString("bind_" + mobile, user).commit();
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		cb.callBack(result, OpenAPI.getStatusText(result));
	}
}
