package com.nornetia.gameplus.util;

/**
 * 字符串工具
 *
 */
public class StringUtils {

	/**
	 * null, empty or only whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null or empty.
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The last path segment of a URL, without query or fragment.
	 */
	public static String getFileName(String url) {
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Letters and digits only (and not empty).
	 */
	public static boolean IsNumberOrCharacter(String str) {
		return str.matches("[A-Za-z0-9]+");
	}

	/**
	 * Letters and digits only, the first character a letter.
	 */
	public static boolean IsNumberOrCharacterAndFC(String str) {
		return str.matches("[A-Za-z][A-Za-z0-9]*");
	}

}
