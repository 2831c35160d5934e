/*
 * Robolectric tests of GLSignoutHelper's sign-out forms. Each registers a game on a fresh
 * activity, sets a logged-in state, signs out, and checks the next started activity, its flags and
 * the cleared GamePlus login state. The first test also checks that a local user file is deleted
 * and the change_account preference is set, and that the platform then refuses auto-login. The
 * second checks that a null or unknown target falls back to the activity set with
 * CommonOperation.setExitToActivity.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.await;
import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.sdk.lite.api.pay.PayActivity;
import com.quararex.woa.android.OpenAPI;
import com.quararex.zuqiushijie.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GLSignoutHelperTest {
	private Activity game;

	@Before
	public void registered() throws Exception {
		Host.server();
		game = game();
		GamePlus.registerGame(game, "203245700", "key1");
	}

	@Test
	public void signoutForgetsTheAccountAndOpensTheNamedActivity() throws Exception {
		LoginServiceCB cb = new LoginServiceCB();
		// A real password login fills the login state that sign-out must clear.
		GLSndaLoginService.registerAndLoginByPwd(game, "player5", "secret5", "secret5", cb);
		assertTrue(await(cb::answered));
		// The file is created by hand so the test can see sign-out delete it.
		File user = new File(Config.FILE_LOCAL, "user");
		user.getParentFile().mkdirs();
		assertTrue(user.createNewFile());

		GLSignoutHelper.signout(game, CommonWebActivity.class);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
		// assertEquals on the whole flag set means CLEAR_TOP must be the only flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertFalse(GamePlus.isLogin());
		assertNull(GamePlus.getUserId());
		assertNull(GamePlus.getUserSid());
		assertFalse(user.exists());
		// This is the same preference that makes GLSndaLoginService.autoLogin skip the remembered
		// account in the login service tests.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("change_account", false));
		Host.settle(200);
		// 1 is a sentinel that lets the await notice when the callback has run. The expected
		// -10801007 is the code the platform also reports when auto-login data has been cleared.
		int[] code = { 1 };
		OpenAPI.autoLogin((c, message, sid) -> code[0] = c, false, game, null);
		assertTrue(await(() -> code[0] != 1));
		assertEquals(-10801007, code[0]);
	}

	@Test
	public void theOtherFormsGoWhereTheySay() throws Exception {
		// This sets the fallback target, and the finally block resets it to null so other tests
		// start without one.
		CommonOperation.setExitToActivity(CommonWebActivity.class);
		try {
			GamePlus.setLogin(true);
			GLSignoutHelper.signout(game);
			assertFalse(GamePlus.isLogin());
			assertEquals(CommonWebActivity.class.getName(), next());
			// A null class for signout and a null name for unitySignout both lead to the fallback.
			GLSignoutHelper.signout(game, null);
			assertEquals(CommonWebActivity.class.getName(), next());
			GLSignoutHelper.unitySignout(game, null);
			assertEquals(CommonWebActivity.class.getName(), next());

			GamePlus.setLogin(true);
			GLSignoutHelper.unitySignout(game, PayActivity.class.getName());
			assertFalse(GamePlus.isLogin());
			assertEquals(PayActivity.class.getName(), next());
			GamePlus.setLogin(true);
			// A class name that cannot be found still logs out, and the start falls back.
			GLSignoutHelper.unitySignout(game, "com.example.NoSuchActivity");
			assertFalse(GamePlus.isLogin());
			assertEquals(CommonWebActivity.class.getName(), next());
		} finally {
			CommonOperation.setExitToActivity(null);
		}
	}

	/**
	 * Pops the next started intent, checks that CLEAR_TOP is its only flag and returns the target
	 * class name.
	 */
	private String next() {
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		return next.getComponent().getClassName();
	}
}
