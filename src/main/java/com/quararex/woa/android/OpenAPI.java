/*
 * Static entry points for login, registration, password, mobile-binding, device-id and reporting
 * flows. Each one checks its arguments, wraps the caller's callback and hands the work to a task
 * object started with execute(); autoLoginInternal and fastLogin start a new Thread instead. The
 * login, account and device-id calls that take a callback answer with code -10801099 and stop when
 * ed.c() returns false. Each flow stores its own number in the shared static ed.a, which
 * loginFeedBack later reads together with ed.e to report the flow and its duration. fastLogin
 * stores 15, and the login paths that test for 15 leave it in place.
 */
package com.quararex.woa.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quararex.woa.ak;
import com.quararex.woa.al;
import com.quararex.woa.an;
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
import com.quararex.woa.av;
import com.quararex.woa.az;
import com.quararex.woa.ba;
import com.quararex.woa.bu;
import com.quararex.woa.bv;
import com.quararex.woa.by;
import com.quararex.woa.cb;
import com.quararex.woa.cf;
import com.quararex.woa.cg;
import com.quararex.woa.ch;
import com.quararex.woa.ci;
import com.quararex.woa.cj;
import com.quararex.woa.cm;
import com.quararex.woa.co;
import com.quararex.woa.cu;
import com.quararex.woa.cw;
import com.quararex.woa.cy;
import com.quararex.woa.dh;
import com.quararex.woa.di;
import com.quararex.woa.dl;
import com.quararex.woa.do_;
import com.quararex.woa.dp;
import com.quararex.woa.dq;
import com.quararex.woa.ds;
import com.quararex.woa.dt;
import com.quararex.woa.du;
import com.quararex.woa.dx;
import com.quararex.woa.dz;
import com.quararex.woa.e;
import com.quararex.woa.eb;
import com.quararex.woa.ed;
import com.quararex.woa.ee;
import com.quararex.woa.ek;
import com.quararex.woa.em;
import com.quararex.woa.f;
import com.quararex.woa.i;
import com.quararex.woa.l;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every member is static. Early failures, such as a null argument or a false ed.c(), invoke the
 * callback synchronously before the method returns.
 */
public class OpenAPI {
	/**
	 * Shared by both autoLogin overloads, which pass customMobileLoginShow true, and by
	 * mobileAutoLogin, which passes false. A null callback returns without any report. The work
	 * runs on a fresh Thread, so the method returns at once.
	 */
	private static void autoLoginInternal(final AutoLoginCallBack callBack,
			final boolean needUI, final Context ctx, final String attributes,
			final boolean customMobileLoginShow) {
		if (callBack == null)
			return;
		// Early failures and the do_ thread both report through the wrapper e, never through the
		// caller's callback directly.
		final AutoLoginCallBack newcallBack = new e(callBack);
		if (!ed.c()) {
			newcallBack.callBack(-10801099, getStatusText(-10801099), null);
			return;
		}

		// When ed.a already holds 15, as fastLogin leaves it, both the store and the ed.b() call
		// are skipped; otherwise 40 is stored and then ed.b() runs.
		if (ed.a != 15) {
			ed.a = 40;
			ed.b();
		}
		new Thread(new do_(ctx, customMobileLoginShow, newcallBack, needUI, attributes)).start();
	}

	/**
	 * Shared by validateCodeLogin and validateCodeBind. bind picks 63 or 60 for ed.a, unless ed.a
	 * is already 15.
	 */
	private static void validateCodeInternal(final CustomMobileLoginCallBack callBack,
			final String uuid, final String appendCode, final Context ctx,
			final boolean needUI, final boolean bind) {
		// Logging happens before the null check, so a call with a null callback is still logged;
		// appendCode is logged under the name "validateCode".
		l.a(l.g, l.n, needUI, new String[] { "callBack", "ctx", "uuid",
				"validateCode", "needUI" }, new Object[] { callBack, ctx, uuid,
				appendCode, needUI });

		if (callBack == null)
			return;
		final CustomMobileLoginCallBack newcallBack = new em(callBack);
		if (!ed.c()) {
			newcallBack.callBack(-10801099, getStatusText(-10801099), null, null);
			return;
		}

		if (ed.a != 15) {
			if (bind) {
				ed.a = 63;
			} else {
				ed.a = 60;
			}
		}
		// The ch task receives both codes and the bind flag, and its result reaches the caller
		// through the em wrapper.
		new ch(ctx, needUI, appendCode, uuid, newcallBack, bind).execute();
	}

	/**
	 * Common path for customMobileLogin and customMobileBind. For example, customMobileBind passes
	 * needUI false and bind true, so ed.a becomes 63 unless it was 15.
	 */
	private static void mobileLoginInternal(
			final CustomMobileLoginCallBack callBack, final String mobileNum,
			final boolean needUI, final Context ctx, final boolean bind, final String attributes) {
		l.a(l.f, l.n, needUI, new String[] { "callBack", "mobileNum", "needUI",
				"ctx", "attributes" }, new Object[] { callBack, mobileNum,
				needUI, ctx, attributes });

		if (callBack == null)
			return;
		final CustomMobileLoginCallBack newcallBack = new em(callBack);
		if (!ed.c()) {
			newcallBack.callBack(-10801099, getStatusText(-10801099), null, null);
			return;
		}

		if (ed.a != 15) {
			if (bind) {
				ed.a = 63;
			} else {
				ed.a = 60;
			}
			ed.b();
		}
		// The return value of du.h(ctx) is discarded here; the call runs before the dl task is
		// started.
		du.h(ctx);
		new dl(newcallBack, ctx, needUI, mobileNum, bind, attributes).execute();
	}

	public static void appFunction(final Context context, String attributes) {
		String err = null;
		// getApplicationInfo throws when the fixed package is not installed; err then holds the
		// install prompt and the launch is skipped.
		try {
			context.getPackageManager().getApplicationInfo(
					"com.sdo.sdaccountkey", PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception e) {
			err = "是否下载安装盛大通行证Android版？";
		}
		try {
			if (err == null) {
				// attributes is appended to the nameUI extra; for attributes "pay" the extra is
				// "ak_openapi_ui_pay".
				final Intent intent = new Intent("AkOpenApiUIActivity");
				intent.putExtra("nameUI", "ak_openapi_ui_" + attributes);
				context.startActivity(intent);
				// Event 12 is reported only when startActivity did not throw.
				cf.b(context, new di(context, 12, attributes, 0l, 0, 0l, 1));
				return;
			}

		} catch (Exception e) {
			// An exception from startActivity or from the report replaces the prompt with the
			// upgrade text.
			err = "是否下载升级盛大通行证Android版？";
		}
		if (err != null) {
			// new Handler() binds to the calling thread's Looper, so this branch needs a thread
			// that has one; dq receives the context and the prompt text and runs on that thread.
			new Handler().post(new dq(context, err));
			return;
		}
	}

	/**
	 * 自动登录
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param needUI
	 *            弹出需要第三方权限提示
	 * @param context
	 *            全局context
	 * @param attributes
	 * 
	 */
	public static void autoLogin(final AutoLoginCallBack callBack,
			final boolean needUI, final Context context, final String attributes) {
		// Delegates with customMobileLoginShow true.
		l.a(l.a, l.n, needUI, new String[] { "callBack", "needUI", "ctx",
				"attributes" }, new Object[] { callBack, needUI, context,
				attributes });
		autoLoginInternal(callBack, needUI, context, attributes, true);
	}

	public static void autoLogin(final AutoLoginCallBack callBack,
			final boolean needUI, final String appId, final Context context,
			final String attributes) {
		// appId is not logged; it is stored through by.a before the shared path starts.
		l.a(l.a, l.n, needUI, new String[] { "callBack", "needUI", "ctx",
				"attributes" }, new Object[] { callBack, needUI, context,
				attributes });
		by.e(by.c(context));
		by.a(appId);
		autoLoginInternal(callBack, needUI, context, attributes, true);
	}

	/**
	 * 检测手机SIM是否可以发送短信
	 * 
	 * @param context
	 *            全局context
	 */
	public static boolean canSendSms(final Context context) {
		// The result is true only when ee.c(du.h(context)) is false and av.a, av.j and either av.h
		// or av.f all hold; evaluation stops at the first test that fails.
		boolean ret = false;
		try {
			if (!ee.c(du.h(context)) && av.a(context)) {
				if (av.j(context) && (av.h(context) || av.f(context))) {
					ret = true;
				}
			}
		} catch (Exception e) {
			bv.b("OpenAPI", "e", e);
			// Any exception turns the answer into true, so a failing check allows sending rather
			// than blocking it.
			ret = true;
		}
		return ret;
	}

	/**
	 * 修改密码
	 * 
	 * @param callBack
	 *            修改密码回调接口
	 * @param userName
	 *            用户名
	 * @param newPwd
	 *            新密码
	 * @param context
	 *            context
	 * @param attributes
	 * 
	 */
	public static void changePassword(final CallBack callBack, final String userName,
			final String newPwd, final Context context, String attributes) {
		// The caller's callback is used directly, without a wrapper. The argument checks come
		// before ed.c(), so a missing argument yields -10801023 even when ed.c() would fail. ed.a
		// is left untouched.
		if (callBack == null)
			return;
		if (context == null || ee.c(userName) || ee.c(newPwd)) {// 参数为空
			callBack.callBack(-10801023,
					getStatusText(-10801023));
			return;
		}
		if (!ed.c()) {
			callBack.callBack(-10801099,
					getStatusText(-10801099));
			return;
		}
		ed.b();
		final al passwordChange = new al(callBack, userName, newPwd, context, attributes);
		passwordChange.execute();
	}
	
	/**
	 * There is no null check and no ed.c() test; the dh task is started directly.
	 */
	public static void chkSmsIntercept(ChkSmsInterceptCallback cb,Context ctx){
		final dh chkIntercept = new dh(cb,ctx);
		chkIntercept.execute();
	}

	public static void clearAutoLoginData(final Context context) {
		// Returns silently, without any report, when ed.c() is false.
		if (!ed.c()) {
			return;
		}
		final cg clearLoginData = new cg(context);
		clearLoginData.execute();
		// loginType comes from the first of ed.a(context), ed.b(context) and ed.c(context) that
		// holds, giving 1, 2 or 3, and -1 when none holds; it is computed after cg has already
		// been started.
		int loginType = -1;
		if (ed.a(context)) {
			loginType = 1;
		} else if (ed.b(context)) {
			loginType = 2;
		} else if (ed.c(context)) {
			loginType = 3;
		}
		// Event 65 is reported with "0", the current time and the computed loginType.
		cf
				.b(
						context,
						new di(context, 65, "0", System
								.currentTimeMillis(), loginType, 0L, 0));
	}

	public static void clearMobileLoginData(final Context context) {
		// Three du calls run in this order, with no ed.c() test.
		du.C(context);
		du.m(context);
		du.r(context);
	}

	public static void customMobileBind(
			final CustomMobileLoginCallBack callBack, final String mobileNum,
			final Context ctx, final String attributes) {
		// needUI is always false and bind is always true, so ed.a becomes 63 unless it is 15.
		mobileLoginInternal(callBack, mobileNum, false, ctx, true, attributes);
	}

	/**
	 * 本机任意号码一键登录.()
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param mobileNum
	 *            自定义手机号
	 * @param needUI
	 *            弹出需要第三方权限提示
	 * @param ctx
	 *            全局context
	 * @param attributes
	 * 
	 */
	public static void customMobileLogin(
			final CustomMobileLoginCallBack callBack, final String mobileNum,
			final boolean needUI, final Context ctx, final String attributes) {
		// Delegates with bind false, so ed.a becomes 60 unless it is 15.
		mobileLoginInternal(callBack, mobileNum, needUI, ctx, false, attributes);
	}

	/**
	 * 选择国家列表
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param showCountryList
	 *            是否显示国家列表
	 * @param ctx
	 *            全局context
	 * @param attributes
	 * 
	 */
	public static void customMobileLogin(
			final CustomMobileLoginCallBack callBack,
			final boolean showCountryList, final Context ctx,
			final String attributes) {
		// needUI is logged as true whatever the caller passes.
		l.a(l.f, l.n, true, new String[] { "callBack", "showCountryList",
				"ctx", "attributes" }, new Object[] { callBack,
				showCountryList, ctx, attributes });

		if (callBack == null)
			return;
		final CustomMobileLoginCallBack newcallBack = new em(callBack);
		if (!ed.c()) {
			newcallBack.callBack(-10801099, getStatusText(-10801099), null, null);
			return;
		}

		// When ee.c matches the bu.a result, bu.b picks between -10801309 and -10801303 and the
		// flow stops. fastLogin, mobileLogin, oriPwdLogin and simLogin repeat the same check.
		final String simState = bu.a(ctx);
		if (ee.c(simState)) {
			if (bu.b(ctx)) {
				newcallBack.callBack(-10801309,
						getStatusText(-10801309), null, null);
			} else {
				newcallBack.callBack(-10801303,
						getStatusText(-10801303), null, null);
			}
			return;
		}

		if (ed.a != 15) {
			ed.a = 60;
			ed.b();
		}
		du.h(ctx);
		// co.a also receives a fixed true and an empty string alongside the caller's arguments.
		co.a(newcallBack, showCountryList, ctx, true, "", attributes);
	}

	/**
	 * 自动获取短信不回调,手动输入验证码再验证
	 */
	public static void customMobileLoginShowValidateCode(
			final CustomMobileLoginCallBack callBack, final Context ctx,
			final String mobileNum) {
		// mobileNum is logged under the name "uuid".
		l.a(l.g, l.n, true, new String[] { "callBack", "ctx", "uuid" },
				new Object[] { callBack, ctx, mobileNum });

		if (callBack == null)
			return;
		final CustomMobileLoginCallBack newcallBack = new em(callBack);
		if (!ed.c()) {
			newcallBack.callBack(-10801099, getStatusText(-10801099), null, null);
			return;
		}

		// Stores 60 unless ed.a is 15, without calling ed.b().
		if (ed.a != 15) {
			ed.a = 60;
		}
		co.a(ctx, newcallBack, mobileNum);
	}

	/**
	 * E卡登录
	 * 
	 * @param callBack
	 *            回调
	 * @param guid
	 *            guid
	 * @param ekeyid
	 *            密码
	 * @param ctx
	 *            全局context
	 * @param rememberPwd
	 *            记住密码
	 * @param autoLogin
	 *            自动登录
	 */
	public static void eCardLogin(final PwdLoginCallBack callBack,
			final String guid, final String[] ekeyid,
			final Context ctx, final boolean rememberPwd,
			final boolean autoLogin) {
		// The ekeyid array is logged through ee.a(ekeyid). rememberPwd fills the slot that other
		// methods fill with needUI, both here and as the second ci argument.
		l.a(l.i, l.n, rememberPwd, new String[] { "callBack", "ctx", "guid",
				"password", "autologin", "needUI" }, new Object[] { callBack,
				ctx, guid, ee.a(ekeyid), autoLogin,
				rememberPwd });

		if (callBack == null)
			return;
		final PwdLoginCallBack newCallBack = new ak(callBack);
		if (!ed.c()) {
			newCallBack.callBack(-10801099,
					getStatusText(-10801099), null);
			return;
		}

		// The two flags after the callback are true, false here. eKeyLogin passes false, true; the
		// full pwdLogin passes false, false; pwdVerifyCodeLogin passes false, true with a trailing
		// true in f. None of eCardLogin, eKeyLogin or pwdVerifyCodeLogin touches ed.a.
		final ci login = new ci(ctx, rememberPwd,
				newCallBack, true, false, autoLogin, new f(guid,
						ekeyid, rememberPwd, ctx, "", autoLogin));
		login.execute();
	}

	/**
	 * E令登录
	 * 
	 * @param callBack
	 *            回调
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param ctx
	 *            全局context
	 * @param rememberPwd
	 *            记住密码
	 * @param autoLogin
	 *            自动登录
	 */
	public static void eKeyLogin(final PwdLoginCallBack callBack,
			final String username, final String password,
			final Context ctx, final boolean rememberPwd,
			final boolean autoLogin) {
		l.a(l.j, l.n, rememberPwd, new String[] { "callBack", "ctx", "guid",
				"password", "autologin", "needUI" }, new Object[] { callBack,
				ctx, username, password, autoLogin, rememberPwd });
		if (callBack == null)
			return;
		final PwdLoginCallBack newCallBack = new ak(callBack);
		if (!ed.c()) {
			newCallBack.callBack(-10801099,
					getStatusText(-10801099), null);
			return;
		}
		final ci login = new ci(ctx, rememberPwd,
				newCallBack, false, true, autoLogin, new f(username,
						password, rememberPwd, ctx, "", autoLogin));
		login.execute();
	}

	/**
	 * 体验登录 弹出需要第三方权限提示
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param needUI
	 *            弹出需要第三方权限提示
	 * @param ctx
	 *            全局context
	 */
	public static void expLogin(final ExpLoginCallBack callBack,
			final boolean needUI, final Context ctx, final String attributes) {
		// The null check comes before logging, so a null callback is not logged.
		if (callBack == null)
			return;
		l.a(l.e, l.n, needUI, new String[] { "callBack", "needUI", "ctx",
				"attributes" }, new Object[] { callBack, needUI, ctx,
				attributes });

		final ExpLoginCallBack newcallBack = new dx(callBack);
		if (!ed.c()) {
			newcallBack.callBack(-10801099,
					getStatusText(-10801099), null);
			return;
		}

		// 45 is stored unconditionally, replacing even the 15 that fastLogin leaves.
		ed.a = 45;
		ed.b();
		final i loginInternal = new i(ctx, needUI, newcallBack, attributes);
		loginInternal.execute();
	}

	/**
	 * 一键登录（移动登录 切换联通登录 切换电信登录（需手动输入手机号码））
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param needUI
	 *            弹出需要第三方权限提示
	 * @param retryCountChangTu
	 *            ，切换到联通登录次数
	 * @param customMobileLogin
	 *            电信登录方式，否：点击并返回（默认需弹出菜单界面），是：调用电信imsi登录
	 * @param showCountryList
	 *            是否显示国家列表
	 * @param ctx
	 *            全局context
	 * @param attributes
	 * 
	 */
	public static void fastLogin(final FastLoginCallBack callBack,
			final boolean needUI, final int retryCountChangTu, final boolean customMobileLogin, boolean showCountryList, final Context ctx,
			final String attributes) {
		// Everything is logged before the null check.
		l.a(l.l, l.n, needUI, new String[] { "callBack", "needUI",
				"tryMobileLoginTimes", "tryCustomMobileLogin",
				"showCountryList", "ctx", "attributes" }, new Object[] { callBack,
				needUI, retryCountChangTu, customMobileLogin, showCountryList, ctx, attributes });
		if (callBack == null)
			return;
		final cw newcallBack = new cw(callBack);
		if (!ed.c()) {
			newcallBack.callBack(-10801099,
					getStatusText(-10801099), null, null);
			return;
		}
		final String simState = bu.a(ctx);
		if (ee.c(simState)) {
			if (bu.b(ctx)) {
				newcallBack.callBack(-10801309,
						getStatusText(-10801309), null, null);
			} else {
				newcallBack.callBack(-10801303,
						getStatusText(-10801303), null, null);
			}
			return;
		}
		// ed.b() runs first, and then 15 is stored unconditionally; this is the value the other
		// login paths test for and preserve.
		ed.b();
		ed.a = 15;
		// The dp runnable receives customMobileLogin, needUI and showCountryList and runs on a new
		// Thread, so the method returns immediately.
		new Thread(
				new dp(ctx, customMobileLogin, newcallBack, needUI, showCountryList, attributes)).start();
		return;
	}

	/**
	 * 获得国家码
	 * 
	 * @param context
	 * @return 国家码
	 */
	public static String getCountryCode(final Context context) {
		return av.e(context);
	}

	public static Map getCountryCodes(final Context context) {
		// Each row of cb.c is keyed by column 0 and becomes a Country built from columns 1, 0, 2,
		// 3 and 4, in that order. LinkedHashMap keeps the table order; a repeated key keeps its
		// first position but takes the later row's value.
		final Map countryCodes = new LinkedHashMap(0);
		for (int i = 0; i < cb.c.length; i++) {
			countryCodes.put(cb.c[i][0], new Country(
					cb.c[i][1], cb.c[i][0], cb.c[i][2],
					cb.c[i][3], cb.c[i][4]));
		}
		return countryCodes;
	}

	public static void getDeviceId(final DeviceCallBack callBack, final boolean forceGet,
			final Context context, final String attributes) {
		if (callBack == null)
			return;
		if (!ed.c()) {
			callBack.callBack(-10801099, getStatusText(-10801099),
							null);
			return;
		}
		// ed.b() runs before ed.a becomes 90, one of the values for which loginFeedBack skips its
		// report.
		ed.b();
		ed.a = 90;
		String deviceId = du.f(context);
		// A stored du.f value is answered at once with code 0, even when forceGet is true;
		// forceGet only reaches dz when nothing is stored.
		if (!ee.c(deviceId)) {
			callBack.callBack(0, getStatusText(0), deviceId);
		} else {
			final dz callPhone = new dz(context, forceGet, callBack, attributes);
			callPhone.execute();
		}
	}

	public static String getStatusText(final int statusCode) {
		// The int is boxed to look up dt.t; codes that are absent from dt.t give an empty string.
		if (dt.t.containsKey(statusCode)) {
			return dt.t.get(statusCode);
		}
		return "";
	}

	public static String getVersion() {
		return "2.4.1";
	}

	/**
	 * 初始化sdk
	 * 
	 * @param ctx
	 *            全局ctx
	 */
	public static void init(final Context ctx) {
		// Order: ed.d(), ed.b(), by.f(ctx), the cu task, and then event 10. This is the only place
		// in the class that calls ed.d().
		ed.d();
		ed.b();
		by.f(ctx);
		final cu getPassTicket = new cu(ctx);
		getPassTicket.execute();
		cf.b(ctx, new di(ctx, 10, "0", 0L, 0, 0L, 1));
	}
	
	public static boolean isDualCard(Context context){
		return du.p(context);
	}

	/**
	 * 跳转到WebView登录页面
	 * 
	 * @param activity
	 *            当前activity
	 * @param cb
	 *            登录结果回调
	 */
	public static void loginByWebView(final Activity activity,
			final WebViewLoginCallBack cb) {
		// WebView must be created and used on the main thread, so this must be called from the UI
		// thread of the given activity.
		final WebView webViewLogin = new WebView(activity);
		// Page events reach the callback through ds, which wraps cb.
		webViewLogin.setWebViewClient(new ds(cb));
		final WebSettings webSettings = webViewLogin.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webViewLogin
				.loadUrl("https://login.sdo.com/sdo/Login/LoginFrameFC.php?target=iframe&appId=201&areaId=78&loginifrmId=iframeLogin&returnURL=http%3A%2F%2Fwww.sdo.com%2F");
		// The WebView replaces the activity's whole content view.
		activity.setContentView(webViewLogin);
		webViewLogin.requestFocus();
	}

	public static void loginFeedBack(final Context context,
			final boolean isLoginSuccess, final int statusCode,
			final String attributes) {
		// Returns silently when ed.c() is false.
		if (!ed.c()) {
			return;
		}
		bv.c("OpenAPI", "loginFeedBack " + isLoginSuccess + " "
				+ statusCode + " " + attributes);
		l.a(l.m, l.p, false, new String[] { "ctx", l.r, l.s,
				l.t }, new Object[] { context, isLoginSuccess,
				statusCode, attributes });
		// Flows tagged 70, 80 or 90 (resetPwd, resetPwdByUserId, relateUserMobile and getDeviceId)
		// send no report; 10 and 21 are never stored in this class.
		switch (ed.a) {
		case 10:
		case 21:
		case 70:
		case 80:
		case 90:
			return;
		}
		final Date theEnd = new Date();
		// The duration counts from ed.e to now; for example, ed.e at 1,000 ms and now at 4,500 ms
		// gives 3,500 ms.
		final long loginLongTime = theEnd.getTime() - ed.e.getTime();
		// ed.a is reported as the event type, along with "199", the start time, the status code,
		// the duration and attributes.
		cf
				.b(
						context,
						new di(
								context,
								ed.a,
								"199",
								ed.e.getTime(),
								statusCode,
								loginLongTime, attributes));
		// The az task also receives ed.a, read at this moment.
		final az loginFeedback = new az(context, isLoginSuccess,
				statusCode, attributes, ed.a);
		loginFeedback.execute();
	}

	/**
	 * 仅自动登录账号
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param needUI
	 *            弹出需要第三方权限提示
	 * @param context
	 *            全局context
	 */
	public static void mobileAutoLogin(final AutoLoginCallBack callBack,
			final boolean needUI, final Context context, final String attributes) {
		l.a(l.b, l.n, needUI, new String[] { "callBack", "needUI", "ctx",
				"attributes" }, new Object[] { callBack, needUI, context,
				attributes });

		// Delegates with customMobileLoginShow false; the call is logged under l.b rather than
		// l.a.
		autoLoginInternal(callBack, needUI, context, attributes, false);
	}

	/**
	 * 本机默认卡号码一键登录
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param needUI
	 *            弹出需要第三方权限提示
	 * @param ctx
	 *            全局context
	 * @param attributes
	 * 
	 */
	public static void mobileLogin(final MobileLoginCallBack callBack,
			final boolean needUI, final Context ctx, final String attributes) {
		// The null check comes before logging.
		if (callBack == null)
			return;

		l.a(l.c, l.n, needUI, new String[] { "callBack", "needUI", "ctx",
				"attributes" }, new Object[] { callBack, needUI, ctx,
				attributes });

		final MobileLoginCallBack newCallBack = new cj(callBack);
		if (!ed.c()) {
			newCallBack.callBack(-10801099,
					getStatusText(-10801099), null);
			return;
		}

		final String simState = bu.a(ctx);
		if (ee.c(simState)) {
			if (bu.b(ctx)) {
				newCallBack.callBack(-10801309,
						getStatusText(-10801309), null);
			} else {
				newCallBack.callBack(-10801303,
						getStatusText(-10801303), null);
			}
			return;
		}

		// Stores 33 and calls ed.b(), unless ed.a is already 15.
		if (ed.a != 15) {
			ed.a = 33;
			ed.b();
		}
		// The fourth eb argument is false here; simLogin passes true.
		final eb loginInternal = new eb(ctx, newCallBack,
				needUI, false, attributes);
		loginInternal.execute();
	}

	public static boolean needSendSms(final Context context) {
		boolean ret = false;
		try {
			// The result is false whenever ed.b(context) holds. Otherwise, when ee.c matches du.g
			// or du.D, the result is ee.c(du.l(context)).
			if (!ed.b(context)) {
				if (ee.c(du.g(context))
						|| ee.c(du.D(context))) {
					ret = ee.c(du.l(context));
				}
			}
		} catch (Exception e) {
			// On an exception the answer falls back to ee.c(du.a_3).
			ret = ee.c(du.a_3);
		}
		return ret;
	}

	public static void oriPwdLogin(final PwdLoginCallBack callBack,
			final Context ctx, final String attributes) {
		// The null check precedes logging, and needUI is logged as true.
		if (callBack == null)
			return;
		l.a(l.h, l.n, true, new String[] { "callBack", "ctx", "attributes" },
				new Object[] { callBack, ctx, attributes });

		final PwdLoginCallBack newCallBack = new ak(callBack);
		if (!ed.c()) {
			newCallBack.callBack(-10801099,
					getStatusText(-10801099), null);
			return;
		}

		final String simState = bu.a(ctx);
		if (ee.c(simState)) {
			if (bu.b(ctx)) {
				newCallBack.callBack(-10801309,
						getStatusText(-10801309), null);
			} else {
				newCallBack.callBack(-10801303,
						getStatusText(-10801303), null);
			}
			return;
		}

		// 50 is stored unconditionally, even over 15, and ed.b() is not called.
		ed.a = 50;

		du.h(ctx);
		// ek.a receives two fixed true flags along with the wrapped callback.
		ek.a(newCallBack, ctx, true, true, attributes);
	}

	/**
	 * 密码登录
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param ctx
	 *            全局context
	 */
	public static void pwdLogin(final PwdLoginCallBack callBack,
			final Context ctx, final String attributes) {
		// Passes null to ek.a before delegating; the E-shield overload below passes the username
		// instead.
		ek.a(null);
		oriPwdLogin(callBack, ctx, attributes);
	}

	/**
	 * E盾密码登录
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param ctx
	 *            全局context
	 * @param username
	 *            username
	 */
	public static void pwdLogin(final PwdLoginCallBack callBack,
			final Context ctx, final String username,
			final String attributes) {
		ek.a(username);
		oriPwdLogin(callBack, ctx, attributes);
	}

	/**
	 * 账号登录
	 * 
	 * @param callBack
	 *            回调
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param ctx
	 *            全局context
	 * @param rememberPwd
	 *            记住密码
	 * @param autoLogin
	 *            自动登录
	 */
	public static void pwdLogin(final PwdLoginCallBack callBack,
			final String username, final String password,
			final boolean rememberPwd, final boolean autoLogin,
			final Context ctx, final String attributes) {
		// The password is logged along with the other arguments, before the null check.
		l.a(l.h, l.n, rememberPwd, new String[] { "callBack", "ctx",
				"attributes", "userId", "password", "autologin", "needUI" },
				new Object[] { callBack, ctx, attributes, username,
						password, autoLogin, rememberPwd });

		if (callBack == null)
			return;
		final PwdLoginCallBack newCallBack = new ak(callBack);
		if (!ed.c()) {
			newCallBack.callBack(-10801099,
					getStatusText(-10801099), null);
			return;
		}

		// ed.b() runs before 50 is stored, unconditionally.
		ed.b();
		ed.a = 50;

		du.h(ctx);
		// Only this overload passes attributes into f, followed by two false flags.
		final ci login = new ci(ctx, rememberPwd,
				newCallBack, false, false, autoLogin, new f(username,
						password, rememberPwd, ctx, attributes, autoLogin, false, false));
		login.execute();
	}

	/**
	 * 账号登录（手机验证码登录）
	 * 
	 * @param callBack
	 *            回调
	 * @param phonenum
	 *            登录手机
	 * @param verifncode
	 *            手机验证码
	 * @param ctx
	 *            全局context
	 * @param rememberPwd
	 *            记住密码
	 * @param autoLogin
	 *            自动登录
	 */
	public static void pwdVerifyCodeLogin(final PwdLoginCallBack callBack,
			final String phonenum, final String verifncode, final Context ctx,
			final boolean rememberPwd, final boolean autoLogin) {
		// phonenum is logged as "guid" and verifncode as "code".
		l.a(l.k, l.n, rememberPwd, new String[] { "callBack", "ctx", "guid",
				"code", "autologin", "needUI" }, new Object[] { callBack, ctx,
				phonenum, verifncode, autoLogin, rememberPwd });

		if (callBack == null)
			return;
		final PwdLoginCallBack newCallBack = new ak(callBack);
		if (!ed.c()) {
			newCallBack.callBack(-10801099,
					getStatusText(-10801099), null);
			return;
		}

		// f receives an empty string for attributes and a trailing true.
		final ci login = new ci(ctx, rememberPwd,
				newCallBack, false, true, autoLogin, new f(phonenum,
						verifncode, rememberPwd, ctx, "", autoLogin, true));
		login.execute();
	}

	/**
	 * The callback is used unwrapped. relate is passed to cm, and ed.a becomes 80, which
	 * loginFeedBack skips.
	 */
	public static void relateUserMobile(final CallBack callBack,
			final String verifncode, final boolean relate, final Context ctx,
			final String attributes) {
		if (callBack == null)
			return;

		if (!ed.c()) {
			callBack.callBack(-10801099,
					getStatusText(-10801099));
			return;
		}

		ed.b();
		ed.a = 80;

		final cm relateMobileOrUnRelateMobile = new cm(
				verifncode, ctx, relate, callBack);
		relateMobileOrUnRelateMobile.execute();
	}

	/**
	 * 手机验证码重置密码
	 * 
	 * @param callBack
	 *            修改密码回调接口
	 * @param verifnCode
	 *            手机验证码
	 * @param deleteDev
	 *            是否注销设备
	 * @param context
	 *            全局context
	 * @param attributes
	 *            额外值
	 * 
	 */
	public static void resetPwd(final CallBack callBack,
			final String verifnCode, final boolean deleteDev,
			final Context context, final String attributes) {
		if (callBack == null)
			return;
		if (!ed.c()) {
			callBack.callBack(-10801099,
					getStatusText(-10801099));
			return;
		}
		// The id comes from du.f; when ee.c matches it, -10801104 is returned and no task starts.
		final String guid = du.f(context);
		if (ee.c(guid)) {
			callBack.callBack(-10801104,
					getStatusText(-10801104));
			return;
		}
		ed.b();
		// 70 makes loginFeedBack skip its report.
		ed.a = 70;
		final ba reSet = new ba(guid, verifnCode, callBack, deleteDev, context);
		reSet.execute();
	}

	/**
	 * 游戏内重置密码
	 * 
	 * @param callBack
	 *            修改密码回调接口
	 * @param userid
	 *            用户名
	 * @param verifnCode
	 *            手机验证码
	 * @param deleteDev
	 *            是否注销设备
	 * @param ctx
	 *            全局context
	 * @param attributes
	 *            额外参数
	 * 
	 */
	public static void resetPwdByUserId(final CallBack callBack,
			final String userid, final String verifnCode, final boolean deleteDev,
			final Context ctx, final String attributes) {
		// userid takes the place that resetPwd fills from du.f, with no -10801104 check on it
		// here.
		if (callBack == null)
			return;
		if (!ed.c()) {
			callBack.callBack(-10801099,
					getStatusText(-10801099));
			return;
		}
		ed.b();
		ed.a = 70;
		final ba reSet = new ba(userid, verifnCode, callBack, deleteDev, ctx);
		reSet.execute();
	}

	public static void setAppId(final String appid) {
		by.a(appid);
	}

	public static void setAreaId(final String areaid) {
		by.d(areaid);
	}

	public static void setChannelId(final String channelid) {
		by.b(channelid);
	}

	public static void setFastCallBack(final Context context,
			final boolean isCallBack) {
		// Stores "1" or "0" through du.i.
		if (isCallBack) {
			du.i(context, "1");
		} else {
			du.i(context, "0");
		}
	}

	public static void setProductId(final String productid) {
		by.c(productid);
	}

	/**
	 * 设置环境模式
	 * 
	 * @param newMode
	 *            模式，取值 0 或 1，其他值忽略
	 */
	public static void setSdkMode(final int newMode) {
		// Values other than 0 and 1 are ignored. For mode 1, dt.b becomes 2 and dt.c becomes 3;
		// for mode 0 they become 0 and 1. Four fields are taken from arrays indexed by the mode.
		if (newMode < 0 || newMode > 1)
			return;
		dt.a = newMode;
		dt.b = dt.a * 2 + 0;
		dt.c = dt.a * 2 + 1;
		dt.e = dt.d[dt.a];
		dt.i = dt.h[dt.a];
		dt.g = dt.f[dt.a];
		dt.r = dt.q[dt.a];
	}

	/**
	 * 部分SIM卡一键登录
	 * 
	 * @param callBack
	 *            登录结果回调
	 * @param needUI
	 *            弹出需要第三方权限提示
	 * @param ctx
	 *            全局context
	 * 
	 * @param attributes
	 * @return void
	 * 
	 */
	public static void simLogin(final MobileLoginCallBack callBack,
			final boolean needUI, final Context ctx, final String attributes) {
		// The null check precedes logging.
		if (callBack == null)
			return;
		
		l.a(l.d, l.n, needUI, new String[] { "callBack", "needUI", "ctx",
				"attributes" }, new Object[] { callBack, needUI, ctx,
				attributes });

		final MobileLoginCallBack newCallBack = new cj(callBack);
		if (!ed.c()) {
			newCallBack.callBack(-10801099,
					getStatusText(-10801099), null);
			return;
		}

		final String simState = bu.a(ctx);
		if (ee.c(simState)) {
			if (bu.b(ctx)) {
				newCallBack.callBack(-10801309,
						getStatusText(-10801309), null);
			} else {
				newCallBack.callBack(-10801303,
						getStatusText(-10801303), null);
			}
			return;
		}

		// 39 is stored unconditionally, even over 15, and then ed.b() runs.
		ed.a = 39;
		ed.b();
		final eb loginInternal = new eb(ctx, newCallBack,
				needUI, true, attributes);
		loginInternal.execute();
	}

	/**
	 * 检测用户是否存在
	 * 
	 * @param callBack
	 *            回调
	 * @param userName
	 *            用户名
	 * @param ctx
	 *            全局context
	 * @param attributes
	 * 
	 */
	public static void userNameExists(final UsernameExistsCallBack callBack,
			final String userName, final Context ctx, final String attributes) {
		// Failure callbacks echo userName and attributes with a false flag. The argument check
		// precedes ed.c(), and ed.a is not touched.
		if (callBack == null)
			return;
		if (ctx == null || ee.c(userName)) {// 参数为空
			callBack.callBack(-10801023,
					getStatusText(-10801023), userName, false,
					attributes);
			return;
		}
		if (!ed.c()) {
			callBack.callBack(-10801099,
					getStatusText(-10801099), userName, false,
					attributes);
			return;
		}
		ed.b();
		final an verifier = new an(callBack, userName, ctx, attributes);
		verifier.execute();
	}

	/**
	 * 账号注册
	 * 
	 * @param callBack
	 *            回调
	 * @param userName
	 *            用户名
	 * @param ctx
	 *            全局context
	 * @param attributes
	 * 
	 */
	public static void userNameRegister(final UsernameRegisterCallBack callBack,
			final String userName, final String pwd, final Context ctx,
			final String attributes) {
		// pwd is checked alongside userName, and failures pass two nulls.
		if (callBack == null)
			return;
		if (ctx == null || ee.c(userName) || ee.c(pwd)) {// 参数为空
			callBack.callBack(-10801023,
					getStatusText(-10801023), null, null);
			return;
		}
		if (!ed.c()) {
			callBack.callBack(-10801099,
					getStatusText(-10801099), null, null);
			return;
		}
		ed.b();
		final cy register = new cy(callBack, userName, pwd, ctx,
				attributes);
		register.execute();
	}

	public static void validateCodeBind(
			final CustomMobileLoginCallBack callBack, final String uuid,
			final String appendCode, final Context ctx) {
		// needUI is always false and bind is always true, so ed.a becomes 63 unless it is 15.
		validateCodeInternal(callBack, uuid, appendCode, ctx, false, true);
	}

	public static void validateCodeLogin(
			final CustomMobileLoginCallBack callBack, final String uuid,
			final String appendCode, final Context ctx, final boolean needUI) {
		// bind is false, so ed.a becomes 60 unless it is 15.
		validateCodeInternal(callBack, uuid, appendCode, ctx, needUI, false);
	}

}
