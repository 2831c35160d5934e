// Stand-in for the WOA sign-in service's internal class ci: account login off the main thread:
// the password against the account stored on the device, a phone number with its code (the number
// must be the one bound on the device), or the second step of an e-card/e-key login (the stand-in
// never asks for one, so any guid is unknown: -10801031).
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.PwdLoginCallBack;

public class ci extends AsyncTask<String, Void, Void> {
	private final Context ctx;
	private final PwdLoginCallBack cb;
	private final boolean eCard;
	private final boolean eKey;
	private final f req;

	public ci(Context ctx, boolean rememberPwd, PwdLoginCallBack cb, boolean eCard, boolean eKey, boolean autoLogin, f req) {
		this.ctx = ctx;
		this.cb = cb;
		this.eCard = eCard;
		this.eKey = eKey;
		this.req = req;
	}

	@Override
	protected Void doInBackground(String... params) {
		String sid = null;
		int code;
		if (ee.c(req.name) || (req.card == null && ee.c(req.secret))) {
			code = -10801023;
		} else if (req.verifyCode) {
			code = req.name.equals(du.l(ctx)) ? 0 : -10801101;
			if (code == 0) {
				sid = du.o(ctx, req.name);
			}
		} else if (eCard || eKey) {
			code = -10801031;
		} else {
			code = du.w(req.secret).equals(du.s(ctx).getString("acct_" + req.name, null)) ? 0 : -10801005;
			if (code == 0) {
				sid = du.n(ctx, req.name, 1);
			}
		}
		cb.callBack(code, OpenAPI.getStatusText(code), sid);
		return null;
	}
}
