// Stand-in for the WOA sign-in service's internal class al: changes the password of the account
// signed in on this device (another or no account: -10801008), off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.CallBack;

public class al extends AsyncTask<String, Void, Integer> {
	private final CallBack cb;
	private final String userName;
	private final String newPwd;
	private final Context ctx;

	public al(CallBack cb, String userName, String newPwd, Context ctx, String attributes) {
		this.cb = cb;
		this.userName = userName;
		this.newPwd = newPwd;
		this.ctx = ctx;
	}

	@Override
	protected Integer doInBackground(String... params) {
		final SharedPreferences s = du.s(ctx);
		if (!userName.equals(s.getString("sid_user", null))) {
			return -10801008;
		}
		s.edit().putString("acct_" + userName, du.w(newPwd)).commit();
		return 0;
	}

	@Override
	protected void onPostExecute(Integer code) {
		cb.callBack(code, OpenAPI.getStatusText(code));
	}
}
