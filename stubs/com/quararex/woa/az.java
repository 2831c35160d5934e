// Stand-in for the WOA sign-in service's internal class az: the login feedback report, written to
// the log only, off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class az extends AsyncTask<String, Void, Void> {
	private final String report;

	public az(Context ctx, boolean success, int statusCode, String attributes, int loginKind) {
		report = "loginFeedBack success=" + success + " status=" + statusCode + " kind=" + loginKind
				+ " attributes=" + attributes;
	}

	@Override
	protected Void doInBackground(String... params) {
		Log.i(dt.g, report);
		return null;
	}
}
