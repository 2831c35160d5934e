// Stand-in for the WOA sign-in service's internal class dq: shows the prompt to install or update
// the account key app (the stand-in offers no download).
package com.quararex.woa;

import android.app.AlertDialog;
import android.content.Context;

public class dq implements Runnable {
	private final Context ctx;
	private final String message;

	public dq(Context ctx, String message) {
		this.ctx = ctx;
		this.message = message;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton("知道了", null).show();
	}
}
