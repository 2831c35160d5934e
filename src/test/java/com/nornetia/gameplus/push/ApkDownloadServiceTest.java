/*
 * Robolectric test that runs a pushed download offer end to end. A local HttpServer serves a
 * random 40000-byte file, and PushService turns a server notice into a notification whose intent
 * starts ApkDownloadService. The test then follows the download notification from its progress
 * title to the install prompt. Two latches hold the HTTP response after its first 1024 bytes, so
 * the in-progress notification can be seen before the rest is sent.
 */
package com.nornetia.gameplus.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.zuqiushijie.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadServiceTest {
	private HttpServer files;

	@After
	public void tearDown() {
		if (files != null) {
			files.stop(0);
		}
	}

	/**
	 * Inflates the notification's RemoteViews into a throwaway FrameLayout to read the text of the
	 * gl_push_title view; a missing notification gives null.
	 */
	private static String title(Application app, Notification n) {
		if (n == null) {
			return null;
		}
		View v = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(ResourceUtil.getId(app, "gl_push_title"))).getText().toString();
	}

	private static Notification shownDownload(Application app) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	@Test
	public void offeredGameDownloadsWithProgressThenOffersInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Marks external storage as mounted and registers stats for its directory; the downloaded
		// file is later read from that directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		final byte[] apk = new byte[40000];
		// The fixed seed gives the same bytes every run. The byte-for-byte comparison at the end
		// shows that nothing was lost between the two halves of the response.
		new Random(1).nextBytes(apk);
		final CountDownLatch asked = new CountDownLatch(1), rest = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back with getAddress for the
		// notice URL.
		files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/game.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			OutputStream out = ex.getResponseBody();
			out.write(apk, 0, 1024);
			out.flush();
			asked.countDown();
			try {
				// Waits up to five seconds for the test to release the rest; on timeout, the
				// remainder is sent anyway.
				rest.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			out.write(apk, 1024, apk.length - 1024);
			out.close();
		});
		files.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = PushServiceTest.loginAndStartedService(app);
		Host.server().addNotice(PushServiceTest.notice("1", "http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk",
				"com.example.game", "2", "offer"));
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
		Intent offer = PushServiceTest.savedIntent(PushServiceTest.awaitNotifications(app, 1).get(0));

		ServiceController<ApkDownloadService> download = Robolectric.buildService(ApkDownloadService.class, offer).create()
				.startCommand(0, 1);
		assertTrue(asked.await(5, TimeUnit.SECONDS));
		if (shadowOf(download.get()).isStoppedBySelf()) {
			download.destroy(); // as the system does once a service stops itself
		}
		String progress = null;
		// Polls for the in-progress title while the response is held after 1024 bytes, so the
		// title must appear mid-download.
		for (int i = 0; i < 500 && !"正在下载足球".equals(progress); i++) {
			Host.settle(10);
			progress = title(app, shownDownload(app));
		}
		assertEquals("正在下载足球", progress);
		assertNotNull(PushServiceTest.savedIntent(shownDownload(app)));
		rest.countDown();
		Intent install = null;
		// After the release, the notification's saved intent becomes an ACTION_VIEW intent once
		// the file is complete; polling stops at the first such intent.
		for (int i = 0; i < 500 && install == null; i++) {
			Host.settle(10);
			Intent shown = shownDownload(app) == null ? null : PushServiceTest.savedIntent(shownDownload(app));
			install = shown != null && Intent.ACTION_VIEW.equals(shown.getAction()) ? shown : null;
		}
		assertNotNull(install);
		File file = new File(Environment.getExternalStorageDirectory(), ApkDownloadService.APP_FILENAME);
		// The file saved under APP_FILENAME must equal the served bytes, and the install intent
		// must point at it with the APK MIME type.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("足球下载完成，点击安装", title(app, shownDownload(app)));
		assertTrue(shadowOf(download.get()).isStoppedBySelf());
	}
}
