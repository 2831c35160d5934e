package com.nornetia.gameplus.network.auth;

/**
 * 请求认证信息: 随机种子及其签名
 *
 */
public class AuthProvider {

	private String seed;

	private String skey;

	public AuthProvider(String seed, String skey) {
		this.seed = seed;
		this.skey = skey;
	}

	public String getSeed() {
		return seed;
	}

	public String getSkey() {
		return skey;
	}

}
