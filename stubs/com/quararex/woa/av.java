// Stand-in for the WOA sign-in service's internal class av: what the device offers for SMS
// (telephony, a ready SIM, the SMS permission or being the default SMS app) and the SIM's dialling
// code (from cb.c, "" when unknown).
package com.quararex.woa;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

public class av {
	public static boolean a(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static boolean j(Context ctx) {
		return !ee.c(bu.a(ctx));
	}

	public static boolean h(Context ctx) {
		return ctx.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean f(Context ctx) {
		return ctx.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(ctx));
	}

	public static String e(Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		final String iso = tm == null ? null : tm.getSimCountryIso();
		for (String[] row : cb.c) {
			if (row[2].equalsIgnoreCase(iso)) {
				return row[1];
			}
		}
		return "";
	}
}
