package com.nornetia.gameplus.local;

import com.nornetia.gameplus.config.Config;

import java.io.File;

/**
 * 本地用户缓存 (a file under Config.FILE_LOCAL)
 *
 */
public class UserStorage {

	private static final File FILE_USER = new File(Config.FILE_LOCAL, "user");

	/**
	 * The stored user; the login dialog holds one as a field.
	 */
	public static class UserInfo {
	}

	/**
	 * Removes the stored user.
	 */
	public static void delete() {
		FILE_USER.delete();
	}

}
