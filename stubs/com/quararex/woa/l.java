// Stand-in for the WOA sign-in service's internal class l: logs each API call with its arguments.
package com.quararex.woa;

import android.util.Log;

public class l {
	public static final String a = "autoLogin";
	public static final String b = "mobileAutoLogin";
	public static final String c = "mobileLogin";
	public static final String d = "simLogin";
	public static final String e = "expLogin";
	public static final String f = "customMobileLogin";
	public static final String g = "validateCode";
	public static final String h = "pwdLogin";
	public static final String i = "eCardLogin";
	public static final String j = "eKeyLogin";
	public static final String k = "pwdVerifyCodeLogin";
	public static final String l = "fastLogin";
	public static final String m = "loginFeedBack";
	public static final String n = "call";
	public static final String p = "feedback";
	public static final String r = "isLoginSuccess";
	public static final String s = "statusCode";
	public static final String t = "attributes";

	public static void a(String api, String kind, boolean needUI, String[] names, Object[] values) {
		final StringBuilder sb = new StringBuilder("[" + dt.i + "] " + kind + " " + api + " needUI=" + needUI);
		for (int x = 0; x < names.length && x < values.length; x++) {
			// 密码不写入日志
			sb.append(' ').append(names[x]).append('=').append("password".equals(names[x]) ? "******" : values[x]);
		}
		Log.d("WoaOpenAPI", sb.toString());
	}
}
