package com.nornetia.gameplus.network.auth;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.util.MD5Util;

import java.security.SecureRandom;

/**
 * 生成请求认证信息
 *
 */
public class AuthCreator {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A fresh seed each call; skey = md5(seed + game secret key), lower-case hex.
	 */
	public static AuthProvider create() {
		String seed = Long.toHexString(RANDOM.nextLong());
		return new AuthProvider(seed, MD5Util.md5(seed + GamePlus.getSecretKey()));
	}

}
