/*
 * Checks that a login made while Assembly.supportGamePushFunction is on starts GamePushService,
 * and that running that service fills Config.PUSH_DOMAIN from the test server and posts game
 * notices as notifications. It reuses PushServiceTest's static helpers to log in, wait for
 * notifications and read their saved intents. Static flags it changes are reset in finally blocks
 * so later tests see them off.
 */
package com.nornetia.gameplus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.standin.PlatformServer;
import com.quararex.zuqiushijie.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePushServiceTest {

	@Test
	public void loginStartsGamePushServiceWhichFetchesThePushDomainOnceThenANotice() throws Exception {
		// Push notices are posted only while external storage is mounted, as PushServiceTest's
		// third test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformServer server = Host.server();
		Application app = RuntimeEnvironment.getApplication();
		Assembly.supportGamePushFunction = true;
		Config.PUSH_DOMAIN = null;
		Intent game;
		try {
			// The helper consumes the first service the login started, so the next started service
			// read here is the second one, which must be GamePushService.
			PushServiceTest.loginAndStartedService(app);
			game = shadowOf(app).getNextStartedService();
		} finally {
			// Restored in finally so a failing login still leaves the flag off for later tests.
			Assembly.supportGamePushFunction = false;
		}
		assertEquals(GamePushService.class.getName(), game.getComponent().getClassName());
		server.addGameNotice(PushServiceTest.notice("1", "", app.getPackageName(), "1", "赛事"));
		Robolectric.buildService(GamePushService.class, game).create().startCommand(0, 1);
		List<Notification> shown = PushServiceTest.awaitNotifications(app, 1);
		assertEquals(server.url(), Config.PUSH_DOMAIN);
		assertEquals("msg 赛事", shown.get(0).tickerText.toString());
		Intent launch = PushServiceTest.savedIntent(shown.get(0));
		assertEquals(app.getPackageName(), launch.getComponent().getPackageName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, launch.getFlags());

		// the domain is kept: a second start asks only the push domain, not the main server
		Config.DOMAIN = "http://127.0.0.1:1";
		server.addGameNotice(PushServiceTest.notice("0", "", "", "0", "公告"));
		Robolectric.buildService(GamePushService.class, game).create().startCommand(0, 2);
		assertEquals(2, PushServiceTest.awaitNotifications(app, 2).size());
		for (Notification n : PushServiceTest.notifications(app)) {
			assertNotNull(PushServiceTest.savedIntent(n));
		}
		// Host.server() runs once more at the end, after Config.DOMAIN was pointed elsewhere, as
		// GLConfigTest's @After also does.
		Host.server();
	}
}
