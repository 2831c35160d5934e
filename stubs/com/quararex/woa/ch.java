// Stand-in for the WOA sign-in service's internal class ch: checks the code for a uuid that dl or
// co handed out (any non-blank code passes) and then logs in with that number, or binds it to the
// account signed in on this device; off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.CustomMobileLoginCallBack;

public class ch extends AsyncTask<String, Void, Void> {
	private final Context ctx;
	private final String validateCode;
	private final String uuid;
	private final CustomMobileLoginCallBack cb;
	private final boolean bind;

	public ch(Context ctx, boolean needUI, String validateCode, String uuid, CustomMobileLoginCallBack cb, boolean bind) {
		this.ctx = ctx;
		this.validateCode = validateCode;
		this.uuid = uuid;
		this.cb = cb;
		this.bind = bind;
	}

	@Override
	protected Void doInBackground(String... params) {
		final SharedPreferences s = du.s(ctx);
		final String mobile = s.getString("code_" + uuid, null);
		final String user = s.getString("sid_user", null);
		String sid = null;
		int code;
		if (mobile == null) {
			code = -10801003;
		} else if (ee.c(validateCode)) {
			code = -10801002;
		} else if (bind && user == null) {
			code = -10801008;
		} else {
			code = 0;
			s.edit().remove("code_" + uuid).commit();
			if (bind) {
				s.edit().putString("mobile", mobile).putString("bind_" + mobile, user).commit();
				sid = s.getString("sid", null);
			} else {
				sid = du.o(ctx, mobile);
			}
		}
		cb.callBack(code, OpenAPI.getStatusText(code), uuid, sid);
		return null;
	}
}
