/*
 * Static switches for the SDK's optional features and its logging mode. showDebugLog is computed
 * once from releaseCode when the class initializes, so assigning releaseCode later does not change
 * showDebugLog.
 */
package com.nornetia.gameplus.config;

/**
 * 
 * SDK代码的可配置切换类
 * 
 */
public class Assembly {

	/* Release mode switch */
	public static boolean releaseCode = false;

	/**
	 * Indication of logging mode
	 */
	public static boolean showDebugLog = !releaseCode;

	/**
	 * 是否需要自动登录
	 */
	public static boolean needAutoLogin = true;

	/**
	 * 是否需要推送通知
	 */
	public static boolean needPushNotification = true;

	/**
	 * 是否支持更多游戏
	 */
	public static boolean supportMoreGames = true;

	/**
	 * 是否显示登录后的欢迎条
	 */
	public static boolean supportShowWelcomeBack = true;

	/**
	 * 是否支持登录后显示广告条
	 */
	public static boolean supportShowAdAfterLogin = true;

	/**
	 * 是否支持在退出游戏前显示广告条
	 */
	public static boolean supportShowAdBeforeExitGame = true;

	/**
	 * 是否支持游戏运行中弹出小广告
	 */
	public static boolean supportShowPushAdInGame = true;

	/**
	 * Unlike the feature switches above, this one starts off (false).
	 */
	public static boolean supportGamePushFunction = false;

}
