/*
 * Robolectric tests of GLUser reads: profile, new-message count, coin count and session check,
 * each answered through an Answer that records the callback value. Before every test, setUp
 * registers a game and logs a fresh account in by password. Each test then edits that account on
 * the server to set what the calls should return.
 */
package com.nornetia.gameplus.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.sdk.lite.api.GLSndaLoginService;
import com.nornetia.gameplus.standin.PlatformServer;
import com.quararex.zuqiushijie.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLUserTest {
	private PlatformServer server;
	private GLUser user;

	/** What one call answered: a GLUser, a Boolean, or "fail:" and the message. */
	public static class Answer implements GLUserCB, GLBooleanCB {
		/**
		 * volatile because a callback may set it on another thread while await polls it from the
		 * test thread.
		 */
		volatile Object value;

		public void onSuccess(GLUser u) {
			value = u;
		}

		public void onSuccess(boolean b) {
			value = b;
		}

		public void onFailure(String message) {
			value = "fail:" + message;
		}

		public Object await() throws Exception {
			// Up to 500 rounds of Host.settle(10). If no callback answers, it returns null.
			for (int i = 0; i < 500 && value == null; i++) {
				Host.settle(10);
			}
			return value;
		}
	}

	/** Registers the game and logs a new account in through the WOA stand-in, as a game does. */
	public static GLUser login(Activity act) throws Exception {
		Host.server();
		GamePlus.registerGame(act, "1001", "key");
		Answer login = new Answer();
		// The nanoTime suffix gives each run a new user name. On success the Answer holds a
		// GLUser; on failure it holds a "fail:" string, and the cast then throws
		// ClassCastException.
		GLSndaLoginService.registerAndLoginByPwd(act, "u" + System.nanoTime(), "abc123", "abc123", login);
		return (GLUser) login.await();
	}

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		user = login(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void loggedInUserReadsProfileMessagesCoinsAndSession() throws Exception {
		PlatformServer.Account account = server.account(GamePlus.getUserId());
		account.nickname = "球王";
		account.msgcount = "3";
		account.sysnoticenum = "4";
		account.friendinvitenum = "2";
		account.g = "12";
		Answer profile = new Answer(), messages = new Answer(), coins = new Answer(), session = new Answer();
		user.getLoginUser(profile);
		user.getNewMessageCount(messages);
		user.getGCoinCount(coins);
		user.validateUser(GamePlus.getUserSid(), session);
		GLUser p = (GLUser) profile.await();
		assertEquals(GamePlus.getUserId(), p.id);
		assertEquals("球王", p.name);
		// The new-message count is the sum of msgcount, sysnoticenum and friendinvitenum: 3 + 4 +
		// 2 = 9.
		assertEquals("9", ((GLUser) messages.await()).newMsgCount);
		assertEquals("12", ((GLUser) coins.await()).gCoinCount);
		assertEquals(true, session.await());
	}

	@Test
	public void missingOrNonNumericCountAddsZero() throws Exception {
		PlatformServer.Account account = server.account(GamePlus.getUserId());
		account.msgcount = "3";
		account.sysnoticenum = "x";
		account.friendinvitenum = null;
		Answer messages = new Answer();
		user.getNewMessageCount(messages);
		// With 3, "x" and null, only the 3 counts, so the sum stays 3.
		assertEquals("3", ((GLUser) messages.await()).newMsgCount);
	}

	@Test
	public void eachCallFailsWhenNobodyIsLoggedIn() throws Exception {
		GamePlus.exitGamePlus();
		Answer profile = new Answer(), messages = new Answer(), coins = new Answer();
		user.getLoginUser(profile);
		user.getNewMessageCount(messages);
		user.getGCoinCount(coins);
		// These are read from value directly, without await, so each failure must have been
		// delivered before its call returned.
		assertEquals("fail:No current user info.", profile.value);
		assertEquals("fail:No current user info.", messages.value);
		assertEquals("fail:No current user info.", coins.value);
	}

	@Test
	public void eachCallFailsWhenTheServerRefusesTheSession() throws Exception {
		String sid = GamePlus.getUserSid();
		// The server refuses "expired", so every call reports a response error; the real sid is
		// put back at the end.
		GamePlus.setUserSid("expired");
		Answer profile = new Answer(), messages = new Answer(), coins = new Answer(), session = new Answer();
		user.getLoginUser(profile);
		user.getNewMessageCount(messages);
		user.getGCoinCount(coins);
		user.validateUser("expired", session);
		assertEquals("fail:Server response error.", profile.await());
		assertEquals("fail:Server response error.", messages.await());
		assertEquals("fail:Server response error.", coins.await());
		assertEquals("fail:Server response error.", session.await());
		GamePlus.setUserSid(sid);
	}
}
