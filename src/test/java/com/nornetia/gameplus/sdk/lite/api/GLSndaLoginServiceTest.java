/*
 * Robolectric tests of GLSndaLoginService's static login calls against the platform from
 * Host.server(): password register-and-login, password login, auto-login, phone login and guest
 * login. Answers come back through a LoginServiceCB, so tests poll with await until the callback
 * holds a user or failure, or until an expected toast or server record appears. The server's
 * "login" and "business" records show what the service reports. LoginServiceCB.answering points
 * Config.DOMAIN at a local server with one fixed reply to produce failure replies. GamePlus login
 * state is static, so each test starts logged out with needAutoLogin on.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.await;
import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.game;
import static com.nornetia.gameplus.sdk.lite.api.LoginServiceCB.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.zuqiushijie.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLSndaLoginServiceTest {
	private Activity game;

	@Before
	public void registered() throws Exception {
		Host.server();
		Assembly.needAutoLogin = true;
		game = game();
		GamePlus.registerGame(game, "203245700", "key1");
		GamePlus.setLogin(false);
	}

	@Test
	public void registerAndLoginReportsTheLogin() throws Exception {
		// The server's records outlive a test, so the existing login records are counted first and
		// the check below looks for exactly one new one.
		int before = records("login").size();
		LoginServiceCB cb = new LoginServiceCB();
		GLSndaLoginService.registerAndLoginByPwd(game, "player1", "secret1", "secret1", cb);
		assertTrue(await(cb::answered));
		assertEquals(cb.user.id, GamePlus.getUserId());
		assertTrue(GamePlus.isLogin());
		assertFalse(GamePlus.isGuest());
		// The record reaches the server apart from the callback, so it is awaited on its own.
		assertTrue(await(() -> records("login").size() == before + 1));
		assertTrue(last("login").startsWith("login {action=login, failtimes=0, time="));
	}

	@Test
	public void failedAttemptsAreReportedAndCounted() throws Exception {
		int before = records("login").size();
		LoginServiceCB cb = new LoginServiceCB();
		// A wrong password yields a toast and a business record ending in the account name, remark
		// -10801005 and type=3, but no callback answer.
		GLSndaLoginService.loginByPwd(game, "nobody1", "wrong12", cb);
		assertTrue(await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(await(() -> last("business") != null && last("business").endsWith("|nobody1, action=business, remark=-10801005, type=3}")));
		assertFalse(cb.answered());
		// The same callback is reused because it still holds no answer. This login's record
		// carries failtimes=1, counting the failed attempt above.
		GLSndaLoginService.registerAndLoginByPwd(game, "player2", "secret2", "secret2", cb);
		assertTrue(await(() -> records("login").size() == before + 1));
		assertTrue(last("login").startsWith("login {action=login, failtimes=1, time="));
	}

	@Test
	public void emptyOrInvalidFieldsAreRefused() throws Exception {
		LoginServiceCB cb = new LoginServiceCB();
		// Each row holds a name, a password, the repeated password and the expected toast. The
		// rows cover an empty name, mismatched passwords, a name starting with a digit and a
		// three-letter password. The toast is read right after each call without waiting, so these
		// checks raise it before the call returns.
		String[][] cases = { { "", "secret1", "secret1", "用户名和密码不能为空" },
				{ "player3", "secret1", "secret2", "两次输入的密码不一致" },
				{ "3player", "secret1", "secret1", "用户名须以字母开头，只能包含字母和数字" },
				{ "player3", "abc", "abc", "密码至少6位，只能包含字母和数字" } };
		for (String[] c : cases) {
			GLSndaLoginService.registerAndLoginByPwd(game, c[0], c[1], c[2], cb);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// An empty password gets the empty-field message. Three spaces pass that check and get the
		// wrong-credentials message instead.
		GLSndaLoginService.loginByPwd(game, "player3", "", cb);
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		GLSndaLoginService.loginByPwd(game, "player3", "   ", cb);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Settling shows that none of the refused calls answer later, either.
		Host.settle(300);
		assertFalse(cb.answered());
		assertFalse(GamePlus.isLogin());
	}

	@Test
	public void autoLoginUsesTheRememberedAccountUnlessTheAccountWasChanged() throws Exception {
		LoginServiceCB none = new LoginServiceCB();
		// With no account remembered yet, auto-login only shows a toast and never answers, which
		// is checked at the end.
		GLSndaLoginService.autoLogin(game, none);
		assertTrue(await(() -> "没有可自动登录的帐号".equals(ShadowToast.getTextOfLatestToast())));
		LoginServiceCB first = new LoginServiceCB();
		GLSndaLoginService.registerAndLoginByPwd(game, "player4", "secret4", "secret4", first);
		assertTrue(await(first::answered));
		// Only the login flag is cleared, and the remembered account stays for auto-login.
		GamePlus.setLogin(false);

		LoginServiceCB auto = new LoginServiceCB();
		GLSndaLoginService.autoLogin(game, auto);
		assertTrue(await(auto::answered));
		assertEquals(first.user.id, auto.user.id);
		assertTrue(GamePlus.isLogin());

		GamePlus.setLogin(false);
		// commit() writes synchronously, so the flag is in place before autoLogin reads it.
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("change_account", true).commit();
		LoginServiceCB skipped = new LoginServiceCB();
		GLSndaLoginService.autoLogin(game, skipped);
		// A skipped auto-login gives nothing to await, so a fixed settle stands in for the wait.
		Host.settle(500);
		assertFalse(skipped.answered());
		assertFalse(GamePlus.isLogin());
		assertFalse(none.answered());
	}

	@Test
	public void phoneLoginAsksForNumberAndCodeUntilTheNumberIsBound() throws Exception {
		LoginServiceCB cb = new LoginServiceCB();
		GLSndaLoginService.loginByPhone(game, cb);
		// The first dialog asks the player to accept an SMS charge. Its positive button moves on
		// to the number dialog.
		AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("手机号登录需要发送一条短信，运营商将收取正常短信费用", shadowOf(fee).getMessage().toString());
		fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// type waits for each dialog in turn: the number first, then the code.
		type("edit_input_mobile", "13800000000");
		type("edit_input_code", "123456");
		assertTrue(await(cb::answered));
		assertEquals(cb.user.id, GamePlus.getUserId());

		GamePlus.setLogin(false);
		// Question dialogs are counted here because, once the number is bound, a second phone
		// login answers without showing any new one.
		long asked = asked();
		LoginServiceCB again = new LoginServiceCB();
		GLSndaLoginService.loginByPhone(game, again);
		assertTrue(await(again::answered));
		assertEquals(again.user.id, GamePlus.getUserId());
		assertEquals(asked, asked());
	}

	@Test
	public void guestLoginKeepsOneGuestPerDeviceAndReportsAFailure() throws Exception {
		LoginServiceCB cb = new LoginServiceCB();
		GLSndaLoginService.loginWithGuestUser(game, cb);
		assertTrue(await(cb::answered));
		assertEquals(cb.user.id, GamePlus.getUserId());
		assertTrue(GamePlus.isGuest());
		assertTrue(GamePlus.isLogin());
		LoginServiceCB again = new LoginServiceCB();
		GLSndaLoginService.loginWithGuestUser(game, again);
		assertTrue(await(again::answered));
		assertEquals(cb.user.id, again.user.id);

		GamePlus.setLogin(false);
		// Port 1 on the loopback address refuses the request. The callback then receives the
		// failure message, and processingFlag ends up false again.
		Config.DOMAIN = "http://127.0.0.1:1";
		LoginServiceCB down = new LoginServiceCB();
		GLSndaLoginService.loginWithGuestUser(game, down);
		assertTrue(await(down::answered));
		Host.server();
		assertNull(down.user);
		assertEquals("登录验证失败，请重新登录", down.failure);
		assertFalse(GamePlus.isLogin());
		assertFalse(GLLoginServiceBase.processingFlag);
	}

	@Test
	public void anAuthReplyWithoutASessionIsAFailure() throws Exception {
		// A reply with code 100 and a user id but no session ends in onFailure with the
		// verification-failed message.
		HttpServer answer = LoginServiceCB.answering("{\"code\":\"100\",\"data\":{\"userid\":\"u1\"}}");
		LoginServiceCB cb = new LoginServiceCB();
		GLSndaLoginService.registerAndLoginByPwd(game, "player5", "secret5", "secret5", cb);
		assertTrue(await(cb::answered));
		answer.stop(0);
		assertEquals("登录验证失败，请重新登录", cb.failure);
		assertFalse(GamePlus.isLogin());
	}

	@Test
	public void aWrongCodeReplyAsksForTheCodeAgainAndEndsItsThread() throws Exception {
		// Code 40000008 makes the service show the code dialog again. The test then waits until no
		// thread has GLSndaLoginService.java on its stack, meaning the request thread has ended.
		HttpServer answer = LoginServiceCB.answering("{\"code\":\"40000008\",\"message\":\"wrong code\"}");
		GLSndaLoginService.registerAndLoginByPwd(game, "player6", "secret6", "secret6", new LoginServiceCB());
		int id = ResourceUtil.getId(game, "edit_input_code");
		assertTrue(await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(id) != null)));
		assertTrue(await(() -> !LoginServiceCB.running("GLSndaLoginService.java")));
		answer.stop(0);
	}

	/** The dialogs shown so far that ask the player something (not the progress dialog). */
	private static long asked() {
		// This counts every dialog shown so far, closed ones included, apart from progress
		// dialogs.
		return ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count();
	}

	/** Waits for the dialog holding the named field, types into it and presses its next button. */
	private void type(String field, String text) throws Exception {
		int id = ResourceUtil.getId(game, field);
		// A one-element array lets the lambda set the match. The loop keeps the last match, the
		// one shown most recently.
		Dialog[] found = { null };
		assertTrue(await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(id) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		}));
		((EditText) found[0].findViewById(id)).setText(text);
		found[0].findViewById(ResourceUtil.getId(game, "button_next")).performClick();
	}

	/**
	 * Returns the newest record of that kind, or null when there is none.
	 */
	private static String last(String kind) throws Exception {
		List<String> found = records(kind);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}
}
