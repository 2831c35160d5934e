// Stand-in for the WOA sign-in service's internal class cu: the pass ticket request at init,
// written to the log only, off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class cu extends AsyncTask<String, Void, Void> {
	private final String caller;

	public cu(Context ctx) {
		caller = by.c(ctx);
	}

	@Override
	protected Void doInBackground(String... params) {
		Log.i(dt.r, "pass ticket for " + caller + " app=" + by.appId);
		return null;
	}
}
