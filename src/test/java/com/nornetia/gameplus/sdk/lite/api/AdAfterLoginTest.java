/*
 * Checks that after a login, with both Assembly.supportShowAdAfterLogin and the server's
 * showAdAfterLogin on, an ad page loads in a CommonWebView and its view joins the game activity
 * only once the page reports finished. The AdPages shadow records every CommonWebView that loads a
 * URL, so tests can find the ad page and call its client's onPageFinished themselves. setUp
 * registers the game and the account "alice" that both the dialog login and the service login use.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.sdk.lite.api.login.WoaLoginDialog;
import com.nornetia.gameplus.standin.PlatformServer;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.woa.android.OpenAPI;
import com.quararex.zuqiushijie.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdAfterLoginTest.AdPages.class)
public class AdAfterLoginTest {
	private PlatformServer server;
	private Activity game;
	private GLUser user;

	/** Robolectric's WebView, remembering the CommonWebViews that load a page, to finish their loading. */
	@Implements(WebView.class)
	public static class AdPages extends ShadowWebView {
		/**
		 * Static and shared by all WebViews, so setUp clears it before each test.
		 */
		static final List<WebView> loading = Collections.synchronizedList(new ArrayList<WebView>());
		@RealObject
		private WebView web;

		@Implementation
		protected void loadUrl(String url) {
			// Only CommonWebViews are recorded; any other WebView loads without being tracked.
			if (web instanceof CommonWebView) {
				loading.add(web);
			}
			super.loadUrl(url);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The game must be registered before any login call.
		GamePlus.registerGame(game, "203245700", "key");
		GamePlus.setLogin(false);
		Assembly.supportShowAdAfterLogin = true;
		CrossPromotionConfig.resetCrossPromotionConfig();
		AdPages.loading.clear();
		// Waits for the register callback whatever code it reports.
		final boolean[] done = new boolean[1];
		OpenAPI.userNameRegister((code, msg, name, ext) -> done[0] = true, "alice", "secret1", game, null);
		await(() -> done[0]);
	}

	@After
	public void tearDown() {
		// Resets the server flag and the auto-login switch that loginInTheDialog turns off.
		server.showAdAfterLogin = false;
		Assembly.needAutoLogin = true;
		CrossPromotionConfig.resetCrossPromotionConfig();
	}

	@Test
	public void adShowsOnTheActivityOnceItsPageLoadedAndCloses() throws Exception {
		server.showAdAfterLogin = true;
		loginInTheDialog();
		WebView ad = adPage();
		// The ad page is the server's ad_login.php.
		assertEquals(server.url() + "/ad_login.php", shadowOf(ad).getLastLoadedUrl());
		// No close button exists yet: the ad view is added only after the page finishes.
		assertNull(game.findViewById(id("gl_ad_button_close")));

		finishLoading(ad);
		View close = game.findViewById(id("gl_ad_button_close"));
		// The close button's parent is the ad view whose visibility is checked.
		View adView = (View) close.getParent();
		assertEquals(View.VISIBLE, adView.getVisibility());
		close.performClick();
		assertEquals(View.GONE, adView.getVisibility());
	}

	@Test
	public void serviceLoginShowsTheAdToo() throws Exception {
		server.showAdAfterLogin = true;
		// Clears GLSndaLoginService.processingFlag, a static shared across tests, before this
		// login call.
		GLSndaLoginService.processingFlag = false;
		GLSndaLoginService.loginByPwd(game, "alice", "secret1", new GLUserCB() {
			public void onSuccess(GLUser u) {
				user = u;
			}

			public void onFailure(String message) {
			}
		});
		await(() -> user != null);
		finishLoading(adPage());
		View close = game.findViewById(id("gl_ad_button_close"));
		assertEquals(View.VISIBLE, ((View) close.getParent()).getVisibility());
		close.performClick();
		assertEquals(View.GONE, ((View) close.getParent()).getVisibility());
	}

	@Test
	public void noAdWhenTheConfigSaysNoOrThePlayerLeftBeforeThePageLoaded() throws Exception {
		server.showAdAfterLogin = false;
		loginInTheDialog();
		// Gives an ad load 1200 ms to start; an empty list shows none was requested.
		Host.settle(1200);
		assertTrue(AdPages.loading.isEmpty());

		server.showAdAfterLogin = true;
		// Logs out and clears user so the dialog login can run and be awaited again.
		GamePlus.setLogin(false);
		user = null;
		loginInTheDialog();
		WebView ad = adPage();
		GamePlus.setLogin(false);
		finishLoading(ad);
		assertNull(game.findViewById(id("gl_ad_button_close")));
	}

	private void loginInTheDialog() throws Exception {
		// Auto login off makes GLLoginUI show the login dialog.
		Assembly.needAutoLogin = false;
		GLLoginUI.show(game, new GLUserCB() {
			public void onSuccess(GLUser u) {
				user = u;
			}

			public void onFailure(String message) {
			}
		});
		// Settles so the dialog is shown before it is searched for.
		Host.settle(50);
		Dialog d = null;
		// Keeps the last shown WoaLoginDialog; if none was shown, d stays null and the click below
		// throws.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			d = shown instanceof WoaLoginDialog ? shown : d;
		}
		// Switches the dialog to its username and password form before the fields are filled.
		d.findViewById(id("btn_login_snda")).performClick();
		((TextView) d.findViewById(id("edit_login_username"))).setText("alice");
		((TextView) d.findViewById(id("edit_login_password"))).setText("secret1");
		d.findViewById(id("btn_login")).performClick();
		await(() -> user != null);
		// A successful login closes the dialog.
		assertFalse(d.isShowing());
	}

	private WebView adPage() throws Exception {
		await(() -> !AdPages.loading.isEmpty());
		// The latest recorded page, the one loaded for this login.
		return AdPages.loading.get(AdPages.loading.size() - 1);
	}

	/** The page of the ad finished loading, as a browser reports it. */
	private void finishLoading(WebView ad) throws Exception {
		// Hands back the last loaded URL as the finished page, as a browser would.
		shadowOf(ad).getWebViewClient().onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
		Host.settle(50);
	}

	private int id(String name) {
		return ResourceUtil.getId(game, name);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// LoginServiceCB.await returns false on timeout, failing with "timed out".
		assertTrue("timed out", LoginServiceCB.await(condition));
	}
}
