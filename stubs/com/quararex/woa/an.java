// Stand-in for the WOA sign-in service's internal class an: whether an account name is taken on
// this device, off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.UsernameExistsCallBack;

public class an extends AsyncTask<String, Void, Boolean> {
	private final UsernameExistsCallBack cb;
	private final String userName;
	private final Context ctx;
	private final String attributes;

	public an(UsernameExistsCallBack cb, String userName, Context ctx, String attributes) {
		this.cb = cb;
		this.userName = userName;
		this.ctx = ctx;
		this.attributes = attributes;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return du.s(ctx).contains("acct_" + userName);
	}

	@Override
	protected void onPostExecute(Boolean exists) {
		cb.callBack(0, OpenAPI.getStatusText(0), userName, exists, attributes);
	}
}
