package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.Activity;
import android.provider.Settings;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.sdk.lite.api.GLSndaLoginService;
import com.quararex.zuqiushijie.Host;

import org.robolectric.Robolectric;

/**
 * Test helper: a game activity on a phone with an Android id, the SDK registered and a guest
 * logged in against the platform stand-in, as a game has it before it charges.
 */
public class ChargeGame {
	public static final String GAME_ID = "203245700";
	public static final String GAME_KEY = "k3y";

	public static Activity loggedIn() throws Exception {
		Host.server();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		GamePlus.registerGame(game, GAME_ID, GAME_KEY);
		GamePlus.setUserSid(null);
		GLSndaLoginService.loginWithGuestUser(game, null);
		for (int i = 0; i < 500 && GamePlus.getUserSid() == null; i++) {
			Host.settle(10);
		}
		if (GamePlus.getUserSid() == null) {
			throw new AssertionError("guest login did not finish");
		}
		return game;
	}
}
