package com.nornetia.gameplus.util;

import android.content.Context;

import com.nornetia.gameplus.config.Config;

/**
 * 运行环境: 设备语言, 测试/正式服务器
 *
 */
public class EnvUtil {

	private static String language = null;

	/**
	 * Keeps the device language (e.g. "zh_CN") for the request headers.
	 */
	public static void initEnv(Context context) {
		language = context.getResources().getConfiguration().locale.toString();
	}

	public static String getLanguage() {
		return language;
	}

	public static void setEnvQA() {
		Config.DOMAIN = "http://qa.platform.example";
		Config.WEB_DOMAIN = "http://m.qa.platform.example";
	}

	public static void setEnvRelease() {
		Config.DOMAIN = "http://platform.example";
		Config.WEB_DOMAIN = "http://m.platform.example";
	}

}
