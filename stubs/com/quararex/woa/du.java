// Stand-in for the WOA sign-in service's internal class du: the service's store on the device
// (SharedPreferences, one per environment, see dt.d): accounts, the remembered session, the bound
// mobile number, pending verification codes and the device id.
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class du {
	// 最近读到的绑定手机号
	public static String a_3 = "";

	static SharedPreferences s(Context ctx) {
		return (ctx != null ? ctx : by.ctx).getSharedPreferences(dt.e, Context.MODE_PRIVATE);
	}

	// 为帐号建立会话并记住它（供自动登录），type: 1 帐号 2 手机 3 体验
	static String n(Context ctx, String user, int type) {
		final String sid = UUID.randomUUID().toString();
		final SharedPreferences.Editor ed = s(ctx).edit().putString("sid", sid)
				.putString("sid_user", user).putString("session_" + sid, user).putInt("login_type", type);
		if (type == 2) {
			ed.putString("mobile_sid", sid);
		}
		ed.commit();
		return sid;
	}

	// 会话所属的帐号，未知会话为 null（平台服务以此向登录服务核对会话）
	public static String sessionUser(String sid) {
		return s(null).getString("session_" + sid, null);
	}

	// 以手机号登录：号码所绑定的帐号（未绑定时号码本身即帐号），并记为本机绑定号码
	static String o(Context ctx, String mobile) {
		final String user = s(ctx).getString("bind_" + mobile, mobile);
		s(ctx).edit().putString("mobile", mobile).putString("bind_" + mobile, user).commit();
		return n(ctx, user, 2);
	}

	// 为手机号下发验证码，返回对应的 uuid
	static String u(Context ctx, String mobile) {
		final String uuid = UUID.randomUUID().toString();
		s(ctx).edit().putString("code_" + uuid, mobile).putString("mobile_uuid", uuid).commit();
		return uuid;
	}

	static String w(String pwd) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(pwd.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// SIM 卡运营商代码，无卡时为空
	public static String h(Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		final String op = tm == null ? null : tm.getSimOperator();
		return op == null ? "" : op;
	}

	public static String f(Context ctx) {
		return s(ctx).getString("device_id", "");
	}

	public static String g(Context ctx) {
		return s(ctx).getString("mobile_sid", "");
	}

	public static String D(Context ctx) {
		return s(ctx).getString("mobile_uuid", "");
	}

	public static String l(Context ctx) {
		a_3 = s(ctx).getString("mobile", "");
		return a_3;
	}

	public static void C(Context ctx) {
		s(ctx).edit().remove("mobile_uuid").commit();
	}

	public static void m(Context ctx) {
		s(ctx).edit().remove("bind_" + l(ctx)).remove("mobile").commit();
		a_3 = "";
	}

	public static void r(Context ctx) {
		s(ctx).edit().remove("mobile_sid").commit();
	}

	public static void i(Context ctx, String flag) {
		s(ctx).edit().putString("fast_callback", flag).commit();
	}

	public static boolean p(Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneCount() > 1;
	}
}
