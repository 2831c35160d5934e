// Stand-in for the WOA sign-in service's internal class f: what a login request carries (account or
// guid or phone number, the password or code, the e-card answers, whether it is a code login).
package com.quararex.woa;

import android.content.Context;

public class f {
	final String name;
	final String secret;
	final String[] card;
	final boolean verifyCode;

	public f(String guid, String[] card, boolean rememberPwd, Context ctx, String attributes, boolean autoLogin) {
		this.name = guid;
		this.secret = null;
		this.card = card;
		this.verifyCode = false;
	}

	public f(String name, String secret, boolean rememberPwd, Context ctx, String attributes, boolean autoLogin) {
		this(name, secret, rememberPwd, ctx, attributes, autoLogin, false);
	}

	public f(String name, String secret, boolean rememberPwd, Context ctx, String attributes, boolean autoLogin,
			boolean verifyCode) {
		this.name = name;
		this.secret = secret;
		this.card = null;
		this.verifyCode = verifyCode;
	}

	// The last flag (an e-shield login in the service) changes nothing in the stand-in.
	public f(String name, String secret, boolean rememberPwd, Context ctx, String attributes, boolean autoLogin,
			boolean verifyCode, boolean eShield) {
		this(name, secret, rememberPwd, ctx, attributes, autoLogin, verifyCode);
	}
}
