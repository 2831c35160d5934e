/*
 * Exercises OpenAPI's static calls end to end under Robolectric, with one Got object implementing
 * every callback interface and keeping the last answer. call() hands a fresh Got to a lambda and
 * idles the main looper until a code arrives, and until() repeats such a call while background
 * work catches up. setUp gives each test a ready SIM, SDK mode 0 and an init call, and uninit()
 * clears the init flag by reflection for the tests about the uninitialised state. The tests check
 * status codes, returned ids, SIM and airplane gating and its order, feedback log lines, device
 * helpers and the app-function prompts.
 */
package com.quararex.woa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quararex.woa.android.callback.AutoLoginCallBack;
import com.quararex.woa.android.callback.CallBack;
import com.quararex.woa.android.callback.ChkSmsInterceptCallback;
import com.quararex.woa.android.callback.CustomMobileLoginCallBack;
import com.quararex.woa.android.callback.DeviceCallBack;
import com.quararex.woa.android.callback.ExpLoginCallBack;
import com.quararex.woa.android.callback.FastLoginCallBack;
import com.quararex.woa.android.callback.MobileLoginCallBack;
import com.quararex.woa.android.callback.PwdLoginCallBack;
import com.quararex.woa.android.callback.UsernameExistsCallBack;
import com.quararex.woa.android.callback.UsernameRegisterCallBack;
import com.quararex.woa.android.callback.WebViewLoginCallBack;
import com.quararex.woa.cb;
import com.quararex.woa.dt;
import com.quararex.woa.ed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The sign-in facade through the sign-in stand-in: W1 init and settings, W2 logins, W3 accounts, W4 device. */
@RunWith(RobolectricTestRunner.class)
public class OpenAPITest {
	private static final String PHONE = "13800000000";
	private Application ctx;
	/**
	 * Shadow of the app's TelephonyManager, through which tests change SIM state, line number,
	 * phone count, operator and country.
	 */
	private ShadowTelephonyManager phone;

	/** Every callback the facade has; records the last answer and checks it arrives on the main thread. */
	static class Got implements AutoLoginCallBack, CallBack, ChkSmsInterceptCallback, CustomMobileLoginCallBack,
			DeviceCallBack, ExpLoginCallBack, FastLoginCallBack, MobileLoginCallBack, PwdLoginCallBack,
			UsernameExistsCallBack, UsernameRegisterCallBack, WebViewLoginCallBack {
		/**
		 * Boxed so that null means no answer yet, which call() polls for.
		 */
		Integer code;
		String msg, a, b;
		boolean exists, verify;

		/**
		 * Asserts the callback runs on the main looper, then writes code last because a non-null
		 * code is what call() waits for.
		 */
		private void got(int code, String msg, String a, String b) {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			this.msg = msg;
			this.a = a;
			this.b = b;
			this.code = code;
		}

		public void callBack(int code, String msg) { got(code, msg, null, null); }
		public void callBack(int code, String msg, String a) { got(code, msg, a, null); }
		public void callBack(int code, String msg, String a, String b) { got(code, msg, a, b); }
		/**
		 * This form carries an exists flag and an attribute string, kept in exists and b.
		 */
		public void callBack(int code, String msg, String user, boolean exists, String attrs) {
			this.exists = exists;
			got(code, msg, user, attrs);
		}
		/**
		 * verify records that the answer came through verifyCodeCallBack rather than callBack,
		 * which the show-validate-code case checks.
		 */
		public void verifyCodeCallBack(int code, String msg, String uuid, String sid) {
			verify = true;
			got(code, msg, uuid, sid);
		}
		/**
		 * The e-card array is not kept; only the guid goes to a.
		 */
		public void eCardCallBack(int code, String msg, String guid, String[] ecard) { got(code, msg, guid, null); }
		public void eKeyCallBack(int code, String msg, String guid, String ekey) { got(code, msg, guid, ekey); }
	}

	/** Makes the call and lets the main looper run until its callback has answered. */
	private static Got call(Consumer<Got> api) throws InterruptedException {
		Got g = new Got();
		api.accept(g);
		// Up to 1000 rounds of idling with 2 ms sleeps, roughly two seconds, before the assert
		// reports no answer.
		for (int i = 0; i < 1000 && g.code == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
		assertNotNull("no answer", g.code);
		return g;
	}

	private static int code(Consumer<Got> api) throws InterruptedException {
		return call(api).code;
	}

	/** Repeats the call (work still running elsewhere) until it answers want, or gives up. */
	private static int until(int want, Consumer<Got> api) throws InterruptedException {
		// Retries up to 100 times 5 ms apart and returns the last code, so the caller's
		// assertEquals shows the wrong value if want never came.
		int got = code(api);
		for (int i = 0; i < 100 && got != want; i++) {
			Thread.sleep(5);
			got = code(api);
		}
		return got;
	}

	/** ed keeps its init flag for the JVM; clearing it makes the not-yet-initialised state independent of test order. */
	private static void uninit() throws Exception {
		// Reflection needs this exact field name; a rename makes each test that calls uninit fail
		// with NoSuchFieldException.
		Field f = ed.class.getDeclaredField("inited");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	@Before
	public void setUp() {
		// Each test starts with a ready SIM, mode 0 and a fresh init; tests that need the
		// uninitialised state call uninit afterwards.
		ctx = RuntimeEnvironment.getApplication();
		phone = shadowOf((TelephonyManager) ctx.getSystemService(TelephonyManager.class));
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		OpenAPI.setSdkMode(0);
		OpenAPI.init(ctx);
	}

	private void register(String user, String pwd) throws InterruptedException {
		// Registration must answer 0, so a duplicate name fails the calling test here.
		assertEquals(0, code(c -> OpenAPI.userNameRegister(c, user, pwd, ctx, "")));
	}

	private int pwdLogin(String user, String pwd) throws InterruptedException {
		return code(c -> OpenAPI.pwdLogin(c, user, pwd, true, true, ctx, ""));
	}

	private String bindPhone() throws InterruptedException {
		// Sending a code answers -10801102 with an id in a, which validateCodeLogin takes with a
		// test code; the session from that login comes back in b.
		Got sent = call(c -> OpenAPI.customMobileLogin(c, PHONE, false, ctx, ""));
		assertEquals(-10801102, (int) sent.code);
		Got in = call(c -> OpenAPI.validateCodeLogin(c, sent.a, "123456", ctx, false));
		assertEquals(0, (int) in.code);
		return in.b;
	}

	@Test
	public void w1InitAndSettings() throws Exception {
		uninit();
		// After uninit each call in this list must answer -10801099 with that code's status text,
		// so all of them are gated on init.
		List<Consumer<Got>> gated = new ArrayList<>();
		gated.add(c -> OpenAPI.autoLogin(c, false, ctx, ""));
		gated.add(c -> OpenAPI.mobileAutoLogin(c, false, ctx, ""));
		gated.add(c -> OpenAPI.pwdLogin(c, "alice", "pw", true, true, ctx, ""));
		gated.add(c -> OpenAPI.pwdLogin(c, ctx, ""));
		gated.add(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, ""));
		gated.add(c -> OpenAPI.mobileLogin(c, false, ctx, ""));
		gated.add(c -> OpenAPI.simLogin(c, false, ctx, ""));
		gated.add(c -> OpenAPI.customMobileLogin(c, PHONE, false, ctx, ""));
		gated.add(c -> OpenAPI.customMobileLogin(c, false, ctx, ""));
		gated.add(c -> OpenAPI.customMobileLoginShowValidateCode(c, ctx, PHONE));
		gated.add(c -> OpenAPI.validateCodeLogin(c, "uuid", "1234", ctx, false));
		gated.add(c -> OpenAPI.validateCodeBind(c, "uuid", "1234", ctx));
		gated.add(c -> OpenAPI.expLogin(c, false, ctx, ""));
		gated.add(c -> OpenAPI.eCardLogin(c, "guid", new String[] { "1" }, ctx, true, true));
		gated.add(c -> OpenAPI.eKeyLogin(c, "guid", "1", ctx, true, true));
		gated.add(c -> OpenAPI.pwdVerifyCodeLogin(c, PHONE, "1", ctx, true, true));
		gated.add(c -> OpenAPI.userNameRegister(c, "alice", "pw", ctx, ""));
		gated.add(c -> OpenAPI.userNameExists(c, "alice", ctx, ""));
		gated.add(c -> OpenAPI.changePassword(c, "alice", "pw", ctx, ""));
		gated.add(c -> OpenAPI.resetPwd(c, "1", false, ctx, ""));
		gated.add(c -> OpenAPI.resetPwdByUserId(c, "alice", "1", false, ctx, ""));
		gated.add(c -> OpenAPI.relateUserMobile(c, "1", true, ctx, ""));
		gated.add(c -> OpenAPI.getDeviceId(c, true, ctx, ""));
		for (Consumer<Got> api : gated) {
			Got g = call(api);
			assertEquals(-10801099, (int) g.code);
			assertEquals(OpenAPI.getStatusText(-10801099), g.msg);
		}

		OpenAPI.setAppId("791000");
		OpenAPI.setAreaId("7");
		OpenAPI.setChannelId("ch1");
		OpenAPI.setProductId("p1");
		ShadowLog.clear();
		OpenAPI.init(ctx);
		// Settings made before init appear in the first log line under the dt.g tag, ending with
		// the caller's package name.
		assertTrue(ShadowLog.getLogsForTag(dt.g).get(0).msg
				.contains("app=791000 channel=ch1 product=p1 area=7 caller=" + ctx.getPackageName()));
		// A password login for a name not registered in mode 0 answers -10801005.
		assertEquals(-10801005, pwdLogin("alice", "pw"));

		// Mode 1 keeps its accounts apart from mode 0; other values are ignored.
		OpenAPI.setSdkMode(1);
		register("alice", "pw");
		OpenAPI.setSdkMode(2);
		OpenAPI.setSdkMode(-1);
		// Modes 2 and -1 leave mode 1 in place, so the login finds the account registered under
		// mode 1.
		assertEquals(0, pwdLogin("alice", "pw"));
		OpenAPI.setSdkMode(0);
		// Back in mode 0 the same name and password fail again.
		assertEquals(-10801005, pwdLogin("alice", "pw"));

		assertEquals("2.4.1", OpenAPI.getVersion());
		assertFalse(OpenAPI.getStatusText(-10801005).isEmpty());
		// A code with no status text maps to an empty string.
		assertEquals("", OpenAPI.getStatusText(12345));
	}

	@Test
	public void w2AccountLogins() throws Exception {
		register("alice", "pw1");
		// A wrong password answers -10801005, the same code as an unknown name.
		assertEquals(-10801005, pwdLogin("alice", "bad"));
		Got in = call(c -> OpenAPI.pwdLogin(c, "alice", "pw1", true, true, ctx, ""));
		assertEquals(0, (int) in.code);
		assertNotNull(in.a);
		// Auto-login, with or without an app id, and mobile auto-login return the same id in a as
		// the password login.
		assertEquals(in.a, call(c -> OpenAPI.autoLogin(c, false, ctx, "")).a);
		assertEquals(in.a, call(c -> OpenAPI.autoLogin(c, false, "791000", ctx, "")).a);
		assertEquals(in.a, call(c -> OpenAPI.mobileAutoLogin(c, false, ctx, "")).a);
		// The e-shield form signs in only the user it names; the plain form forgets that name.
		assertEquals(-10801007, code(c -> OpenAPI.pwdLogin(c, ctx, "bob", "")));
		assertEquals(0, code(c -> OpenAPI.pwdLogin(c, ctx, "alice", "")));
		assertEquals(0, code(c -> OpenAPI.pwdLogin(c, ctx, "")));
		// Both the e-card and the e-key login answer -10801031 for this account.
		assertEquals(-10801031, code(c -> OpenAPI.eCardLogin(c, "guid", new String[] { "1", "2" }, ctx, true, true)));
		assertEquals(-10801031, code(c -> OpenAPI.eKeyLogin(c, "guid", "123456", ctx, true, true)));
		Got exp = call(c -> OpenAPI.expLogin(c, false, ctx, ""));
		assertEquals(0, (int) exp.code);
		// The experience login returns an id that differs from the account's.
		assertNotEquals(in.a, exp.a);

		ShadowLog.clear();
		OpenAPI.loginFeedBack(ctx, true, 0, "x");
		// Waits up to 500 rounds of 2 ms for a second log line and checks that one, not the first.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag(dt.g).size() < 2; i++) {
			Thread.sleep(2);
		}
		assertTrue(ShadowLog.getLogsForTag(dt.g).get(1).msg.contains("success=true status=0 kind=45"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Got web = new Got();
		OpenAPI.loginByWebView(activity, web);
		// The login WebView is found as the first child of the activity's content view.
		WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(view).getLastLoadedUrl();
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// Finishing the start page gives no answer; only a finish on another URL answers 0.
		shadowOf(view).getWebViewClient().onPageFinished(view, page);
		assertNull(web.code);
		shadowOf(view).getWebViewClient().onPageFinished(view, "https://game.example.com/");
		assertEquals(0, (int) web.code);
	}

	@Test
	public void w2MobileLogins() throws Exception {
		// Before a phone is bound, fastLogin and mobileLogin both answer -10801101.
		assertEquals(-10801101, code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")));
		assertEquals(-10801101, code(c -> OpenAPI.mobileLogin(c, false, ctx, "")));
		String sid = bindPhone();
		assertNotNull(sid);
		// After binding, fastLogin returns a session in b.
		assertNotNull(call(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")).b);
		assertEquals(0, code(c -> OpenAPI.mobileLogin(c, false, ctx, "")));
		assertEquals(0, code(c -> OpenAPI.simLogin(c, false, ctx, "")));
		assertEquals(0, code(c -> OpenAPI.pwdVerifyCodeLogin(c, PHONE, "1234", ctx, true, true)));

		phone.setLine1Number("13900000000");
		// With a line number on the SIM, the form with no number argument also sends a code.
		Got sent = call(c -> OpenAPI.customMobileLogin(c, true, ctx, ""));
		assertEquals(-10801102, (int) sent.code);
		assertEquals(0, code(c -> OpenAPI.validateCodeLogin(c, sent.a, "1234", ctx, true)));
		// This variant answers through verifyCodeCallBack, still with -10801102 and an id to
		// validate.
		Got shown = call(c -> OpenAPI.customMobileLoginShowValidateCode(c, ctx, "13700000000"));
		assertTrue(shown.verify);
		assertEquals(-10801102, (int) shown.code);
		assertEquals(0, code(c -> OpenAPI.validateCodeLogin(c, shown.a, "1234", ctx, false)));

		// Binding: a code for the new number, then the number joins the signed-in account.
		register("alice", "pw1");
		assertEquals(0, pwdLogin("alice", "pw1"));
		// customMobileBind sends a code with -10801102; validateCodeBind with its id then lets
		// fastLogin succeed.
		Got bind = call(c -> OpenAPI.customMobileBind(c, "13600000000", ctx, ""));
		assertEquals(-10801102, (int) bind.code);
		assertEquals(0, code(c -> OpenAPI.validateCodeBind(c, bind.a, "1234", ctx)));
		assertEquals(0, code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")));
	}

	@Test
	public void w3Accounts() throws Exception {
		register("alice", "pw1");
		// A second registration of a taken name answers -10801011 whatever the password.
		assertEquals(-10801011, code(c -> OpenAPI.userNameRegister(c, "alice", "pw9", ctx, "")));
		assertTrue(call(c -> OpenAPI.userNameExists(c, "alice", ctx, "")).exists);
		assertFalse(call(c -> OpenAPI.userNameExists(c, "bob", ctx, "")).exists);
		assertEquals(0, pwdLogin("alice", "pw1"));
		// After changePassword the old password fails and the new one logs in.
		assertEquals(0, code(c -> OpenAPI.changePassword(c, "alice", "pw2", ctx, "")));
		assertEquals(-10801005, pwdLogin("alice", "pw1"));
		assertEquals(0, pwdLogin("alice", "pw2"));

		// getDeviceId runs first because resetPwd answers -10801104 without it, as
		// resetPwdNeedsTheDeviceId checks.
		assertEquals(0, code(c -> OpenAPI.getDeviceId(c, true, ctx, "")));
		assertEquals(0, code(c -> OpenAPI.resetPwd(c, "1234", false, ctx, "")));
		// After resetPwd the previous password no longer logs in.
		assertEquals(-10801005, pwdLogin("alice", "pw2"));
		assertEquals(0, code(c -> OpenAPI.resetPwdByUserId(c, "alice", "1234", true, ctx, "")));
		// After resetPwdByUserId with true, auto-login answers -10801007.
		assertEquals(-10801007, code(c -> OpenAPI.autoLogin(c, false, ctx, "")));

		register("bob", "pw1");
		assertEquals(0, pwdLogin("bob", "pw1"));
		// A new account has no phone, so fastLogin answers -10801101 until relateUserMobile with
		// true links the number customMobileBind sent a code for.
		assertEquals(-10801101, code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")));
		assertEquals(-10801102, code(c -> OpenAPI.customMobileBind(c, PHONE, ctx, "")));
		assertEquals(0, code(c -> OpenAPI.relateUserMobile(c, "1234", true, ctx, "")));
		assertEquals(0, code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")));
		// relateUserMobile with an empty code and false unlinks it, and fastLogin fails again.
		assertEquals(0, code(c -> OpenAPI.relateUserMobile(c, "", false, ctx, "")));
		assertEquals(-10801101, code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")));
		bindPhone();
		// Clearing mobile data stops fastLogin but leaves auto-login working; the auto-login clear
		// is then awaited with until.
		OpenAPI.clearMobileLoginData(ctx);
		assertEquals(-10801101, code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")));
		assertEquals(0, code(c -> OpenAPI.autoLogin(c, false, ctx, "")));
		OpenAPI.clearAutoLoginData(ctx);
		assertEquals(-10801007, until(-10801007, c -> OpenAPI.autoLogin(c, false, ctx, "")));

		// An empty password, a blank name and a null password each answer -10801023.
		assertEquals(-10801023, code(c -> OpenAPI.userNameRegister(c, "carol", "", ctx, "")));
		assertEquals(-10801023, code(c -> OpenAPI.userNameExists(c, " ", ctx, "")));
		assertEquals(-10801023, code(c -> OpenAPI.changePassword(c, "alice", null, ctx, "")));
	}

	@Test
	public void w4Device() throws Exception {
		Got first = call(c -> OpenAPI.getDeviceId(c, true, ctx, ""));
		assertEquals(0, (int) first.code);
		Got again = new Got();
		// With false the answer arrives before getDeviceId returns, so the Got is read without
		// call(), and the id equals the first one.
		OpenAPI.getDeviceId(again, false, ctx, "");
		assertEquals(first.a, again.a);

		// isDualCard follows the phone count TelephonyManager reports.
		phone.setPhoneCount(2);
		assertTrue(OpenAPI.isDualCard(ctx));
		phone.setPhoneCount(1);
		assertFalse(OpenAPI.isDualCard(ctx));

		// canSendSms is true with an operator, the telephony feature, SEND_SMS and a ready SIM;
		// removing only the SIM turns it false.
		phone.setSimOperator("46000");
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(ctx).grantPermissions(Manifest.permission.SEND_SMS);
		assertTrue(OpenAPI.canSendSms(ctx));
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(OpenAPI.canSendSms(ctx));
		phone.setSimState(TelephonyManager.SIM_STATE_READY);

		// needSendSms stays true until a phone is bound.
		assertTrue(OpenAPI.needSendSms(ctx));
		bindPhone();
		assertFalse(OpenAPI.needSendSms(ctx));

		// Without RECEIVE_SMS the intercept check answers -10801310.
		shadowOf(ctx).denyPermissions(Manifest.permission.RECEIVE_SMS);
		assertEquals(-10801310, code(c -> OpenAPI.chkSmsIntercept(c, ctx)));
		shadowOf(ctx).grantPermissions(Manifest.permission.RECEIVE_SMS);
		assertEquals(0, code(c -> OpenAPI.chkSmsIntercept(c, ctx)));

		phone.setSimCountryIso("jp");
		// The country code follows the SIM's country ISO, e.g. jp gives 81.
		assertEquals("81", OpenAPI.getCountryCode(ctx));
		// The map's keys must follow the first column of cb.c in the same order, so the map keeps
		// insertion order.
		List<Object> names = new ArrayList<>(((Map<?, ?>) OpenAPI.getCountryCodes(ctx)).keySet());
		assertEquals(cb.c.length, names.size());
		for (int i = 0; i < cb.c.length; i++) {
			assertEquals(cb.c[i][0], names.get(i));
		}
		assertEquals("86", ((Country) OpenAPI.getCountryCodes(ctx).get("中国")).getCode());

		OpenAPI.setFastCallBack(ctx, true);
		// The flag is stored as the string 1 or 0 under fast_callback in the preferences named by
		// dt.e.
		assertEquals("1", ctx.getSharedPreferences(dt.e, 0).getString("fast_callback", null));
		OpenAPI.setFastCallBack(ctx, false);
		assertEquals("0", ctx.getSharedPreferences(dt.e, 0).getString("fast_callback", null));

		// Not installed: offer the download; installed but cannot open its screen: offer the update.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The prompt is shown through the main looper, so the test idles it before reading the
		// latest alert.
		OpenAPI.appFunction(activity, "pay");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("是否下载安装盛大通行证Android版？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		PackageInfo keyApp = new PackageInfo();
		keyApp.packageName = "com.sdo.sdaccountkey";
		keyApp.applicationInfo = new ApplicationInfo();
		keyApp.applicationInfo.packageName = keyApp.packageName;
		shadowOf(ctx.getPackageManager()).installPackage(keyApp);
		// checkActivities(true) makes Robolectric refuse intents with no matching activity, so the
		// installed app's screen cannot open and the update prompt appears.
		shadowOf(ctx).checkActivities(true);
		OpenAPI.appFunction(activity, "pay");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("是否下载升级盛大通行证Android版？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With the checks off the intent starts, and nameUI is built from the function name, e.g.
		// pay gives ak_openapi_ui_pay.
		shadowOf(ctx).checkActivities(false);
		OpenAPI.appFunction(activity, "pay");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("ak_openapi_ui_pay", opened.getStringExtra("nameUI"));
	}

	@Test
	public void simChecksComeFirst() throws Exception {
		List<Consumer<Got>> mobile = new ArrayList<>();
		mobile.add(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, ""));
		mobile.add(c -> OpenAPI.mobileLogin(c, false, ctx, ""));
		mobile.add(c -> OpenAPI.simLogin(c, false, ctx, ""));
		mobile.add(c -> OpenAPI.customMobileLogin(c, false, ctx, ""));
		mobile.add(c -> OpenAPI.pwdLogin(c, ctx, ""));
		mobile.add(c -> OpenAPI.pwdLogin(c, ctx, "alice", ""));
		// With no SIM each mobile entry point answers -10801303, including both password forms
		// without a password.
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		for (Consumer<Got> api : mobile) {
			assertEquals(-10801303, code(api));
		}
		// With airplane mode on every answer becomes -10801309 although the SIM is still absent,
		// so the airplane check runs first.
		Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		for (Consumer<Got> api : mobile) {
			assertEquals(-10801309, code(api));
		}
	}

	@Test
	public void argumentsAreCheckedBeforeInit() throws Exception {
		register("alice", "pw1");
		assertEquals(0, pwdLogin("alice", "pw1"));
		bindPhone();
		// A session and a bound phone exist before uninit, so the later calls show what survives.
		uninit();
		// Answered at once, on the calling thread.
		Got g = new Got();
		// Bad arguments are answered synchronously with -10801023 even before init, so no call()
		// is needed.
		OpenAPI.userNameRegister(g, "", "pw", ctx, "");
		assertEquals(-10801023, (int) g.code);
		g = new Got();
		OpenAPI.userNameExists(g, null, ctx, "x");
		assertEquals(-10801023, (int) g.code);
		// The last argument comes back in b.
		assertEquals("x", g.b);
		g = new Got();
		OpenAPI.changePassword(g, "alice", "", ctx, "");
		assertEquals(-10801023, (int) g.code);
		// Ungated: the SMS check and forgetting the phone; gated silently: forgetting the session.
		assertNotEquals(-10801099, code(c -> OpenAPI.chkSmsIntercept(c, ctx)));
		ShadowLog.clear();
		// No log line appears from these three calls before init.
		OpenAPI.clearAutoLoginData(ctx);
		OpenAPI.clearMobileLoginData(ctx);
		OpenAPI.loginFeedBack(ctx, true, 0, "");
		assertTrue(ShadowLog.getLogsForTag(dt.g).isEmpty());
		// Null callbacks are accepted before init without an exception.
		OpenAPI.autoLogin(null, false, ctx, "");
		OpenAPI.pwdLogin(null, "alice", "pw1", true, true, ctx, "");
		// After re-init and a short wait auto-login still answers 0, so the session was kept,
		// while fastLogin fails because the phone data was cleared.
		OpenAPI.init(ctx);
		Thread.sleep(50);
		assertEquals(0, code(c -> OpenAPI.autoLogin(c, false, ctx, "")));
		assertEquals(-10801101, code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")));
	}

	@Test
	public void loginKindsAndFeedback() throws Exception {
		register("alice", "pw1");
		// The test zeroes ed.a and reads it after each call, so the order of calls decides each
		// expected value.
		ed.a = 0;
		assertEquals(-10801101, code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, "")));
		assertEquals(15, ed.a);
		// The mobile entry points and auto-login keep the one-key login's kind.
		code(c -> OpenAPI.mobileLogin(c, false, ctx, ""));
		Got sent = call(c -> OpenAPI.customMobileLogin(c, PHONE, false, ctx, ""));
		code(c -> OpenAPI.customMobileLogin(c, false, ctx, ""));
		code(c -> OpenAPI.validateCodeLogin(c, sent.a, "1234", ctx, false));
		code(c -> OpenAPI.autoLogin(c, false, ctx, ""));
		assertEquals(15, ed.a);
		code(c -> OpenAPI.simLogin(c, false, ctx, ""));
		assertEquals(39, ed.a);
		code(c -> OpenAPI.customMobileLogin(c, PHONE, false, ctx, ""));
		assertEquals(60, ed.a);
		code(c -> OpenAPI.customMobileBind(c, PHONE, ctx, ""));
		assertEquals(63, ed.a);
		code(c -> OpenAPI.mobileLogin(c, false, ctx, ""));
		assertEquals(33, ed.a);
		code(c -> OpenAPI.autoLogin(c, false, ctx, ""));
		assertEquals(40, ed.a);
		code(c -> OpenAPI.fastLogin(c, false, 0, false, false, ctx, ""));
		// The password login leaves 50 even though fastLogin ran just before it.
		assertEquals(0, pwdLogin("alice", "pw1"));
		assertEquals(50, ed.a);

		// Feedback is recorded for a login, not after the device, password or phone calls.
		ShadowLog.clear();
		OpenAPI.loginFeedBack(ctx, true, 0, "");
		// The feedback line starts with action=50, the value the password login left.
		assertTrue(ShadowLog.getLogsForTag(dt.g).get(0).msg.startsWith("action=50 detail=199"));
		code(c -> OpenAPI.getDeviceId(c, true, ctx, ""));
		code(c -> OpenAPI.relateUserMobile(c, "", false, ctx, ""));
		code(c -> OpenAPI.resetPwdByUserId(c, "alice", "1", false, ctx, ""));
		ShadowLog.clear();
		// After the device, phone and password calls, feedback logs nothing even after a 50 ms
		// wait.
		OpenAPI.loginFeedBack(ctx, false, -1, "");
		Thread.sleep(50);
		assertTrue(ShadowLog.getLogsForTag(dt.g).isEmpty());
	}

	@Test
	public void resetPwdNeedsTheDeviceId() throws Exception {
		Got g = new Got();
		// Read without call(): the test expects the answer on the calling thread before resetPwd
		// returns, since this test never fetched the device id.
		OpenAPI.resetPwd(g, "1234", false, ctx, "");
		assertEquals(-10801104, (int) g.code);
	}
}
