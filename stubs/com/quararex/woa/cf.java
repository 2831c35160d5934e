// Stand-in for the WOA sign-in service's internal class cf: statistics, written to the log only.
package com.quararex.woa;

import android.content.Context;
import android.util.Log;

public class cf {
	public static void b(Context ctx, di record) {
		Log.i(dt.g, record.toString());
	}
}
