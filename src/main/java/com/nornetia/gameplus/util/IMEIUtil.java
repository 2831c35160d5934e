package com.nornetia.gameplus.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备ID: the phone's device id, or the Android id when there is none
 *
 */
public class IMEIUtil {

	private static String imei = null;

	public static void initImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// no permission to read the device id: the Android id stands in
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		imei = id;
	}

	public static String getImei(Context context) {
		if (imei == null) {
			initImei(context);
		}
		return imei;
	}

	/**
	 * The id kept by initImei; null before it ran.
	 */
	public static String getImei() {
		return imei;
	}

}
