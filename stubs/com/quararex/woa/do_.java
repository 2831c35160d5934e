// Stand-in for the WOA sign-in service's internal class do_: auto-login with the session the
// device remembers from its last successful login.
package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.AutoLoginCallBack;

public class do_ implements Runnable {
	private final Context ctx;
	private final AutoLoginCallBack cb;

	public do_(Context ctx, boolean customMobileLoginShow, AutoLoginCallBack cb, boolean needUI, String attributes) {
		this.ctx = ctx;
		this.cb = cb;
	}

	@Override
	public void run() {
		final String sid = du.s(ctx).getString("sid", null);
		final int code = sid == null ? -10801007 : 0;
		cb.callBack(code, OpenAPI.getStatusText(code), sid);
	}
}
