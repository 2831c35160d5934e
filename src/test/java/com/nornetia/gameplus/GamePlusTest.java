/*
 * Robolectric tests of GamePlus registration, activation reporting, argument checks, logout and
 * the exit ad. They run against the server from Host.server() and are checked through its request
 * records and the app's logs. newInstall resets the activator's cached preferences by reflection
 * so that a registration reads the activation flag afresh. restore puts back the exit-ad switches
 * that exitWith changes.
 */
package com.nornetia.gameplus;

import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.DEVICE_ID;
import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.await;
import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.game;
import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.get;
import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.sdk.lite.api.GLSndaLoginService;
import com.nornetia.gameplus.standin.PlatformServer;
import com.quararex.zuqiushijie.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GamePlusTest {

	@After
	public void restore() throws Exception {
		// Reset after every test so that one test's exit-ad settings do not carry into the next.
		Host.server().showAdBeforeExitGame = false;
		Assembly.supportShowAdBeforeExitGame = true;
	}

	@Test
	public void gameRegistersThenExitsSignedOut() throws Exception {
		Host.server();
		Activity game = game();
		newInstall();
		GamePlus.registerGame(game, "203245700", "key1");
		assertEquals("203245700", GamePlus.getGameId());
		// Activation is reported asynchronously, so the check goes through await rather than
		// reading the records once.
		assertTrue(await(() -> records("activate").contains(
				"activate {action=activate, channel=ggg, gameid=203245700, imei=" + DEVICE_ID + "}")));
		assertTrue(ShadowLog.getLogsForTag("woa_stat").get(0).msg.contains("action=10 detail=0 start=0 result=0 duration=0 extra=1 app=YOUR_WOA_APP_ID"));

		GLSndaLoginService.loginWithGuestUser(game, null);
		assertTrue(await(() -> GamePlus.isLogin()));
		String sid = GamePlus.getUserSid();
		// After exit, the login state, user ID and game ID are cleared at once, while the sid is
		// cleared asynchronously. The server then answers the old sid with a 403 code.
		GamePlus.exitGamePlus();
		assertFalse(GamePlus.isLogin());
		assertNull(GamePlus.getUserId());
		assertNull(GamePlus.getGameId());
		assertTrue(await(() -> GamePlus.getUserSid() == null));
		assertTrue(get("/user.php?action=validate&sid=" + sid).contains("\"403\""));
	}

	@Test
	public void activationIsReportedUntilOneSucceeds() throws Exception {
		Activity game = game();
		newInstall();
		int before = records("activate").size();
		// Port 1 on loopback refuses the connection, so the first activation fails. After
		// Host.server() is called again, the second registration succeeds, adding exactly one
		// record and setting the active flag in the gamelive preferences.
		Config.DOMAIN = "http://127.0.0.1:1";
		GamePlus.registerGame(game, "203245700", "key1");
		Host.settle(300);
		Host.server();
		GamePlus.registerGame(game, "203245700", "key1");
		assertTrue(await(() -> game.getSharedPreferences("gamelive", 0).getBoolean("active", false)));
		assertEquals(before + 1, records("activate").size());
		// Once the flag is set, a third registration reports nothing, as the unchanged count after
		// settling shows.
		GamePlus.registerGame(game, "203245700", "key1");
		Host.settle(300);
		assertEquals(before + 1, records("activate").size());
	}

	@Test
	public void nullArgumentsAreRefused() {
		Activity game = game();
		assertThrows(IllegalArgumentException.class, () -> GamePlus.registerGame(null, "203245700", "key1"));
		assertThrows(IllegalArgumentException.class, () -> GamePlus.registerGame(game, null, "key1"));
		assertThrows(IllegalArgumentException.class, () -> GamePlus.registerGame(game, "203245700", null));
	}

	@Test
	public void exitAdOpensOnlyWhenConfigAndBuildAllowIt() throws Exception {
		// The ad opens only when the server config and the build flag both allow it; if either is
		// false, no activity is started.
		Intent ad = exitWith(true, true);
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals(Host.server().url() + "/ad_exit.php", ad.getDataString());
		assertNull(exitWith(true, false));
		assertNull(exitWith(false, true));
	}

	private static Intent exitWith(boolean config, boolean build) throws Exception {
		PlatformServer server = Host.server();
		Activity game = game();
		GamePlus.registerGame(game, "203245700", "key1");
		server.showAdBeforeExitGame = config;
		Assembly.supportShowAdBeforeExitGame = build;
		// The cross-promotion config is reset and fetched again so that exitGamePlus sees the new
		// server flag. Waiting for the ad address ensures the fetch has finished before exit.
		CrossPromotionConfig.resetCrossPromotionConfig();
		CrossPromotionConfig.requestCrossPromotionConfig(new Handler(Looper.getMainLooper()));
		assertTrue(await(() -> CrossPromotionConfig.getAdWebAddressBeforeExitGame() != null));
		GamePlus.exitGamePlus();
		return shadowOf(game).getNextStartedActivity();
	}

	/** The activation flag as a newly installed game has it: not yet read from its preferences. */
	private static void newInstall() throws Exception {
		// Its static preferences and editor fields are set to null by reflection; renaming either
		// field makes getDeclaredField throw NoSuchFieldException.
		Class<?> activator = Class.forName("com.nornetia.gameplus.GamePlus$GLGameActivator");
		for (String name : new String[] { "preferences", "editor" }) {
			Field f = activator.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
