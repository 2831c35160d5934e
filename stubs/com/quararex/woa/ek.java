// Stand-in for the WOA sign-in service's internal class ek: the password login screen. With no
// screen in the stand-in, it signs in again the account remembered on this device (the given
// e-shield user, when one is set, must be that account); none: -10801007.
package com.quararex.woa;

import android.content.Context;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.PwdLoginCallBack;

public class ek {
	private static volatile String user;

	public static void a(String username) {
		user = username;
	}

	public static void a(PwdLoginCallBack cb, Context ctx, boolean needUI, boolean showUI, String attributes) {
		final String wanted = user;
		new Thread(() -> {
			final String remembered = du.s(ctx).getString("sid_user", null);
			if (ed.a(ctx) && (wanted == null || wanted.equals(remembered))) {
				cb.callBack(0, OpenAPI.getStatusText(0), du.n(ctx, remembered, 1));
			} else {
				cb.callBack(-10801007, OpenAPI.getStatusText(-10801007), null);
			}
		}).start();
	}
}
