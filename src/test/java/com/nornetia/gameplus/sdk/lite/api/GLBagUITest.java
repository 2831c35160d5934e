/*
 * Checks GLBagUI: the floating entry it adds to the activity's content frame, the GLBagDialog that
 * opens on click with the server's bag.php page, and back handling in that dialog's WebView. Each
 * addEntry is followed by idling the main looper before children are counted.
 * Assembly.supportMoreGames gates the entry and is set back on in tearDown, since one test turns
 * it off.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.sdk.lite.api.ad.GLBagDialog;
import com.nornetia.gameplus.standin.PlatformServer;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.zuqiushijie.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GLBagUITest {

	private Activity activity;
	private PlatformServer server;
	private ViewGroup content;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		Assembly.supportMoreGames = true;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The content frame that holds the entry as its child.
		content = activity.findViewById(android.R.id.content);
	}

	@After
	public void tearDown() {
		Assembly.supportMoreGames = true;
	}

	private WebView web(Dialog dialog) {
		return dialog.findViewById(ResourceUtil.getId(activity, "gl_webview"));
	}

	@Test
	public void entryOpensTheBagPageWhichCloses() throws Exception {
		GLBagUI.addEntry(activity, GLBagUI.RIGHT_BOTTOM);
		shadowOf(getMainLooper()).idle();
		// One child: the entry added to the content frame.
		assertEquals(1, content.getChildCount());
		content.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GLBagDialog && dialog.isShowing());
		assertEquals(server.url() + "/bag.php", shadowOf(web(dialog)).getLastLoadedUrl());
		dialog.findViewById(ResourceUtil.getId(activity, "gl_button_close")).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachPositionWithItsMarginsAddedAgainThenRemovedAndOnlyWhenEnabled() throws Exception {
		// Pairs of GLBagUI position and expected gravity; the UP positions carry only LEFT or
		// RIGHT, with no TOP flag.
		int[][] gravities = { { GLBagUI.LEFT_UP, Gravity.LEFT }, { GLBagUI.RIGHT_UP, Gravity.RIGHT },
				{ GLBagUI.LEFT_BOTTOM, Gravity.BOTTOM | Gravity.LEFT }, { GLBagUI.RIGHT_BOTTOM, Gravity.BOTTOM | Gravity.RIGHT } };
		for (int[] g : gravities) {
			// Margins are given as left, top, right, bottom: 1, 2, 3, 4.
			GLBagUI.addEntry(activity, g[0], 1, 2, 3, 4);
			shadowOf(getMainLooper()).idle();
			// Still one child after each add, so a new entry takes the place of the previous one.
			assertEquals(1, content.getChildCount());
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
			assertEquals(g[1], p.gravity);
			assertEquals("1 2 3 4", p.leftMargin + " " + p.topMargin + " " + p.rightMargin + " " + p.bottomMargin);
		}
		// Removes the entry at once, with no looper idle needed.
		GLBagUI.removeEntry();
		assertEquals(0, content.getChildCount());
		Assembly.supportMoreGames = false;
		// With the switch off, addEntry adds nothing.
		GLBagUI.addEntry(activity, GLBagUI.LEFT_UP);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void backGoesBackAPageThenClosesAndANullPageShowsTheErrorPage() throws Exception {
		GLBagUI.show(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Two history entries let the first back go back a page rather than close.
		shadowOf(web(dialog)).pushEntryToHistory(server.url() + "/bag.php");
		shadowOf(web(dialog)).pushEntryToHistory(server.url() + "/game.html");
		GLMoreGamesUITest.back(dialog);
		assertTrue(dialog.isShowing());
		// The first back called goBack once and the dialog stays open.
		assertEquals(1, shadowOf(web(dialog)).getGoBackInvocations());
		GLMoreGamesUITest.back(dialog);
		// With no page left to go back to, the second back closes the dialog.
		assertFalse(dialog.isShowing());

		dialog = new GLBagDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_bag"), null);
		dialog.show();
		assertEquals("file:///android_asset/gl_www/error.html", shadowOf(web(dialog)).getLastLoadedUrl());
		// Even with two history entries, back closes the dialog that was opened with a null page.
		shadowOf(web(dialog)).pushEntryToHistory("file:///android_asset/gl_www/error.html");
		shadowOf(web(dialog)).pushEntryToHistory(server.url() + "/bag.php");
		GLMoreGamesUITest.back(dialog);
		assertFalse(dialog.isShowing());
	}
}
