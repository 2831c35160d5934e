// Stand-in for the WOA sign-in service's internal class cy: registers an account on this device
// (an existing name fails with -10801011), off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.UsernameRegisterCallBack;

public class cy extends AsyncTask<String, Void, Integer> {
	private final UsernameRegisterCallBack cb;
	private final String userName;
	private final String pwd;
	private final Context ctx;
	private final String attributes;

	public cy(UsernameRegisterCallBack cb, String userName, String pwd, Context ctx, String attributes) {
		this.cb = cb;
		this.userName = userName;
		this.pwd = pwd;
		this.ctx = ctx;
		this.attributes = attributes;
	}

	@Override
	protected Integer doInBackground(String... params) {
		final SharedPreferences s = du.s(ctx);
		if (s.contains("acct_" + userName)) {
			return -10801011;
		}
		s.edit().putString("acct_" + userName, du.w(pwd)).commit();
		return 0;
	}

	@Override
	protected void onPostExecute(Integer code) {
		cb.callBack(code, OpenAPI.getStatusText(code), userName, attributes);
	}
}
