/*
 * Robolectric tests of the in-game push ad view. A test registers a game, resets the
 * cross-promotion config and adds the push entry. It then moves the main looper's clock forward
 * with idleFor to reach the fetch interval, and waits until the push WebView has loaded a new URL
 * from the server. Visibility is checked around a hand-made onPageFinished call to follow the show
 * and hide timing. GLPushUI.params and Assembly.supportShowPushAdInGame are static, so they are
 * reset before each test and the entry is removed after it.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.standin.PlatformServer;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.zuqiushijie.Host;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLPushUITest {

	private Activity activity;
	private PlatformServer server;
	private ViewGroup content;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(activity, "203245700", "key");
		CrossPromotionConfig.resetCrossPromotionConfig(); // shown 5 s, every 30 s
		Assembly.supportShowPushAdInGame = true;
		GLPushUI.params = null; // placed once per process: let this test place it
		content = activity.findViewById(android.R.id.content);
	}

	@After
	public void tearDown() {
		// Removing the entry and idling keeps later fetches from this view out of the next test.
		GLPushUI.removeEntry();
		shadowOf(getMainLooper()).idle();
		Assembly.supportShowPushAdInGame = true;
	}

	/**
	 * Moves the main looper's fake clock forward and runs every task that falls due within that
	 * span.
	 */
	private void advance(int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits for the ad fetch to load a page other than the last one into the push view. */
	private String nextAd(WebView web, String last) throws Exception {
		// String.valueOf turns a null URL into "null" on both sides, so a WebView that has loaded
		// nothing counts as unchanged while last is null. The loop gives up after 300 rounds of
		// Host.settle(10).
		for (int i = 0; i < 300 && String.valueOf(last).equals(String.valueOf(shadowOf(web).getLastLoadedUrl())); i++) {
			Host.settle(10);
		}
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void adIsFetchedEveryIntervalShownOnceLoadedHiddenAfterItsTimeAndRemoved() throws Exception {
		GLPushUI.addEntry(activity, GLPushUI.BOTTOM);
		shadowOf(getMainLooper()).idle();
		View view = content.getChildAt(0);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
		assertEquals(View.GONE, view.getVisibility());
		WebView web = view.findViewById(ResourceUtil.getId(activity, "gl_pushview"));

		advance(30);
		// The first fetch falls due at 30 s, and null as last means any loaded page counts.
		String ad = nextAd(web, null);
		assertTrue(ad, ad.startsWith(server.url() + "/pushad.php?n="));
		assertEquals(View.GONE, view.getVisibility());
		// Loading alone leaves the view hidden. It turns visible only once the page-finished
		// callback is called by hand here.
		shadowOf(web).getWebViewClient().onPageFinished(web, ad);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		// shown for 5 s (the show and hide slides take 1 s each)
		advance(4);
		assertEquals(View.VISIBLE, view.getVisibility());
		// Seven seconds after showing covers the showing time plus both slides, so the view is
		// gone.
		advance(3);
		assertEquals(View.GONE, view.getVisibility());

		advance(30);
		String next = nextAd(web, ad);
		// Each fetch's URL differs from the previous one.
		assertNotEquals(ad, next);

		GLPushUI.removeEntry();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, content.getChildCount());
		// After removal, a further interval plus settling loads nothing, so the last URL is
		// unchanged.
		advance(30);
		Host.settle(200);
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void noPushViewWhenPushAdsAreOff() throws Exception {
		Assembly.supportShowPushAdInGame = false;
		GLPushUI.addEntry(activity, GLPushUI.TOP);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, content.getChildCount());
	}
}
