/*
 * Shows toasts from text or a string resource, with a short or given duration; every overload ends
 * in the three-argument String version.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息; called from request threads too, so the toast is shown on the main thread.
 *
 */
public class ToastUtil {

	public static void showMessage(Context context, String message) {
		showMessage(context, message, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, int resId) {
		showMessage(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, int resId, int duration) {
		showMessage(context, context.getString(resId), duration);
	}

	public static void showMessage(final Context context, final String message, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		};
		// On the main thread the toast is shown at once. From any other thread it is posted to a
		// main-looper Handler, so the caller returns before the toast appears.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

}
