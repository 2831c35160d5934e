/*
 * Stand-in for the 91 platform SDK's NdCommplatform: a platform already signed in with a uin and a
 * session id it makes itself.
 */
package com.nd.commplatform;

import java.util.Random;
import java.util.UUID;

public class NdCommplatform {

	private static NdCommplatform instance;

	private final String loginUin = String.valueOf(100000000L + new Random().nextInt(900000000));
	private final String sessionId = UUID.randomUUID().toString().replace("-", "");

	public static synchronized NdCommplatform getInstance() {
		if (instance == null) {
			instance = new NdCommplatform();
		}
		return instance;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLoginUin() {
		return loginUin;
	}
}
