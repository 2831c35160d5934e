// Stand-in for the WOA sign-in service's internal class i: experience (guest) login, one guest
// account per device, off the main thread.
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.ExpLoginCallBack;

import java.util.UUID;

public class i extends AsyncTask<String, Void, Void> {
	private final Context ctx;
	private final ExpLoginCallBack cb;

	public i(Context ctx, boolean needUI, ExpLoginCallBack cb, String attributes) {
		this.ctx = ctx;
		this.cb = cb;
	}

	@Override
	protected Void doInBackground(String... params) {
		final SharedPreferences s = du.s(ctx);
		String guest = s.getString("exp_user", null);
		if (guest == null) {
			guest = "游客" + UUID.randomUUID().toString().substring(0, 8);
			s.edit().putString("exp_user", guest).commit();
		}
		cb.callBack(0, OpenAPI.getStatusText(0), du.n(ctx, guest, 3));
		return null;
	}
}
