// Stand-in for the WOA sign-in service's internal class bv: the log.
package com.quararex.woa;

import android.util.Log;

public class bv {
	public static void b(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	public static void c(String tag, String msg) {
		Log.i(tag, msg);
	}
}
