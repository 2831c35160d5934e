/*
 * Robolectric tests of the login dialog opened by GLLoginUI.show. Each test shows it on a fresh
 * activity with a Got that records the user, failure and dismissal callbacks. It then clicks and
 * types into views found by resource name and waits with await for a callback or toast. Accounts
 * are made beforehand with OpenAPI.userNameRegister so that password logins have something to
 * match, and the platform server's records expose failure reports. Static state that outlives a
 * test is reset before each one: the processing flag, needAutoLogin, supportShowWelcomeBack, the
 * stored name prompts and the server's showAdAfterLogin. The helpers search every dialog
 * Robolectric has recorded as shown, because one dialog may open another.
 */
package com.nornetia.gameplus.sdk.lite.api.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.local.UserPromptStorage;
import com.nornetia.gameplus.sdk.lite.api.GLLoginUI;
import com.nornetia.gameplus.sdk.lite.api.GLSndaLoginService;
import com.nornetia.gameplus.sdk.lite.api.LoginServiceCB;
import com.nornetia.gameplus.standin.PlatformServer;
import com.nornetia.gameplus.util.ResourceUtil;
import com.quararex.woa.android.OpenAPI;
import com.quararex.zuqiushijie.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WoaLoginDialogTest {
	private PlatformServer server;
	private Activity game;

	/** What the game's callbacks received. */
	static class Got implements GLUserCB, GLDialogDismissCB {
		GLUser user;
		String failure;
		boolean dismissed;

		public void onSuccess(GLUser u) {
			user = u;
		}

		public void onFailure(String message) {
			failure = message;
		}

		public void onDismiss(Map map) {
			dismissed = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		server.showAdAfterLogin = false;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(game, "203245700", "key");
		GamePlus.setLogin(false);
		Assembly.needAutoLogin = true;
		Assembly.supportShowWelcomeBack = true;
		// The flag is static and may still be set by an earlier test.
		GLSndaLoginService.processingFlag = false;
		// Deleting the stored prompt file starts each test with no remembered names.
		new File(Config.FILE_LOCAL, "userprompt").delete();
	}

	@After
	public void tearDown() {
		// lastThreeLoginNamesAreOfferedNewestFirst turns needAutoLogin off, so it is restored
		// here.
		Assembly.needAutoLogin = true;
	}

	@Test
	public void accountLoginClosesTheDialogAndWelcomesThePlayer() throws Exception {
		register("alice", "secret1");
		Got got = new Got();
		Dialog d = show(got);
		// The account button reveals the name and password form, and login then fills it and
		// presses btn_login.
		click(d, "btn_login_snda");
		login(d, "alice", "secret1");
		await(() -> got.user != null);
		assertFalse(d.isShowing());
		assertTrue(GamePlus.isLogin());
		assertEquals(GamePlus.getUserId(), got.user.id);
		// The welcome text is added to the game activity rather than the dialog, and only after
		// the user is handed on, so it is awaited.
		await(() -> game.findViewById(id("text_welcome")) != null);
		assertEquals("欢迎回来，" + got.user.name, ((TextView) game.findViewById(id("text_welcome"))).getText().toString());
	}

	@Test
	public void registrationLogsTheNewAccountIn() throws Exception {
		Got got = new Got();
		Dialog d = show(got);
		click(d, "btn_login_snda");
		registerIn(d, "bob01", "secret1", "secret1");
		await(() -> got.user != null);
		assertFalse(d.isShowing());
		assertTrue(GamePlus.isLogin());
	}

	@Test
	public void phoneLoginAsksForTheNumberThenTheCode() throws Exception {
		Got got = new Got();
		Dialog d = show(got);
		click(d, "btn_login_phone");
		// In the phone flow, the number dialog closes on next, and the code dialog then shows the
		// number that was typed.
		Dialog mobile = dialogWith("edit_input_mobile");
		type(mobile, "edit_input_mobile", "13800000000");
		click(mobile, "button_next");
		assertFalse(mobile.isShowing());
		Dialog code = dialogWith("edit_input_code");
		assertTrue(((TextView) code.findViewById(id("text_mobile"))).getText().toString().endsWith("13800000000"));
		type(code, "edit_input_code", "1234");
		click(code, "button_next");
		await(() -> got.user != null);
		assertFalse(d.isShowing());
		assertTrue(GamePlus.isLogin());
	}

	@Test
	public void agreementLinkOpensTheAgreementPage() throws Exception {
		Dialog d = show(new Got());
		// The agreement page is a bundled asset in a dialog of its own. Closing that dialog leaves
		// the login dialog showing.
		click(d, "text_agreement");
		Dialog agreement = dialogWith("gl_web_agreement");
		assertTrue(agreement.isShowing());
		WebView page = (WebView) agreement.findViewById(id("gl_web_agreement"));
		assertEquals("file:///android_asset/gl_www/ggg.html", shadowOf(page).getLastLoadedUrl());
		click(agreement, "gl_button_close");
		assertFalse(agreement.isShowing());
		assertTrue(d.isShowing());
	}

	@Test
	public void closeButtonDismissesAndRunsTheCancelCallback() throws Exception {
		Got got = new Got();
		Dialog d = show(got);
		click(d, "button_close");
		assertFalse(d.isShowing());
		// Closing counts as a dismissal, not a failure, so user stays null.
		assertTrue(got.dismissed);
		assertNull(got.user);
		// the next show in the same activity is not refused
		assertTrue(show(new Got()).isShowing());
	}

	@Test
	public void laterShowLogsInByItself() throws Exception {
		register("carol", "secret1");
		Got first = new Got();
		Dialog d = show(first);
		click(d, "btn_login_snda");
		login(d, "carol", "secret1");
		await(() -> first.user != null);
		// Only the login flag is cleared, so the device keeps its auto-login data. The next show
		// logs in without any clicks and closes itself.
		GamePlus.setLogin(false);

		Got later = new Got();
		Dialog again = show(later);
		await(() -> later.user != null);
		assertFalse(again.isShowing());
		assertEquals(first.user.id, later.user.id);
	}

	@Test
	public void failedLoginIsReportedToTheServer() throws Exception {
		register("dave", "secret1");
		Got got = new Got();
		Dialog d = show(got);
		click(d, "btn_login_snda");
		login(d, "dave", "secret1");
		await(() -> got.user != null);
		// the device forgets its session: the auto-login of the next show fails
		OpenAPI.clearAutoLoginData(game);
		Host.settle(100);
		// Records are counted before the show so that report() looks only at entries added after
		// it.
		int before = server.records().size();
		Dialog again = show(new Got());
		await(() -> report(before) != null);
		// The report carries an account made of three parts split by "|", with remark -10801007
		// and type=3. The dialog stays open for a manual login.
		assertTrue(report(before), report(before).matches("business \\{account=[^|,]*\\|[^|,]*\\|[^|,]*, action=business, remark=-10801007, type=3\\}"));
		assertEquals("没有可自动登录的帐号", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isShowing());
	}

	@Test
	public void anAuthReplyWithoutASessionKeepsTheDialog() throws Exception {
		register("ivy", "secret1");
		Got got = new Got();
		Dialog d = show(got);
		click(d, "btn_login_snda");
		// The fixed-reply server is started after the form is open but before login is pressed, so
		// the login request gets code 100 with no session.
		HttpServer answer = LoginServiceCB.answering("{\"code\":\"100\",\"data\":{\"userid\":\"u1\"}}");
		login(d, "ivy", "secret1");
		// A missing session shows a toast, leaves the dialog open and never calls the callback.
		await(() -> "登录验证失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		answer.stop(0);
		assertTrue(d.isShowing());
		assertNull(got.user);
		assertFalse(GamePlus.isLogin());
	}

	@Test
	public void aWrongCodeReplyAsksForTheCodeAgainAndEndsItsThread() throws Exception {
		register("hank", "secret1");
		Dialog d = show(new Got());
		click(d, "btn_login_snda");
		HttpServer answer = LoginServiceCB.answering("{\"code\":\"40000008\",\"message\":\"wrong code\"}");
		login(d, "hank", "secret1");
		// Code 40000008 brings the code dialog back. The test then waits until no thread runs code
		// from WoaLoginDialog.java, meaning the login thread has ended.
		assertTrue(dialogWith("edit_input_code").isShowing());
		await(() -> !LoginServiceCB.running("WoaLoginDialog.java"));
		answer.stop(0);
	}

	@Test
	public void lastThreeLoginNamesAreOfferedNewestFirst() throws Exception {
		register("dan", "secret1");
		// Three names are stored in this order, and the form lists them in the same order.
		UserPromptStorage.store("amy", "bob", "cat");
		Got got = new Got();
		Dialog d = show(got);
		click(d, "btn_login_snda");
		assertEquals("amy,bob,cat", prompts(d));
		login(d, "dan", "secret1");
		await(() -> got.user != null);

		// the newest name goes first and the oldest drops out; a name already among the first two changes nothing
		Assembly.needAutoLogin = false;
		// With auto-login off, this show opens the form instead of logging dan in by itself, so
		// its list can be read.
		Dialog again = show(new Got());
		click(again, "btn_login_snda");
		assertEquals("dan,amy,bob", prompts(again));
		// a prompt fills the name field and closes the list
		View list = again.findViewById(id("gl_ll_username_prompts"));
		// Clicking the name field opens the list over the password field. Clicking the second
		// entry then puts amy into the name field and hides the list.
		again.findViewById(id("edit_login_username")).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(id("edit_login_password")).getVisibility());
		((LinearLayout) list).getChildAt(1).performClick();
		assertEquals("amy", text(again, "edit_login_username"));
		assertEquals(View.GONE, list.getVisibility());

		// a name stored twice is offered once
		UserPromptStorage.store("amy", "bob", "amy");
		// Stored as amy, bob, amy, the names come out as bob,amy, so the repeat keeps its later
		// place.
		Dialog third = show(new Got());
		click(third, "btn_login_snda");
		assertEquals("bob,amy", prompts(third));
	}

	@Test
	public void accountLoginChecksShowTheirMessageAndKeepTheDialog() throws Exception {
		register("erin", "secret1");
		Got got = new Got();
		Dialog d = show(got);
		((CheckBox) d.findViewById(id("check_agreement"))).setChecked(false);
		click(d, "btn_login_snda");
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) d.findViewById(id("check_agreement"))).setChecked(true);
		click(d, "btn_login_snda");

		// An empty password or an empty name gets the empty-field message. Three spaces pass that
		// check and get the wrong-credentials message.
		login(d, "erin", "");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		login(d, "", "secret1");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		login(d, "erin", "   ");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The blank-password try left the same text behind. Resetting makes the await below wait
		// for the toast from the server's reply.
		ShadowToast.reset();
		login(d, "erin", "wrong1");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Settling after the toast gives any late dismiss time to happen before the dialog is
		// checked.
		Host.settle(100);
		assertTrue(d.isShowing());
		assertFalse(GamePlus.isLogin());

		// After all those failures, the same dialog still logs the account in.
		login(d, "erin", "secret1");
		await(() -> got.user != null);
	}

	@Test
	public void registrationChecksShowTheirMessageAndKeepTheDialog() throws Exception {
		register("frank", "secret1");
		Got got = new Got();
		Dialog d = show(got);
		click(d, "btn_login_snda");
		registerIn(d, "gina", "", "");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		registerIn(d, "gina", "secret1", "secret2");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		registerIn(d, "1gina", "secret1", "secret1");
		assertEquals("用户名须以字母开头，只能包含字母和数字", ShadowToast.getTextOfLatestToast());
		registerIn(d, "gina", "abc", "abc");
		assertEquals("密码至少6位，只能包含字母和数字", ShadowToast.getTextOfLatestToast());
		// A name that already exists is refused only by the server's reply, so its toast is
		// awaited rather than read at once.
		registerIn(d, "frank", "secret1", "secret1");
		await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isShowing());

		registerIn(d, "gina", "secret1", "secret1");
		await(() -> got.user != null);
	}

	@Test
	public void phoneLoginChecksShowTheirMessageAndKeepTheirDialog() throws Exception {
		Dialog d = show(new Got());
		click(d, "btn_login_phone");
		Dialog mobile = dialogWith("edit_input_mobile");
		// With an empty number, next shows a toast and keeps the dialog. Later, the code dialog's
		// cancel closes only that dialog.
		click(mobile, "button_next");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(mobile.isShowing());
		type(mobile, "edit_input_mobile", "13800000000");
		click(mobile, "button_next");
		Dialog code = dialogWith("edit_input_code");
		click(code, "button_next");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(code.isShowing());
		click(code, "button_cancel");
		assertFalse(code.isShowing());
		assertTrue(d.isShowing());
	}

	// --- helpers

	private Dialog show(Got got) throws Exception {
		// Got serves as both the user callback and the dismiss callback. The loop keeps the last
		// WoaLoginDialog shown, and the result is null if none was shown.
		GLLoginUI.show(game, got, got);
		Host.settle(50);
		Dialog login = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			login = d instanceof WoaLoginDialog ? d : login;
		}
		return login;
	}

	/** The latest dialog shown holding the named view. */
	private Dialog dialogWith(String name) throws Exception {
		final Dialog[] found = new Dialog[1];
		await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Keeps the latest dialog that is showing and holds the view. The wrapped await
				// fails the test if none appears.
				found[0] = d.isShowing() && d.findViewById(id(name)) != null ? d : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void register(String name, String password) throws Exception {
		final boolean[] done = new boolean[1];
		// Registers through OpenAPI directly, without the dialog, and waits until the callback has
		// run with any code.
		OpenAPI.userNameRegister((code, msg, user, ext) -> done[0] = true, name, password, game, null);
		await(() -> done[0]);
	}

	private void login(Dialog d, String name, String password) throws Exception {
		type(d, "edit_login_username", name);
		type(d, "edit_login_password", password);
		click(d, "btn_login");
	}

	private void registerIn(Dialog d, String name, String password, String repassword) throws Exception {
		type(d, "edit_register_username", name);
		type(d, "edit_register_password", password);
		type(d, "edit_register_repassword", repassword);
		click(d, "btn_register_submit");
	}

	/**
	 * Joins the text of the prompt list's buttons with commas, in view order.
	 */
	private String prompts(Dialog d) {
		LinearLayout list = (LinearLayout) d.findViewById(id("gl_ll_username_prompts"));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(i == 0 ? "" : ",").append(((Button) list.getChildAt(i)).getText());
		}
		return names.toString();
	}

	/**
	 * Returns the first business record at index from or later, or null if there is none. The loop
	 * holds the list's lock, as LoginServiceCB.records does.
	 */
	private String report(int from) {
		synchronized (server.records()) {
			for (String r : server.records().subList(from, server.records().size())) {
				if (r.startsWith("business ")) {
					return r;
				}
			}
		}
		return null;
	}

	private int id(String name) {
		return ResourceUtil.getId(game, name);
	}

	private String text(Dialog d, String name) {
		return ((TextView) d.findViewById(id(name))).getText().toString();
	}

	private void type(Dialog d, String name, String text) {
		((TextView) d.findViewById(id(name))).setText(text);
	}

	/**
	 * The assert names the view, so a missing view fails with that name. The short settle
	 * afterwards lets work posted by the click run.
	 */
	private void click(Dialog d, String name) throws Exception {
		View v = d.findViewById(id(name));
		assertNotNull(name, v);
		v.performClick();
		Host.settle(20);
	}

	/**
	 * Wraps LoginServiceCB.await so that a timeout fails the test instead of returning false.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", LoginServiceCB.await(condition));
	}
}
