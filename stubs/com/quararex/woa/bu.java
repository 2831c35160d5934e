// Stand-in for the WOA sign-in service's internal class bu: the SIM state ("" when no SIM is ready)
// and whether airplane mode is on.
package com.quararex.woa;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class bu {
	public static String a(Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? "READY" : "";
	}

	public static boolean b(Context ctx) {
		return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
}
