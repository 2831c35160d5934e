// Stand-in for the WOA sign-in service's internal class ed: the init flag, the current login
// kind (a) with its start time (e), and which kind of login the device remembers.
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class ed {
	public static int a;
	public static Date e = new Date();
	private static volatile boolean inited;

	public static void d() {
		inited = true;
	}

	public static boolean c() {
		return inited;
	}

	// 记录本次登录的开始时间
	public static void b() {
		e = new Date();
	}

	// 记住的是帐号登录
	public static boolean a(Context ctx) {
		return type(ctx) == 1;
	}

	// 记住的是手机登录
	public static boolean b(Context ctx) {
		return type(ctx) == 2;
	}

	// 记住的是体验登录
	public static boolean c(Context ctx) {
		return type(ctx) == 3;
	}

	private static int type(Context ctx) {
		final SharedPreferences s = du.s(ctx);
		return s.getString("sid", null) == null ? 0 : s.getInt("login_type", 0);
	}
}
