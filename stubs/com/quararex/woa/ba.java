// Stand-in for the WOA sign-in service's internal class ba: resets a password with a phone code
// (any non-blank code passes). The account is the one named, or, given this device's id, the one
// signed in here. The new password comes back in the result text; deleteDev also forgets the
// remembered session. Off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.CallBack;

import java.security.SecureRandom;

public class ba extends AsyncTask<String, Void, Integer> {
	private final String id;
	private final String code;
	private final CallBack cb;
	private final boolean deleteDev;
	private final Context ctx;
	private String newPwd;

	public ba(String id, String code, CallBack cb, boolean deleteDev, Context ctx) {
		this.id = id;
		this.code = code;
		this.cb = cb;
		this.deleteDev = deleteDev;
		this.ctx = ctx;
	}

	@Override
	protected Integer doInBackground(String... params) {
		if (ee.c(id)) {
			return -10801023;
		}
		if (ee.c(code)) {
			return -10801002;
		}
		final SharedPreferences s = du.s(ctx);
		final String user = s.contains("acct_" + id) ? id
				: id.equals(du.f(ctx)) ? s.getString("sid_user", null) : null;
		if (user == null) {
			return -10801012;
		}
		newPwd = String.format("%08d", new SecureRandom().nextInt(100000000));
		final SharedPreferences.Editor ed = s.edit().putString("acct_" + user, du.w(newPwd));
		if (deleteDev) {
			ed.remove("sid").remove("sid_user").remove("login_type");
		}
		ed.commit();
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		cb.callBack(result, result == 0 ? "密码已重置，新密码为" + newPwd : OpenAPI.getStatusText(result));
	}
}
