/*
 * Lazily creates one shared instance; the synchronized getter keeps concurrent first calls from
 * creating two.
 */
package com.quararex.zuqiushijie;

public class TPSDKManager {
	private static TPSDKManager sharedInstance = null;

	public static synchronized TPSDKManager getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new TPSDKManager();
		}
		return sharedInstance;
	}
}
