// Stand-in for the WOA sign-in service's internal class co: the custom mobile login entries. With
// no number given it takes the SIM's own number (none readable: -10801101, the caller asks for
// one); a number gets a code as in dl.
package com.quararex.woa;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.CustomMobileLoginCallBack;

public class co {
	public static void a(CustomMobileLoginCallBack cb, boolean showCountryList, Context ctx, boolean needUI,
			String mobile, String attributes) {
		String number = mobile;
		if (ee.c(number)) {
			try {
				number = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			} catch (Exception e) {
				bv.b("co", "line1 number", e);
			}
		}
		if (ee.c(number)) {
			cb.callBack(-10801101, OpenAPI.getStatusText(-10801101), null, null);
		} else {
			new dl(cb, ctx, needUI, number, false, attributes).execute();
		}
	}

	// 手动输入验证码：只下发验证码，结果经 verifyCodeCallBack 返回
	public static void a(Context ctx, CustomMobileLoginCallBack cb, String mobile) {
		new Thread(() -> {
			if (ee.c(mobile)) {
				cb.verifyCodeCallBack(-10801023, OpenAPI.getStatusText(-10801023), null, null);
			} else {
				cb.verifyCodeCallBack(-10801102, OpenAPI.getStatusText(-10801102), du.u(ctx, mobile), null);
			}
		}).start();
	}
}
