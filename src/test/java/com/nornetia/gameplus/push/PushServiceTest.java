/*
 * Drives PushService through a game login and checks the notifications it posts for server notices
 * and the values it stores in its files. The shared static helpers log in through GLUserTest, poll
 * the shadow NotificationManager until a count is reached, read a notification's saved
 * PendingIntent and build notice JSON. Each test queues notices on the server from Host.server()
 * before starting the service, and a fresh service instance is built for each start.
 */
package com.nornetia.gameplus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.nornetia.gameplus.api.GLUserTest;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.standin.PlatformServer;
import com.quararex.zuqiushijie.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	/**
	 * Both set in setUp before each test.
	 */
	private PlatformServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Storage must be mounted or the service posts nothing, as the third test checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = Host.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** Logs in as a game does and returns the service intent the LAUNCH broadcast started. */
	static Intent loginAndStartedService(Application app) throws Exception {
		// Logs in on a fresh activity, then settles 50 ms so the started service is recorded.
		assertNotNull(GLUserTest.login(Robolectric.buildActivity(Activity.class).setup().get()));
		Host.settle(50);
		// Returns null when the login started no service, which the third test relies on.
		return shadowOf(app).getNextStartedService();
	}

	static List<Notification> notifications(Context ctx) {
		// Every notification posted through the application's NotificationManager so far.
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static List<Notification> awaitNotifications(Context ctx, int count) throws Exception {
		// Polls up to 500 times with 10 ms settles, about 5 s, and returns the list even if it is
		// still short, so callers assert the size themselves.
		for (int i = 0; i < 500 && notifications(ctx).size() < count; i++) {
			Host.settle(10);
		}
		return notifications(ctx);
	}

	static Intent savedIntent(Notification n) {
		// The Intent wrapped by the notification's PendingIntent, as recorded by Robolectric.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static String notice(String type, String target, String packageName, String title) {
		return notice(type, target, packageName, "2", title);
	}

	static String notice(String type, String target, String packageName, String versionCode, String title) {
		return "{\"type\":\"" + type + "\",\"target\":\"" + target + "\",\"packageName\":\"" + packageName
				+ "\",\"versionCode\":\"" + versionCode + "\",\"versionName\":\"2.0\",\"gameName\":\"足球\",\"callback\":\"cb://" + title
				+ "\",\"title\":\"" + title + "\",\"message\":\"msg " + title + "\"}";
	}

	private void start(Intent intent) {
		// Builds and starts a new PushService with startId 1 on each call.
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void loginStartsPushServiceWhichPostsTheNoticesAndStoresTheNextTime() throws Exception {
		Intent started = loginAndStartedService(app);
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		server.addNotice(notice("0", "http://example.org/news", "", "新闻"));
		// Taken before the start so the stored next time can be bounded from both sides.
		long before = System.currentTimeMillis();
		start(started);
		List<Notification> shown = awaitNotifications(app, 1);
		assertEquals(1, shown.size());
		assertEquals("msg 新闻", shown.get(0).tickerText.toString());
		Intent view = savedIntent(shown.get(0));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/news", view.getDataString());
		// FILE_PUSH_TIME holds the next fetch time in epoch milliseconds.
		long next = Long.parseLong(PushService.readStringFromFile(Config.FILE_PUSH_TIME));
		// The next time must be one hour later; with before = 1,000,000 the accepted range is
		// 4,595,000 up to now plus 3,600,000, allowing 5 s of slack below.
		assertTrue(next >= before + 3600 * 1000 - 5000 && next <= System.currentTimeMillis() + 3600 * 1000);
	}

	@Test
	public void eachNoticeTypeGetsItsIntent() throws Exception {
		Intent started = loginAndStartedService(app);
		server.addNotice(notice("0", "market://details", "", "other"));
		server.addNotice(notice("1", "http://example.org/game.apk", "com.example.game", "absent"));
		// This app's own package at versionCode "1" launches the app instead of downloading.
		server.addNotice(notice("1", "", app.getPackageName(), "1", "installed"));
		// The same package at the default versionCode "2" gets a download intent instead.
		server.addNotice(notice("1", "http://example.org/new.apk", app.getPackageName(), "older"));
		// The package name is padded with spaces; this notice still gets a download intent.
		server.addNotice(notice("2", "http://example.org/c.apk", " com.example.club ", "community"));
		start(started);
		List<Notification> shown = awaitNotifications(app, 5);
		assertEquals(5, shown.size());
		for (Notification n : shown) {
			Intent i = savedIntent(n);
			// Drops the 4-character "msg " prefix to recover the title.
			String title = n.tickerText.toString().substring(4);
			if (title.equals("other")) {
				// Equal to new Intent() under filterEquals means no action, data, type, component
				// or categories.
				assertTrue(i.filterEquals(new Intent()));
			} else if (title.equals("installed")) {
				assertTrue(shadowOf(n.contentIntent).isActivityIntent());
				assertEquals(app.getPackageName(), i.getComponent().getPackageName());
				assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, i.getFlags());
			} else {
				assertTrue(shadowOf(n.contentIntent).isServiceIntent());
				assertEquals(ApkDownloadService.class.getName(), i.getComponent().getClassName());
				assertEquals("2", i.getStringExtra("version_code"));
				assertEquals("足球", i.getStringExtra("game_name"));
				assertEquals(title.equals("absent") ? "http://example.org/game.apk" : title.equals("older")
						? "http://example.org/new.apk" : "http://example.org/c.apk", i.getStringExtra("target"));
			}
		}
		// FILE_PUSH_INTENT holds the callback of the type "2" notice, the last one queued.
		assertEquals("cb://community", PushService.readStringFromFile(Config.FILE_PUSH_INTENT));
	}

	@Test
	public void noticesWaitForTheirTimeAndTheCardAndThePushSwitch() throws Exception {
		Intent started = loginAndStartedService(app);
		// A next time one minute ahead makes this first start post nothing.
		PushService.writeStringToFile(Config.FILE_PUSH_TIME, "" + (System.currentTimeMillis() + 60000));
		server.addNotice(notice("0", "http://example.org/later", "", "later"));
		start(started);
		PushService.writeStringToFile(Config.FILE_PUSH_TIME, "" + (System.currentTimeMillis() - 1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(started);
		Host.settle(300);
		assertEquals(0, notifications(app).size());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is mounted again, the same queued notice is posted.
		start(started);
		assertEquals(1, awaitNotifications(app, 1).size());
		// With push notifications switched off, the login starts no service at all.
		Assembly.needPushNotification = false;
		try {
			// Restored in finally so a failed assertion still leaves the switch on.
			assertNull(loginAndStartedService(app));
		} finally {
			Assembly.needPushNotification = true;
		}
	}
}
