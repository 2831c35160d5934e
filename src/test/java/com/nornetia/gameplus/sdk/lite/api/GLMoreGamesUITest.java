/*
 * Robolectric tests of the more-games entry button and its dialog. Each test builds a bare
 * activity and drives GLMoreGamesUI through its static addEntry, removeEntry and show calls. It
 * then inspects the activity's content frame, the latest shown dialog and that dialog's WebView
 * through Robolectric shadows. Assembly.supportMoreGames is shared static state, so it is switched
 * on before each test and back on after the test that turns it off. Every assertion on the content
 * frame comes after idling the main looper, so any work the add posts has already run.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.sdk.lite.api.ad.GLMoreGamesDialog;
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
public class GLMoreGamesUITest {

	private Activity activity;
	private PlatformServer server;
	private ViewGroup content;

	@Before
	public void setUp() throws Exception {
		// Host.server() also supplies the base URL that the dialog's page is expected to load
		// from.
		server = Host.server();
		Assembly.supportMoreGames = true;
		// setup() takes the activity through create, start and resume, so its content frame exists
		// for findViewById.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The entry views are expected to land in this frame, and the tests count its children.
		content = activity.findViewById(android.R.id.content);
	}

	@After
	public void tearDown() {
		Assembly.supportMoreGames = true;
	}

	/**
	 * The id is resolved by resource name at runtime, so it matches the SDK's layout rather than a
	 * compiled constant.
	 */
	private WebView web(Dialog dialog) {
		return dialog.findViewById(ResourceUtil.getId(activity, "gl_webview"));
	}

	/**
	 * Sends a full back press, down then up, and then idles the main looper so that any goBack or
	 * dismiss it triggers has happened before the caller asserts.
	 */
	static void back(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void entryOpensTheMoreGamesPageWhichCloses() throws Exception {
		GLMoreGamesUI.addEntry(activity, GLMoreGamesUI.RIGHT_BOTTOM);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, content.getChildCount());
		// The one child is the entry itself, and clicking it opens the dialog.
		content.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GLMoreGamesDialog && dialog.isShowing());
		assertEquals("更多游戏", ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "title"))).getText().toString());
		assertEquals(server.url() + "/moregames.php", shadowOf(web(dialog)).getLastLoadedUrl());
		dialog.findViewById(ResourceUtil.getId(activity, "gl_button_close")).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachPositionWithItsMarginsAddedAgainThenRemovedAndOnlyWhenEnabled() throws Exception {
		// Each row pairs a position constant with the gravity expected in its FrameLayout params.
		// Top positions carry only a horizontal bit; for example, LEFT_UP expects Gravity.LEFT
		// with no TOP.
		int[][] gravities = { { GLMoreGamesUI.LEFT_UP, Gravity.LEFT }, { GLMoreGamesUI.RIGHT_UP, Gravity.RIGHT },
				{ GLMoreGamesUI.LEFT_BOTTOM, Gravity.BOTTOM | Gravity.LEFT }, { GLMoreGamesUI.RIGHT_BOTTOM, Gravity.BOTTOM | Gravity.RIGHT } };
		for (int[] g : gravities) {
			// The margins 1, 2, 3, 4 are expected back in the order left, top, right, bottom.
			GLMoreGamesUI.addEntry(activity, g[0], 1, 2, 3, 4);
			shadowOf(getMainLooper()).idle();
			// The count stays at 1 on every pass, so adding again replaces the earlier entry
			// instead of stacking a second one.
			assertEquals(1, content.getChildCount());
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
			assertEquals(g[1], p.gravity);
			assertEquals("1 2 3 4", p.leftMargin + " " + p.topMargin + " " + p.rightMargin + " " + p.bottomMargin);
		}
		// A single removeEntry clears the entry even after four adds.
		GLMoreGamesUI.removeEntry();
		assertEquals(0, content.getChildCount());
		Assembly.supportMoreGames = false;
		GLMoreGamesUI.addEntry(activity, GLMoreGamesUI.LEFT_UP);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void backGoesBackAPageThenClosesAndANullPageShowsTheErrorPage() throws Exception {
		GLMoreGamesUI.show(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With two pages in history, the first back press calls goBack once and keeps the dialog
		// open. The second has nothing left to go back to and closes it.
		shadowOf(web(dialog)).pushEntryToHistory(server.url() + "/moregames.php");
		shadowOf(web(dialog)).pushEntryToHistory(server.url() + "/game.html");
		back(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(1, shadowOf(web(dialog)).getGoBackInvocations());
		back(dialog);
		assertFalse(dialog.isShowing());

		// Built directly with a null page, the dialog loads the bundled error page instead.
		dialog = new GLMoreGamesDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_share"), null);
		dialog.show();
		assertEquals("file:///android_asset/gl_www/error.html", shadowOf(web(dialog)).getLastLoadedUrl());
		// Even with a page after the error page in history, back closes the dialog rather than
		// going back.
		shadowOf(web(dialog)).pushEntryToHistory("file:///android_asset/gl_www/error.html");
		shadowOf(web(dialog)).pushEntryToHistory(server.url() + "/moregames.php");
		back(dialog);
		assertFalse(dialog.isShowing());
	}
}
