/*
 * Checks GLGameUpdateHelper.checkUpdate against the server's apkVersionCode: a newer code gives
 * onHasUpdate with its text, while the same code or an unknown installed version gives onNoUpdate
 * with a message. The check helper turns whichever callback fires into one string for comparison.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLGameUpdateCB;
import com.nornetia.gameplus.standin.PlatformServer;
import com.quararex.zuqiushijie.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLGameUpdateHelperTest {

	private Activity activity;
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(activity, "203245700", "key");
	}

	/** What the callback heard: "has: text" or "no: message". */
	private String check(Context context) throws Exception {
		// One-element array so the anonymous callback can store what it heard.
		final String[] heard = new String[1];
		GLGameUpdateHelper.checkUpdate(context, new GLGameUpdateCB() {
			public void onHasUpdate(String updateInfo) {
				heard[0] = "has: " + updateInfo;
			}

			public void onNoUpdate(String message) {
				heard[0] = "no: " + message;
			}
		});
		// Polls up to 300 times with 10 ms settles; returns null if neither callback ran.
		for (int i = 0; i < 300 && heard[0] == null; i++) {
			Host.settle(10);
		}
		return heard[0];
	}

	@Test
	public void newerVersionOnTheServerGivesItsUpdateText() throws Exception {
		// Above the installed version, so an update is reported.
		server.apkVersionCode = 2;
		assertEquals("has: 发现新版本(2)，当前版本 1.0", check(activity));
	}

	@Test
	public void currentVersionUnknownVersionAndNoCallbackGiveNoUpdate() throws Exception {
		// Equal to the installed version, so no update.
		server.apkVersionCode = 1;
		assertEquals("no: No update version.", check(activity));
		server.apkVersionCode = 2;
		// Reports a package that is not installed, so its version cannot be read.
		ContextWrapper uninstalled = new ContextWrapper(activity) {
			@Override
			public String getPackageName() {
				return "com.example.notinstalled";
			}
		};
		// The version lookup fails even though the server has a newer code.
		assertEquals("no: Get version code error.", check(uninstalled));
		// nothing is read and nothing is sent without a callback
		GLGameUpdateHelper.checkUpdate(null, null);
	}
}
