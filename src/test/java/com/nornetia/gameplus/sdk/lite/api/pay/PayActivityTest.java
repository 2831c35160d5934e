/*
 * Drives the pay activity through its WebView shadow and the bridge object the page sees as
 * window.gameplus, checking the URL it loads, the navigator views and the result it hands back.
 * The helpers at the top find views by resource name through ResourceUtil and fetch the bridge
 * from the WebView shadow, and the tests then call bridge methods directly as the page would. The
 * first test gets a real session from ChargeGame.loggedIn(), and the others call Host.server()
 * themselves before opening the activity. Bridge calls that change views are followed by
 * Host.settle(0) before a view is checked, while toasts and started activities are read straight
 * after the call.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.framework.BaseWebActivity;
import com.nornetia.gameplus.sdk.lite.api.GLChargeUI;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.zuqiushijie.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/**
	 * setup() runs the activity through its create, start and resume steps, so the tests see the
	 * views and the URL loaded during them.
	 */
	private static PayActivity open(Intent intent) {
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	private static Intent payIntent() {
		// The uri extra names the page to load, with a fixed sid of s1; the link test later checks
		// that this exact string is still the last loaded URL.
		return new Intent().putExtra("uri", Config.getHomeUri() + "?c=gggpay&sid=s1");
	}

	private static WebView web(Activity pay) {
		return (WebView) pay.findViewById(ResourceUtil.getId(pay, "gl_webview"));
	}

	private static View view(Activity pay, String id) {
		return pay.findViewById(ResourceUtil.getId(pay, id));
	}

	/** What the page reaches through window.gameplus. */
	private static PayActivity page(PayActivity pay) {
		// The WebView shadow keeps each object added under a JavaScript name; the cast holds
		// because the bridge is the activity itself, as the first test asserts with assertSame.
		return (PayActivity) shadowOf(web(pay)).getJavascriptInterface("gameplus");
	}

	@Test
	public void rechargeInGggOpensThePayPageWithTheSession() throws Exception {
		Activity game = ChargeGame.loggedIn();
		String sid = GamePlus.getUserSid();

		// Each started intent is taken off the game's queue right after its call, so first belongs
		// to the plain call and second to the call with type 3.
		GLChargeUI.rechargeInGgg(game);
		Intent first = shadowOf(game).getNextStartedActivity();
		GLChargeUI.rechargeInGgg(game, 3);
		Intent second = shadowOf(game).getNextStartedActivity();

		assertEquals(PayActivity.class.getName(), first.getComponent().getClassName());
		PayActivity pay = open(first);
		// The loaded URL appends the session id from the guest login to the pay page query.
		assertEquals(Config.WEB_DOMAIN + "/index.php?c=gggpay&sid=" + sid, shadowOf(web(pay)).getLastLoadedUrl());
		assertSame(pay, page(pay));
		assertEquals("充值", ((TextView) view(pay, "title")).getText().toString());
		assertEquals(View.VISIBLE, view(pay, "back").getVisibility());
		// With a type argument the same URL gains &gggtype=3 after the session id.
		assertEquals(Config.WEB_DOMAIN + "/index.php?c=gggpay&sid=" + sid + "&gggtype=3",
				shadowOf(web(open(second))).getLastLoadedUrl());
	}

	@Test
	public void pageSetsTitleNavigatorAndMessages() throws Exception {
		Host.server();
		PayActivity pay = open(payIntent());
		// A non-empty count shows the message badge and an empty string hides it as INVISIBLE, so
		// the badge keeps its place in the layout.
		page(pay).showNewMessages("3");
		Host.settle(0);
		assertEquals(View.VISIBLE, view(pay, "gl_message_view").getVisibility());
		page(pay).showNewMessages("");
		Host.settle(0);
		assertEquals(View.INVISIBLE, view(pay, "gl_message_view").getVisibility());

		// hideNavigator removes the bar with GONE; the later setPageTitle brings it back as well
		// as setting the title and hiding the logo.
		page(pay).hideNavigator();
		Host.settle(0);
		assertEquals(View.GONE, view(pay, "gl_navigator").getVisibility());
		page(pay).setPageTitle("支付宝");
		Host.settle(0);
		assertEquals(View.VISIBLE, view(pay, "gl_navigator").getVisibility());
		assertEquals("支付宝", ((TextView) view(pay, "title")).getText().toString());
		assertEquals(View.INVISIBLE, view(pay, "logo").getVisibility());

		// alert and signOut show toasts at once, with no settle; signOut shows a fixed
		// expired-login message rather than text from the page.
		page(pay).alert("余额不足");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		page(pay).signOut();
		assertEquals("登录已过期，请重新打开客户端登录。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageOpensBrowserAndClosesTheWindow() throws Exception {
		Host.server();
		PayActivity pay = open(payIntent());
		// An empty URL starts nothing, so the next getNextStartedActivity sees only the browser
		// intent.
		page(pay).openBrowser("");
		assertNull(shadowOf(pay).getNextStartedActivity());
		page(pay).openBrowser("http://127.0.0.1/help");
		Intent browser = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/help", browser.getDataString());
		// gotoSdoPay opens its URL through a started activity in the same way, checked here only
		// by its data string.
		page(pay).gotoSdoPay("http://127.0.0.1/sdopay?o=1");
		assertEquals("http://127.0.0.1/sdopay?o=1", shadowOf(pay).getNextStartedActivity().getDataString());
		// a link to another site opens in the browser, not in the view that carries the bridge
		shadowOf(web(pay)).getWebViewClient().shouldOverrideUrlLoading(web(pay), "http://pay.example/wap");
		assertEquals("http://pay.example/wap", shadowOf(pay).getNextStartedActivity().getDataString());
		// The last loaded URL is still the starting one, so the foreign link was not loaded into
		// the view.
		assertEquals(Config.getHomeUri() + "?c=gggpay&sid=s1", shadowOf(web(pay)).getLastLoadedUrl());

		assertFalse(pay.isFinishing());
		// closeWindow finishes the activity, and isFinishing turns true at once under Robolectric.
		page(pay).closeWindow();
		assertTrue(pay.isFinishing());
	}

	/** Sends the pay result message the page's pay flow ends with, then leaves with back. */
	private static int payResult(String message, String js) throws Exception {
		// Each case opens its own activity, so a result from an earlier case cannot carry over.
		PayActivity pay = open(payIntent());
		if (message != null) {
			// The pay result is posted as message 1001 on the private handler field of
			// BaseWebActivity, reached by reflection; renaming or retyping that field breaks this
			// helper at run time.
			Field f = BaseWebActivity.class.getDeclaredField("mHandler");
			f.setAccessible(true);
			Handler h = (Handler) f.get(pay);
			h.sendMessage(h.obtainMessage(1001, message));
			Host.settle(0);
			// The handler answers by loading a javascript: URL into the page, which the WebView
			// shadow records as its last loaded URL.
			assertEquals(js, shadowOf(web(pay)).getLastLoadedUrl());
		} else {
			// a back URI the page set does not keep the user on the pay page
			page(pay).setBack(Config.getHomeUri() + "?c=gggpay");
		}
		// Back finishes the activity in each case here, with RESULT_OK and a pay_result extra.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Returns the pay_result extra, or -1 when the activity set none.
		return shadowOf(pay).getResultIntent().getIntExtra("pay_result", -1);
	}

	@Test
	public void payResultReachesThePageAndTheCaller() throws Exception {
		Host.server();
		// Status ok with transStatus 01 calls paySuccess(1) on the page and returns PAY_FINISHED.
		assertEquals(PayActivity.PAY_FINISHED, payResult("{\"status\":\"ok\",\"result\":{\"transStatus\":\"01\"}}",
				"javascript:paySuccess(1)"));
		// The upper-case status with a trailing blank still counts as success, and transStatus 00
		// calls paySuccess(0) and returns PAY_WAITTING.
		assertEquals(PayActivity.PAY_WAITTING, payResult("{\"status\":\"OK \",\"result\":{\"transStatus\":\"00\"}}",
				"javascript:paySuccess(0)"));
		// A failed status calls payCancel() on the page; with no message at all, only a back URI
		// set by the page, the result is PAY_CANCLED as well.
		assertEquals(PayActivity.PAY_CANCLED, payResult("{\"status\":\"fail\"}", "javascript:payCancel()"));
		assertEquals(PayActivity.PAY_CANCLED, payResult(null, null));

		// the navigator's back button returns the result too; a G-coin payment counts as finished
		PayActivity pay = open(payIntent());
		page(pay).paySuccessInGCoin();
		view(pay, "back").performClick();
		assertTrue(pay.isFinishing());
		assertEquals(PayActivity.PAY_FINISHED, shadowOf(pay).getResultIntent().getIntExtra("pay_result", -1));
	}

	@Test
	public void pageSendsSmsOnlyWithASimToValidNumbers() throws Exception {
		Host.server();
		PayActivity pay = open(payIntent());
		TelephonyManager tm = (TelephonyManager) pay.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM the bridge answers "0" and starts no activity.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("0", page(pay).sendSms("13800138000", "pay 10"));
		assertNull(shadowOf(pay).getNextStartedActivity());

		// each valid number of a list opens the SMS app with the text filled in for the user to send
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// The number list is split on commas; the first, short entry is skipped and only the
		// second gets an intent, while the answer is still "1".
		assertEquals("1", page(pay).sendSms("12345,13800138000", "pay 10"));
		Intent sms = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800138000", sms.getDataString());
		assertEquals("pay 10", sms.getStringExtra("sms_body"));
		// No second intent is queued, so the skipped entry started nothing.
		assertNull(shadowOf(pay).getNextStartedActivity());
	}
}
