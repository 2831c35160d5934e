package com.nornetia.gameplus.network;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器接口地址
 *
 */
public class RequestConstant {

	public static String logout() {
		return Config.DOMAIN + "/user.php?action=logout";
	}

	public static String gameActivateUri(String gameId, String imei, String channel) {
		return Config.DOMAIN + "/game.php?action=activate&gameid=" + enc(gameId) + "&imei=" + enc(imei) + "&channel=" + enc(channel);
	}

	public static String getMyProfile() {
		return Config.DOMAIN + "/user.php?action=myprofile";
	}

	public static String getProfileNumData(String uid) {
		return Config.DOMAIN + "/user.php?action=profilenum&uid=" + enc(uid);
	}

	public static String getGCoinData() {
		return Config.DOMAIN + "/user.php?action=gcoin";
	}

	public static String getValidateSeesionIdUri(String sid) {
		return Config.DOMAIN + "/user.php?action=validate&sid=" + enc(sid);
	}

	/** POST account, type, remark */
	public static String recordBusinessLog() {
		return Config.DOMAIN + "/log.php?action=business";
	}

	public static String getProfile(String uid, boolean detail) {
		return Config.DOMAIN + "/user.php?action=profile&uid=" + enc(uid) + "&detail=" + (detail ? "1" : "0");
	}

	public static String loginGuest(String imei, String mac) {
		return Config.DOMAIN + "/user.php?action=guest&imei=" + enc(imei) + "&mac=" + enc(mac);
	}

	public static String recordLoginLog(int failTimes, long time) {
		return Config.DOMAIN + "/log.php?action=login&failtimes=" + failTimes + "&time=" + time;
	}

	public static String loginPhone(String sessionId, String gameId) {
		return Config.DOMAIN + "/user.php?action=login&sessionid=" + enc(sessionId) + "&gameid=" + enc(gameId);
	}

	public static String getNoticesToMass(String uid, String deviceId, String gameId) {
		return Config.DOMAIN + "/push.php?action=mass&uid=" + enc(uid) + "&deviceid=" + enc(deviceId) + "&gameid=" + enc(gameId);
	}

	public static String getGamePushDomain(String gameId) {
		return Config.DOMAIN + "/push.php?action=domain&gameid=" + enc(gameId);
	}

	public static String getGamePushNotices(String uid, String deviceId, String gameId) {
		return Config.PUSH_DOMAIN + "/push.php?action=game&uid=" + enc(uid) + "&deviceid=" + enc(deviceId) + "&gameid=" + enc(gameId);
	}

	public static String getBagUri() {
		return Config.WEB_DOMAIN + "/bag.php";
	}

	public static String getMoreGamesUri() {
		return Config.WEB_DOMAIN + "/moregames.php";
	}

	public static String fetchPushAd() {
		return Config.DOMAIN + "/ad.php?action=push&gameid=" + enc(GamePlus.getGameId());
	}

	public static String getCrossPromotionConfigUri() {
		return Config.DOMAIN + "/ad.php?action=config&gameid=" + enc(GamePlus.getGameId());
	}

	// a null value is sent as an empty parameter
	private static String enc(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
