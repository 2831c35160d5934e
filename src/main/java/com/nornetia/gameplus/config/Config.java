/*
 * Server addresses, identifiers and local file paths for the SDK. The domains are non-final
 * statics that can be reassigned at runtime, and getHomeUri reads WEB_DOMAIN on each call.
 */
package com.nornetia.gameplus.config;

import android.os.Environment;

import java.io.File;

public class Config {

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String GAME_PLUS_ID = "GamePlus";
	public static final String SDK_ID = "8";
	public static String DOMAIN = "http://qa.platform.example";
	public static String WEB_DOMAIN = "http://m.qa.platform.example";
	public static String PUSH_DOMAIN = null;
	
	
	public static String getHomeUri() {
		return WEB_DOMAIN + "/index.php";
	}

	// LOCAL FILES
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/**
	 * These File objects are fixed from the external storage root when the class loads and name
	 * paths only; nothing here creates them. FILE_PUSH_TIME and FILE_PUSH_INTENT name entries
	 * inside the FILE_PUSH directory.
	 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD, GAME_PLUS_ID);
	public static final File FILE_APK_FILES = new File(FILE_LOCAL, "apkfiles");
	public static final File FILE_PUSH = new File(FILE_LOCAL, "pushservice");
	public static final File FILE_PUSH_TIME = new File(FILE_LOCAL,
			"pushservice/time");
	public static final File FILE_PUSH_INTENT = new File(FILE_LOCAL,
			"pushservice/intent");
	
}
