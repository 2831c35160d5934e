// Stand-in for the WOA sign-in service's internal class by: the caller's settings (app, channel,
// product, area ids, calling package) and the application context taken at init.
package com.quararex.woa;

import android.content.Context;

public class by {
	static String appId = "";
	static String channelId = "";
	static String productId = "";
	static String areaId = "";
	static String caller = "";
	static Context ctx;

	public static void a(String v) {
		appId = v;
	}

	public static void b(String v) {
		channelId = v;
	}

	public static void c(String v) {
		productId = v;
	}

	public static void d(String v) {
		areaId = v;
	}

	public static void e(String v) {
		caller = v;
	}

	public static String c(Context context) {
		return context == null ? "" : context.getPackageName();
	}

	public static void f(Context context) {
		ctx = context.getApplicationContext();
		e(c(context));
	}
}
