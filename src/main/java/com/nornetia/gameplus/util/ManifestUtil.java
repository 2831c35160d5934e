/*
 * Reads values from the installed package: application meta-data entries, turned into text with
 * String.valueOf, and the version code and version name from PackageInfo. The channel value is
 * cached in a static field after its first read. getMarketCode(Context) fills that field lazily,
 * while the no-argument getMarketCode returns null until initMarketCode or the Context overload
 * has run.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest中的信息
 *
 */
public class ManifestUtil {

	/**
	 * The application meta-data entry that names the distribution channel.
	 */
	public static final String KEY_MARKET_CODE = "gl_market_code";

	/**
	 * Cache for the channel meta-data. It stays null while the entry is absent, so the lazy getter
	 * repeats the lookup on every call in that case.
	 */
	private static String marketCode = null;

	/**
	 * The application meta-data value as text; null when absent.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData == null || info.metaData.get(key) == null) {
				return null;
			}
			return String.valueOf(info.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void initMarketCode(Context context) {
		marketCode = getMetaData(context, KEY_MARKET_CODE);
	}

	public static String getMarketCode() {
		return marketCode;
	}

	public static String getMarketCode(Context context) {
		if (marketCode == null) {
			initMarketCode(context);
		}
		return marketCode;
	}

	public static String getApkVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : String.valueOf(info.versionCode);
	}

	public static String getApkVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

}
