/*
 * Exercises the in-game pay dialog, a WebView dialog that GLChargeUI opens with a signed URL and
 * whose page talks back through the bridge registered as window.gameplus. The dismissed counter
 * belongs to the test instance and is bumped by the shared callback, so each test counts its own
 * dismissals from zero because JUnit builds a new instance per test. open() builds the dialog
 * directly on a fixed page and calls Host.settle(0) before returning, and page() returns the
 * bridge from the WebView shadow. The tests cover URL signing, the close button, toasts, SMS and
 * link routing, and how back walks history or closes.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.sdk.lite.api.GLChargeUI;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.zuqiushijie.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayWebDialogTest {
	private int dismissed;
	private final GLDialogDismissCB cb = new GLDialogDismissCB() {
		@Override
		public void onDismiss(Map result) {
			dismissed++;
		}
	};

	private static WebView web(PayWebDialog d) {
		return (WebView) d.findViewById(ResourceUtil.getId(d.getContext(), "gl_webview"));
	}

	private static View close(PayWebDialog d) {
		return d.findViewById(ResourceUtil.getId(d.getContext(), "gl_button_close"));
	}

	/** What the page reaches through window.gameplus. */
	private static PayWebDialog page(PayWebDialog d) {
		return (PayWebDialog) shadowOf(web(d)).getJavascriptInterface("gameplus");
	}

	/**
	 * Shows the dialog on a fixed home page and settles once, so the checks start after the first
	 * load.
	 */
	private PayWebDialog open(Activity game) throws Exception {
		PayWebDialog d = new PayWebDialog(game, ResourceUtil.getStyleId(game, "gl_dialog_agreement"),
				Config.getHomeUri() + "?c=newrechargegame", cb);
		d.show();
		Host.settle(0);
		return d;
	}

	@Test
	public void rechargeInGameOpensTheSignedPayPage() throws Exception {
		Activity game = ChargeGame.loggedIn();
		String sid = GamePlus.getUserSid();
		String notify = "http://127.0.0.1/notify.php?g=1";
		// The expected signature is the MD5 of game id, notify URL, order number and game key
		// joined and lower-cased, written as 32 upper-case hex digits; %032X keeps the leading
		// zeros that BigInteger would drop.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(
				(ChargeGame.GAME_ID + notify + "Ord9" + ChargeGame.GAME_KEY).toLowerCase().getBytes("UTF-8"));
		String sign = String.format("%032X", new BigInteger(1, md5));
		// Both recharge kinds share this prefix: the notify URL is URL-encoded so its own ? and =
		// stay inside the parameter, and the float rate 10f prints as 10.0.
		String signed = Config.WEB_DOMAIN + "/index.php?c=newrechargegame&gameid=" + ChargeGame.GAME_ID + "&notifyurl="
				+ URLEncoder.encode(notify, "UTF-8") + "&signmsg=" + sign + "&ordersngame=Ord9&sid=" + sid + "&rate=10.0";

		GLChargeUI.rechargeGCoinInGame(game, "Ord9", notify, 10f, 1f, cb);
		PayWebDialog gcoin = (PayWebDialog) ShadowDialog.getLatestDialog();
		assertTrue(gcoin.isShowing());
		// The G-coin call appends its last float as g=1.0.
		assertEquals(signed + "&g=1.0", shadowOf(web(gcoin)).getLastLoadedUrl());
		assertSame(gcoin, page(gcoin));
		// Clicking the close view dismisses the dialog and fires the callback once.
		close(gcoin).performClick();
		assertFalse(gcoin.isShowing());
		assertEquals(1, dismissed);

		GLChargeUI.rechargeRMBCoinInGame(game, "Ord9", notify, 10f, 6f, cb);
		PayWebDialog rmb = (PayWebDialog) ShadowDialog.getLatestDialog();
		// The RMB call appends money=6.0 in place of g.
		assertEquals(signed + "&money=6.0", shadowOf(web(rmb)).getLastLoadedUrl());
	}

	@Test
	public void pageShowsAndHidesCloseAlertsAndCloses() throws Exception {
		Host.server();
		PayWebDialog d = open(Robolectric.buildActivity(Activity.class).setup().get());
		// The close view is hidden with INVISIBLE and shown again with VISIBLE, each change
		// checked after a settle.
		page(d).hideCloseButton();
		Host.settle(0);
		assertEquals(View.INVISIBLE, close(d).getVisibility());
		page(d).showCloseButton();
		Host.settle(0);
		assertEquals(View.VISIBLE, close(d).getVisibility());
		page(d).alert("充值成功");
		Host.settle(0);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());

		// The SIM state is read through the dialog's context: absent answers "0", ready answers
		// "1" and starts an smsto: intent on d.context.
		TelephonyManager tm = (TelephonyManager) d.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("0", page(d).sendSms("13800138000", "pay 10"));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("1", page(d).sendSms("13800138000", "pay 10"));
		assertEquals("smsto:13800138000", shadowOf(d.context).getNextStartedActivity().getDataString());
		// a link to another site opens in the browser, not in the view that carries the bridge
		assertTrue(shadowOf(web(d)).getWebViewClient().shouldOverrideUrlLoading(web(d), "http://pay.example/wap"));
		assertEquals("http://pay.example/wap", shadowOf(d.context).getNextStartedActivity().getDataString());
		// A page on the configured home URI is not overridden, so it loads inside the dialog.
		assertFalse(shadowOf(web(d)).getWebViewClient().shouldOverrideUrlLoading(web(d), Config.getHomeUri() + "?c=alipay"));

		// closeDialog dismisses the dialog and fires the callback, making dismissed 1.
		page(d).closeDialog();
		Host.settle(0);
		assertFalse(d.isShowing());
		assertEquals(1, dismissed);
	}

	/**
	 * Sends a full press, down then up, so the dialog sees whichever of the two events it acts on.
	 */
	private static void back(PayWebDialog d) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backWalksThePageHistoryThenCloses() throws Exception {
		Host.server();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayWebDialog d = open(game);
		String first = shadowOf(web(d)).getLastLoadedUrl();
		// the page goes on to a second one (Robolectric's WebView keeps no history by itself)
		shadowOf(web(d)).pushEntryToHistory(first);
		shadowOf(web(d)).pushEntryToHistory(Config.getHomeUri() + "?c=alipay");
		// With two history entries the first back goes back one page and leaves the dialog open.
		back(d);
		assertTrue(d.isShowing());
		assertEquals(first, web(d).getOriginalUrl());
		// With only one entry left, back dismisses the dialog, and the callback counts it once.
		back(d);
		assertFalse(d.isShowing());
		assertEquals(1, dismissed);

		// after a load error the error page shows and back closes at once
		d = open(game);
		web(d).loadUrl(Config.getHomeUri() + "?c=alipay");
		// The reported error makes the client load the bundled error page from assets.
		shadowOf(web(d)).getWebViewClient().onReceivedError(web(d), -2, "down", Config.getHomeUri() + "?c=alipay");
		assertEquals("file:///android_asset/gl_www/error.html", shadowOf(web(d)).getLastLoadedUrl());
		// On the error page back closes without walking history, so dismissed reaches 2 within
		// this test.
		back(d);
		assertFalse(d.isShowing());
		assertEquals(2, dismissed);
	}
}
