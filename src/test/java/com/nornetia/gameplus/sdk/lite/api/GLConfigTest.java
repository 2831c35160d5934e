/*
 * Checks GLConfig's switches: setEnvironment picks Config.DOMAIN and WEB_DOMAIN, setAutoLogin
 * gates GLSndaLoginService.autoLogin, and setShowWelcomeBack gates the welcome banner after login.
 * The @After calls Host.server() and turns both switches back on, since they are static and shared
 * with other tests. The login tests use LoginServiceCB's game() and await helpers.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.await;
import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.zuqiushijie.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLConfigTest {

	@After
	public void restore() throws Exception {
		Host.server();
		GLConfig.setAutoLogin(true);
		GLConfig.setShowWelcomeBack(true);
	}

	@Test
	public void environmentSwitchesTheServers() {
		GLConfig.setEnvironment(GLConfig.ENV_RELEASE);
		assertEquals("http://platform.example", Config.DOMAIN);
		assertEquals("http://m.platform.example", Config.WEB_DOMAIN);
		GLConfig.setEnvironment(GLConfig.ENV_TEST);
		assertEquals("http://qa.platform.example", Config.DOMAIN);
		assertEquals("http://m.qa.platform.example", Config.WEB_DOMAIN);
		// An unknown value leaves the test address; since ENV_TEST ran just before, this holds
		// whether 7 selects the test servers or changes nothing.
		GLConfig.setEnvironment(7);
		assertEquals("http://qa.platform.example", Config.DOMAIN);
	}

	@Test
	public void autoLoginRunsOnlyWhenSwitchedOn() throws Exception {
		Activity game = registeredGame();
		LoginServiceCB first = new LoginServiceCB();
		// Registers and logs in so autoLogin has an account to use.
		GLSndaLoginService.registerAndLoginByPwd(game, "player6", "secret6", "secret6", first);
		assertTrue(await(first::answered));
		// Logs out so each autoLogin starts from logged out.
		GamePlus.setLogin(false);

		GLConfig.setAutoLogin(false);
		LoginServiceCB off = new LoginServiceCB();
		GLSndaLoginService.autoLogin(game, off);
		// Waits 500 ms; no callback and no login show the switch blocked it.
		Host.settle(500);
		assertFalse(off.answered());
		assertFalse(GamePlus.isLogin());
		GLConfig.setAutoLogin(true);
		LoginServiceCB on = new LoginServiceCB();
		GLSndaLoginService.autoLogin(game, on);
		assertTrue(await(on::answered));
		assertTrue(GamePlus.isLogin());
	}

	@Test
	public void welcomeBannerShowsOnlyWhenSwitchedOn() throws Exception {
		Activity game = registeredGame();
		int text = ResourceUtil.getId(game, "text_welcome");
		GLConfig.setShowWelcomeBack(false);
		LoginServiceCB off = new LoginServiceCB();
		// The banner is off while player7 registers and logs in.
		GLSndaLoginService.registerAndLoginByPwd(game, "player7", "secret7", "secret7", off);
		assertTrue(await(off::answered));
		// Gives a banner 300 ms to appear before asserting it did not.
		Host.settle(300);
		assertNull(game.findViewById(text));

		GLConfig.setShowWelcomeBack(true);
		LoginServiceCB on = new LoginServiceCB();
		// Logs in again with the same account, now with the banner on.
		GLSndaLoginService.loginByPwd(game, "player7", "secret7", on);
		assertTrue(await(() -> game.findViewById(text) != null));
		// The banner text is the welcome prefix followed by the nickname GamePlus holds.
		assertEquals("欢迎回来，" + GamePlus.getNickName(), ((TextView) game.findViewById(text)).getText().toString());
	}

	private static Activity registeredGame() throws Exception {
		// Calls Host.server() before registering the game and logging out.
		Host.server();
		Activity game = game();
		GamePlus.registerGame(game, "203245700", "key1");
		GamePlus.setLogin(false);
		return game;
	}
}
