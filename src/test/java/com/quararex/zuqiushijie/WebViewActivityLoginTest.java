package com.quararex.zuqiushijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.NdCommplatform;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.sdk.lite.api.login.WoaLoginDialog;
import com.nornetia.gameplus.sdk.lite.api.pay.PayWebDialog;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.woa.android.OpenAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The page's login (70000) and payment (996), for cooperator 2 (GamePlus) and 39 (91 platform). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class WebViewActivityLoginTest {

	@Test
	public void loginDialogHandsThePageTheSession() throws Exception {
		WebViewActivity game = Host.start();
		// A one-element array lets the lambda record the result code; -1 means the callback never
		// ran, and the test expects 0.
		final int[] registered = { -1 };
		// Registers player7/goal2014 before the login so the dialog below can sign in with the
		// same pair.
		OpenAPI.userNameRegister((code, msg, name, ext) -> registered[0] = code, "player7", "goal2014", game, null);
		game.jsBridge(WebViewPage.get(70000, ""));
		// Settling lets the main looper show the dialog that 70000 opens.
		Host.settle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WoaLoginDialog && dialog.isShowing());
		assertEquals(0, registered[0]);
		// btn_login_snda is clicked first; the username and password fields are filled only after
		// that click.
		view(dialog, "btn_login_snda").performClick();
		((EditText) view(dialog, "edit_login_username")).setText("player7");
		((EditText) view(dialog, "edit_login_password")).setText("goal2014");
		view(dialog, "btn_login").performClick();
		// Waits up to 20 s for the 70000 reply; ret 1 with ticket and uid equal to GamePlus's sid
		// and user id shows the session reached the page.
		JSONObject told = WebViewPage.await(70000, 20000);
		assertEquals(1, told.getInt("ret"));
		assertEquals(GamePlus.getUserSid(), told.getJSONObject("data").getString("ticket"));
		assertEquals(GamePlus.getUserId(), told.getJSONObject("data").getString("uid"));
		assertNotNull(Host.server().account(GamePlus.getUserId()));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closingTheLoginDialogOpensItAgain() throws Exception {
		WebViewActivity game = Host.start();
		game.jsBridge(WebViewPage.get(70000, ""));
		Host.settle(100);
		// Closing must dismiss this dialog and show a new WoaLoginDialog; assertNotSame rules out
		// the same instance simply staying up.
		Dialog first = ShadowDialog.getLatestDialog();
		view(first, "button_close").performClick();
		Host.settle(100);
		Dialog again = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertNotSame(first, again);
		assertTrue(again instanceof WoaLoginDialog && again.isShowing());
	}

	@Test
	public void paymentOpensTheSignedRechargeDialogAndItsDismissRestoresTheLayer() throws Exception {
		WebViewActivity game = Host.start();
		// Sets the sid directly so the sid parameter of the payment URL has a known value.
		GamePlus.setUserSid("a1b2c3");
		game.jsBridge(WebViewPage.get(996, ",\"order_id\":\"FG20140611\",\"gold\":\"30\""));
		Host.settle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PayWebDialog && dialog.isShowing());
		// While the recharge dialog is up the game WebView must use a software layer; closing the
		// dialog returns it to LAYER_TYPE_NONE.
		assertEquals(View.LAYER_TYPE_SOFTWARE, game.mWebView.getLayerType());
		Uri uri = Uri.parse(Host.page());
		String notify = Host.server().url() + "/pay/notify";
		// Rebuilds the expected sign: game id, notify URL, order id and secret key joined,
		// lowercased, hashed with MD5, then printed by %032X as 32 uppercase hex digits with
		// leading zeros kept.
		String text = (GamePlus.getGameId() + notify + "FG20140611" + GamePlus.getSecretKey()).toLowerCase();
		String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		assertEquals(notify, uri.getQueryParameter("notifyurl"));
		assertEquals(sign, uri.getQueryParameter("signmsg"));
		assertEquals("FG20140611", uri.getQueryParameter("ordersngame"));
		// gold "30" must come out as money "30.0", so the amount is parsed and printed as a
		// decimal number.
		assertEquals("30.0", uri.getQueryParameter("money"));
		assertEquals("a1b2c3", uri.getQueryParameter("sid"));
		view(dialog, "gl_button_close").performClick();
		Host.settle(20);
		assertFalse(dialog.isShowing());
		assertEquals(View.LAYER_TYPE_NONE, game.mWebView.getLayerType());
	}

	@Test
	public void cooperator39HandsThePage91SessionAtOnceAndOpensNoDialog() throws Exception {
		WebViewActivity game = Host.start();
		File config = new File(Constants.localConfigFILEDIR);
		String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		Dialog before = ShadowDialog.getLatestDialog();
		try {
			// Switches the cooperator from 2 to 39 by replacing text in the config, then reloads
			// it before both messages are sent.
			Files.write(config.toPath(), text.replace("<cooperator_id>2<", "<cooperator_id>39<").getBytes("UTF-8"));
			FGLocalConfig.getSharedInstance().refreshLocalConfig();
			game.jsBridge(WebViewPage.get(70000, ""));
			game.jsBridge(WebViewPage.get(996, ",\"order_id\":\"FG1\",\"gold\":\"30\""));
			Host.settle(100);
			// told is read right after the 100 ms settle without waiting, so the 70000 reply must
			// already be there and must carry NdCommplatform's session.
			JSONObject data = WebViewPage.told(70000).get(0).getJSONObject("data");
			assertEquals(NdCommplatform.getInstance().getSessionId(), data.getString("ticket"));
			assertEquals(NdCommplatform.getInstance().getLoginUin(), data.getString("uid"));
			// The latest dialog is still the one from before, so neither 70000 nor 996 opened a
			// dialog.
			assertSame(before, ShadowDialog.getLatestDialog());
		} finally {
			// Restores and reloads the original config even when an assertion fails, so later
			// tests see cooperator 2 again.
			Files.write(config.toPath(), text.getBytes("UTF-8"));
			FGLocalConfig.getSharedInstance().refreshLocalConfig();
		}
	}

	/**
	 * Resolves the id name through ResourceUtil in the dialog's own context, then finds that view
	 * in the dialog.
	 */
	private static View view(Dialog dialog, String id) {
		return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
	}
}
