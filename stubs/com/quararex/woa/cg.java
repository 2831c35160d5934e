// Stand-in for the WOA sign-in service's internal class cg: forgets the session remembered for
// auto-login, off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

public class cg extends AsyncTask<String, Void, Void> {
	private final Context ctx;

	public cg(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected Void doInBackground(String... params) {
		du.s(ctx).edit().remove("sid").remove("sid_user").remove("login_type").commit();
		return null;
	}
}
