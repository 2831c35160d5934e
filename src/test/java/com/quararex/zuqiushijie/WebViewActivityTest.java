/*
 * Sends the game page's commands to WebViewActivity through jsBridge and checks what the host
 * visibly does. The checks cover the loading cover, window flags, device metrics sent back to the
 * page, restarts into SplashActivity, music and sound effects, link routing, the back-key and
 * confirm dialogs, and how log and unknown messages are handled. Each test starts with Host.start,
 * settles or advances the main looper where the effect is posted, and inspects the result through
 * Robolectric shadows. The private sound pool in BaseWebActivity is reached by reflection.
 */
package com.quararex.zuqiushijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.quararex.alpha2_91.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The game page's own commands to its host: cover, screen, device, restart, sound, dialogs, log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class WebViewActivityTest {

	@Test
	public void loadingCoverSlidesAwayOn994AndShowsOn995() throws Exception {
		WebViewActivity game = Host.start();
		ViewGroup layout = (ViewGroup) game.findViewById(R.id.webviewlayout);
		// The cover is the layout's last child; 994 must hide both of its first two children and
		// 995 must show them again.
		ViewGroup cover = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
		assertEquals(View.VISIBLE, cover.getChildAt(0).getVisibility());
		game.jsBridge(WebViewPage.get(994, ""));
		Host.settle(20);
		// idleFor moves the looper clock on a second so that delayed work posted by 994 runs
		// before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, cover.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, cover.getChildAt(1).getVisibility());
		game.jsBridge(WebViewPage.get(995, ""));
		Host.settle(20);
		assertEquals(View.VISIBLE, cover.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, cover.getChildAt(1).getVisibility());
		// In the second round 995 follows soon after 994, and both cover views must stay visible
		// three seconds later, so nothing left from that 994 hides the cover again.
		Host.settle(2500);
		game.jsBridge(WebViewPage.get(994, ""));
		Host.settle(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		game.jsBridge(WebViewPage.get(995, ""));
		Host.settle(2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, cover.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, cover.getChildAt(1).getVisibility());
	}

	@Test
	public void keepsTheScreenOnWith1012AndOffWith1013() throws Exception {
		WebViewActivity game = Host.start();
		game.jsBridge(WebViewPage.get(1012, ""));
		Host.settle(20);
		// The flag is tested by masking the window flags; 1013 must clear that bit again.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		game.jsBridge(WebViewPage.get(1013, ""));
		Host.settle(20);
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void deviceInfoTellsThePageTheScreen() throws Exception {
		WebViewActivity game = Host.start();
		game.jsBridge(WebViewPage.get(1014, ""));
		// The 1014 reply must match NetworkManager's MAC address and the default display's
		// metrics; density is a float, so it is compared within 0.001.
		JSONObject data = WebViewPage.await(1014, 10000).getJSONObject("data");
		DisplayMetrics metric = new DisplayMetrics();
		game.getWindowManager().getDefaultDisplay().getMetrics(metric);
		assertEquals(NetworkManager.getMacAddress(), data.getString("mac"));
		assertEquals(metric.widthPixels, data.getInt("devicewidth"));
		assertEquals(metric.heightPixels, data.getInt("deviceheight"));
		assertEquals(metric.density, data.getDouble("density"), 0.001);
		assertEquals(metric.densityDpi, data.getInt("densitydpi"));
	}

	@Test
	public void signOutRestartsSignedOutAndRestartNowKeepsTheSession() throws Exception {
		WebViewActivity game = Host.start();
		// A signed-in session is set straight into GamePlus so the two restart commands can be
		// told apart by what they leave behind.
		GamePlus.setUserSid("sid1");
		GamePlus.setUserId("10001");
		GamePlus.setLogin(true);
		game.jsBridge(WebViewPage.get(997, ""));
		Host.settle(20);
		// 997 restarts but keeps the sid; 1015 restarts and also clears the login flag and the
		// sid.
		assertRestarted(game);
		assertEquals("sid1", GamePlus.getUserSid());
		game.jsBridge(WebViewPage.get(1015, ""));
		Host.settle(20);
		assertRestarted(game);
		assertFalse(GamePlus.isLogin());
		assertNull(GamePlus.getUserSid());
	}

	/**
	 * Drains every queued started intent and checks only the last, so an earlier start can't pass
	 * for the restart; it must target SplashActivity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private static void assertRestarted(WebViewActivity game) {
		Intent started = null;
		for (Intent next = shadowOf(game).getNextStartedActivity(); next != null; next = shadowOf(game).getNextStartedActivity()) {
			started = next;
		}
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void playsMusicAndEffectsFromTheWebApp() throws Exception {
		final MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the MediaPlayer the activity builds, since the test has no
		// other handle on it.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		WebViewActivity game = Host.start();
		String music = Constants.WEBAPP_SDCARD_DIR + "sound/bg.mp3";
		// The shadow player needs media info registered for a data source before it can prepare
		// and play; here 60000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The page's /sound/bg.mp3 must resolve under WEBAPP_SDCARD_DIR, which gives the data
		// source asserted below; it must play looping until 40002 stops it.
		game.jsBridge(WebViewPage.get(40001, ",\"url\":\"/sound/bg.mp3\""));
		assertTrue(player[0].isPlaying());
		assertTrue(player[0].isLooping());
		assertEquals(DataSource.toDataSource(music), shadowOf(player[0]).getDataSource());
		game.jsBridge(WebViewPage.get(40002, ""));
		assertFalse(player[0].isPlaying());

		// The pool is private to BaseWebActivity, so reflection fetches it to drive the shadow's
		// load callback.
		Field field = BaseWebActivity.class.getDeclaredField("sharedSoundPool");
		field.setAccessible(true);
		SoundPool pool = (SoundPool) field.get(game);
		String effect = Constants.WEBAPP_SDCARD_DIR + "sound/goal.ogg";
		game.jsBridge(WebViewPage.get(40003, ",\"url\":\"/sound/goal.ogg\""));
		game.jsBridge(WebViewPage.get(40003, ",\"url\":\"/sound/whistle.ogg\""));
		// Only goal.ogg is reported as loaded, and that path must then count as played;
		// whistle.ogg is requested but never loaded.
		shadowOf(pool).notifyPathLoaded(effect, true);
		assertTrue(shadowOf(pool).wasPathPlayed(effect));
	}

	@Test
	public void gameLinksStayInTheGameAndOtherPagesGoToTheBrowser() throws Exception {
		WebViewActivity game = Host.start();
		WebViewClient client = shadowOf(game.mWebView).getWebViewClient();
		// A file page in the web app folder and an http page on the configured center IP must both
		// be loaded in the WebView, so Host.page ends on the second; any other URL also returns
		// true but leaves as an ACTION_VIEW intent.
		String own = "file:///mnt/sdcard/hmms/web_app/match.html";
		String server = "http://" + FGLocalConfig.getSharedInstance().getCenter_ip() + "/rank.html";
		assertTrue(client.shouldOverrideUrlLoading(game.mWebView, own));
		assertEquals(own, Host.page());
		assertTrue(client.shouldOverrideUrlLoading(game.mWebView, server));
		assertTrue(client.shouldOverrideUrlLoading(game.mWebView, "https://news.example.com/cup.html"));
		assertEquals(server, Host.page());
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://news.example.com/cup.html", browser.getDataString());
	}

	@Test
	public void backKeyAsksBeforeLeavingAndPageConfirmGetsADialog() throws Exception {
		WebViewActivity game = Host.start();
		// The back key must be consumed and raise a confirm AlertDialog; its negative button
		// closes it and leaves the activity running.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(leave.isShowing());
		assertEquals("是否要退出游戏", ((TextView) leave.findViewById(android.R.id.message)).getText().toString());
		leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle(20);
		assertFalse(leave.isShowing());
		assertFalse(game.isFinishing());

		final boolean[] answer = new boolean[2];
		// The receiver records that the result completed and whether it was confirmed; onJsConfirm
		// must return true to take over the page's confirm.
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				answer[0] = true;
				answer[1] = r.getResult();
			}
		});
		assertTrue(shadowOf(game.mWebView).getWebChromeClient().onJsConfirm(game.mWebView, Host.page(), "花费10金币？", result));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("花费10金币？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		// The positive button must complete the result as confirmed.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(20);
		assertTrue(answer[0] && answer[1]);
	}

	@Test
	public void hostLogIsLoggedAndUnknownOrMalformedMessagesChangeNothing() throws Exception {
		WebViewActivity game = Host.start();
		Dialog before = ShadowDialog.getLatestDialog();
		// The URL count, latest dialog and queued activities are baselines that none of the
		// messages below may change.
		int calls = PageRecorder.urls.size();
		// Only host_log has an effect, a "jsbridge host_log:" entry under "test" holding its text;
		// the unknown cmd, the Host_Get, the truncated JSON and the Host_Set must send nothing to
		// the page, open no dialog and start no activity.
		game.jsBridge("{\"name\":\"host_log\",\"userInfo\":{\"message\":{\"text\":\"page ready\"}}}");
		game.jsBridge(WebViewPage.get(12345, ""));
		game.jsBridge("{\"name\":\"Host_Get\",\"userInfo\":{\"message\":{\"url\":\"/a.mp3\"}}}");
		game.jsBridge("{\"name\":\"Host_Get\",\"userInfo\":");
		game.jsBridge("{\"name\":\"Host_Set\",\"userInfo\":{\"message\":{\"cmd\":1014}}}");
		Host.settle(50);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
			logged |= item.msg.startsWith("jsbridge host_log:") && item.msg.contains("page ready");
		}
		assertTrue(logged);
		assertEquals(calls, PageRecorder.urls.size());
		assertSame(before, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
