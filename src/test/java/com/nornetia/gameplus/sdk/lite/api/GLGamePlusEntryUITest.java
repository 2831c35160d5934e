/*
 * Checks the entry that opens the external market app cn.ggg.market: a new enough installed market
 * is launched with the player's nickname and uid, otherwise GggApkUpdateDialog offers to download
 * it, shows progress and then offers install. setUp repoints GggDiscussEntry's static
 * gggDownloadUrl at the test server by reflection and tearDown restores the saved value, so tests
 * can also point it at a closed port or a server answering 404 to drive download failures.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.sdk.lite.api.discuss.GggApkUpdateDialog;
import com.nornetia.gameplus.sdk.lite.api.discuss.GggDiscussEntry;
import com.nornetia.gameplus.standin.PlatformServer;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.zuqiushijie.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GLGamePlusEntryUITest {

	private Activity activity;
	private PlatformServer server;
	private ViewGroup content;
	private String downloadUrl;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(activity, "203245700", "key");
		GamePlus.setNickName("球王");
		GamePlus.setUserId("10001");
		content = activity.findViewById(android.R.id.content);
		// the market's download address, pointed at the loopback stand-in (which serves any path)
		downloadUrl = ReflectionHelpers.getStaticField(GggDiscussEntry.class, "gggDownloadUrl");
		ReflectionHelpers.setStaticField(GggDiscussEntry.class, "gggDownloadUrl", server.url() + "/ggg.apk");
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(GggDiscussEntry.class, "gggDownloadUrl", downloadUrl);
	}

	/**
	 * Registers a package with only a name and versionCode in the shadow PackageManager.
	 */
	private void installMarket(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "cn.ggg.market";
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private View view(Dialog dialog, String id) {
		return dialog.findViewById(ResourceUtil.getId(activity, id));
	}

	/**
	 * Enters, idles the main looper so the dialog shows, and casts the latest dialog, which throws
	 * if it is of another type.
	 */
	private GggApkUpdateDialog enter() {
		GggDiscussEntry.enter(activity);
		shadowOf(getMainLooper()).idle();
		return (GggApkUpdateDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void entryOpensTheInstalledMarketWithNicknameAndUid() throws Exception {
		// Version 2060 is new enough to launch; 2059 in a later test gets an update offer instead.
		installMarket(2060);
		GLGamePlusEntryUI.addEntry(activity, GLGamePlusEntryUI.RIGHT_UP);
		content.getChildAt(0).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		// Opens the market's GameDetailV2 activity directly.
		assertEquals("cn.ggg.market/.activity.GameDetailV2", market.getComponent().flattenToShortString());
		assertEquals("球王 10001", market.getStringExtra("nickname") + " " + market.getStringExtra("uid"));
		// No dialog appears when the market is launched.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutTheMarketTheDialogDownloadsItWithProgressThenOffersInstall() throws Exception {
		// No market installed, so the click shows the download dialog.
		GLGamePlusEntryUI.addEntry(activity, GLGamePlusEntryUI.RIGHT_UP);
		content.getChildAt(0).performClick();
		shadowOf(getMainLooper()).idle();
		GggApkUpdateDialog dialog = (GggApkUpdateDialog) ShadowDialog.getLatestDialog();
		assertEquals("您还没有安装ggg客户端，请下载安装后再进入", ((TextView) view(dialog, "gl_update_content")).getText().toString());
		assertEquals(View.VISIBLE, view(dialog, "gl_update_bottom_update").getVisibility());
		// the offer is not forced
		assertEquals("发现新版本2060，是否现在更新？", dialog.getShareContent());
		view(dialog, "gl_btn_ok").performClick();
		// Polls up to 300 times with 10 ms settles until the install buttons show.
		for (int i = 0; i < 300 && view(dialog, "gl_update_bottom_install").getVisibility() != View.VISIBLE; i++) {
			Host.settle(10);
		}
		assertEquals(View.VISIBLE, view(dialog, "gl_update_bottom_install").getVisibility());
		ProgressBar bar = (ProgressBar) view(dialog, "gl_update_downloadbar");
		// A positive max and full progress show the size was known and the whole file arrived.
		assertTrue(bar.getMax() > 0 && bar.getProgress() == bar.getMax());
		assertEquals("100%", ((TextView) view(dialog, "gl_download_percent")).getText().toString());

		// Install starts a package-archive VIEW intent for the downloaded file.
		view(dialog, "gl_btn_install").performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
		File apk = new File(install.getData().getPath());
		// The file's length equals the bar's max, so the bar counts bytes.
		assertEquals(bar.getMax(), apk.length());
		// Starting the install closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void olderMarketIsOfferedAnUpdateAndAFailedDownloadOffersItAgain() throws Exception {
		installMarket(2059);
		// Binding port 0 takes a free port; closing it leaves nothing listening there, so the
		// download is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ReflectionHelpers.setStaticField(GggDiscussEntry.class, "gggDownloadUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/ggg.apk");
		GggApkUpdateDialog dialog = enter();
		// A too-old market is not launched; the dialog asks for an update instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("您的ggg客户端版本过低，请更新后再进入", ((TextView) view(dialog, "gl_update_content")).getText().toString());
		view(dialog, "gl_btn_ok").performClick();
		// Polls until the failure toast appears, up to 300 times.
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Host.settle(10);
		}
		assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
		// The update buttons show again so the download can be retried.
		assertEquals(View.VISIBLE, view(dialog, "gl_update_bottom_update").getVisibility());
		view(dialog, "gl_btn_cancel").performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aRefusedDownloadOffersItAgain() throws Exception {
		HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers 404
		none.start();
		ReflectionHelpers.setStaticField(GggDiscussEntry.class, "gggDownloadUrl", "http://127.0.0.1:" + none.getAddress().getPort() + "/ggg.apk");
		GggApkUpdateDialog dialog = enter();
		view(dialog, "gl_btn_ok").performClick();
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Host.settle(10);
		}
		// Stops the server once the toast has appeared.
		none.stop(0);
		assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(dialog, "gl_update_bottom_update").getVisibility());
	}

	@Test
	public void forcedUpdateHidesCancelAndIgnoresBack() throws Exception {
		// A dialog built with forced set to true.
		GggApkUpdateDialog dialog = new GggApkUpdateDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_share"),
				true, "2060", "", downloadUrl, "", "forced.apk");
		dialog.show();
		shadowOf(getMainLooper()).idle();
		assertEquals("发现新版本2060，须更新后才能继续使用", dialog.getShareContent());
		assertEquals(View.GONE, view(dialog, "gl_btn_cancel").getVisibility());
		// A full back press, down then up, leaves the forced dialog showing.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
	}
}
