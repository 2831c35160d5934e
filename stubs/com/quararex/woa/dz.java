// Stand-in for the WOA sign-in service's internal class dz: registers this device (a new id kept
// on the device) when forceGet is set; otherwise an unregistered device has no id (-10801104).
package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.DeviceCallBack;

import java.util.UUID;

public class dz extends AsyncTask<String, Void, String> {
	private final Context ctx;
	private final boolean forceGet;
	private final DeviceCallBack cb;

	public dz(Context ctx, boolean forceGet, DeviceCallBack cb, String attributes) {
		this.ctx = ctx;
		this.forceGet = forceGet;
		this.cb = cb;
	}

	@Override
	protected String doInBackground(String... params) {
		if (!forceGet) {
			return null;
		}
		final String id = UUID.randomUUID().toString();
		du.s(ctx).edit().putString("device_id", id).commit();
		return id;
	}

	@Override
	protected void onPostExecute(String id) {
		final int code = id == null ? -10801104 : 0;
		cb.callBack(code, OpenAPI.getStatusText(code), id);
	}
}
