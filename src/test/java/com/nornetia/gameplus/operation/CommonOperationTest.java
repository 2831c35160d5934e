/*
 * Robolectric tests of CommonOperation helpers: opening a browser, building the signed main URI,
 * clearing cookies, checking phone numbers, sending a request in the background and the exit
 * route. Started intents are read from the activity's shadow. The request check watches the
 * records of the server from Host.server().
 */
package com.nornetia.gameplus.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.standin.PlatformServer;
import com.nornetia.gameplus.util.MD5Util;
import com.quararex.zuqiushijie.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonOperationTest {

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void openInBrowserViewsTheUrlAndIgnoresAnEmptyOne() {
		Activity act = activity();
		CommonOperation.openInBrowser(act, "");
		CommonOperation.openInBrowser(act, null);
		// Neither an empty nor a null URL starts anything, so the next started activity is still
		// null before the real URL is tried.
		assertNull(shadowOf(act).getNextStartedActivity());
		CommonOperation.openInBrowser(act, "http://example.org/game");
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.org/game"), view.getData());
	}

	@Test
	public void mainUriCarriesTheSessionGameAndSignature() throws Exception {
		Activity act = activity();
		Host.server();
		GamePlus.registerGame(act, "1001", "key");
		GamePlus.setUserSid("sid1");
		String uri = CommonOperation.getMainUri(act, "/bag.php");
		// The expected prefix fixes the parameter order up to gameseed. The seed varies from call
		// to call, so only the prefix and the trailing callback are compared.
		String head = Config.getHomeUri() + "?c=setheader&sid=sid1&gameid=1001&channel=ggg&version=1.1.0&gameseed=";
		assertTrue(uri, uri.startsWith(head) && uri.endsWith("&callback=/bag.php"));
		Uri parsed = Uri.parse(uri);
		// gameskey must be the MD5 of the seed followed by the game key, here md5(seed + "key")
		// for the key passed to registerGame.
		assertEquals(MD5Util.md5(parsed.getQueryParameter("gameseed") + "key"), parsed.getQueryParameter("gameskey"));
		// An empty callback leaves the callback parameter out. The three-argument form with a null
		// callback puts the given gameid last.
		assertFalse(CommonOperation.getMainUri(act, "").contains("callback"));
		assertTrue(CommonOperation.getMainUri(act, null, "77").endsWith("&gameid=77"));
	}

	@Test
	public void clearCookieRemovesTheCookies() {
		CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=1");
		assertTrue(CookieManager.getInstance().hasCookies());
		CommonOperation.clearCookie();
		assertFalse(CookieManager.getInstance().hasCookies());
	}

	@Test
	public void phoneNumberIsElevenDigitsStartingWithOne() {
		// Only the 11-digit number starting with 1 passes; a leading 2, ten digits, twelve digits
		// or a letter each fail.
		assertTrue(CommonOperation.isPhoneNumberValid("13800138000"));
		assertFalse(CommonOperation.isPhoneNumberValid("23800138000"));
		assertFalse(CommonOperation.isPhoneNumberValid("1380013800"));
		assertFalse(CommonOperation.isPhoneNumberValid("138001380001"));
		assertFalse(CommonOperation.isPhoneNumberValid("1380013800a"));
	}

	@Test
	public void sendRequestQuietlySendsTheRequest() throws Exception {
		PlatformServer server = Host.server();
		CommonOperation.sendRequestQuietly(RequestConstant.recordLoginLog(2, 345));
		boolean sent = false;
		for (int i = 0; i < 500 && !sent; i++) {
			Host.settle(10);
			// The loop holds the list's lock while iterating so that no other thread changes it
			// mid-loop. |= keeps sent true once any login record carries failtimes=2 and time=345.
			synchronized (server.records()) {
				for (String r : server.records()) {
					sent |= r.startsWith("login ") && r.contains("failtimes=2") && r.contains("time=345");
				}
			}
		}
		assertTrue(sent);
	}

	/**
	 * Target for the exit route. It needs no behavior, because only the started intent's component
	 * is checked.
	 */
	public static class Home extends Activity {
	}

	@Test
	public void exitGamePlusGoesBackToTheActivitySet() {
		Activity act = activity();
		// With no target set, exit starts nothing. With Home set, it starts Home with exactly
		// FLAG_ACTIVITY_CLEAR_TOP. The target is cleared again afterwards so later tests see none.
		CommonOperation.setExitToActivity(null);
		CommonOperation.exitGamePlus(act);
		assertNull(shadowOf(act).getNextStartedActivity());
		CommonOperation.setExitToActivity(Home.class);
		CommonOperation.exitGamePlus(act);
		Intent back = shadowOf(act).getNextStartedActivity();
		assertEquals(Home.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		CommonOperation.setExitToActivity(null);
	}
}
