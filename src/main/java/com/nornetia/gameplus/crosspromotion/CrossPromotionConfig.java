package com.nornetia.gameplus.crosspromotion;

import android.os.Handler;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.RequestConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交叉推广配置: 登录后/退出前的广告, 游戏内小广告的显示时长和间隔(秒)
 *
 */
public class CrossPromotionConfig {

	public static final int MSG_CONFIG_LOADED = 10001;

	private static final int DEFAULT_SHOWING_TIME = 5;

	private static final int DEFAULT_SHOWING_INTERVAL = 30;

	private static boolean showAdAfterLogin = false;

	private static String adWebAddressAfterLogin = null;

	private static boolean showAdBeforeExitGame = false;

	private static String adWebAddressBeforeExitGame = null;

	private static int adShowingTime = DEFAULT_SHOWING_TIME;

	private static int adShowingInterval = DEFAULT_SHOWING_INTERVAL;

	/**
	 * Fetches the config off the calling thread; once it is read, sends 10001 to the handler.
	 * A failed request leaves the config as it was and sends nothing.
	 */
	public static void requestCrossPromotionConfig(final Handler handler) {
		GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getCrossPromotionConfigUri()) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				String text = (String) map.get("data");
				if (text == null) {
					LogDebugger.exception("cross promotion config has no data.");
					return;
				}
				try {
					JSONObject data = new JSONObject(text);
					showAdAfterLogin = data.optBoolean("showAdAfterLogin", false);
					adWebAddressAfterLogin = data.optString("adWebAddressAfterLogin", null);
					showAdBeforeExitGame = data.optBoolean("showAdBeforeExitGame", false);
					adWebAddressBeforeExitGame = data.optString("adWebAddressBeforeExitGame", null);
					adShowingTime = data.optInt("adShowingTime", DEFAULT_SHOWING_TIME);
					adShowingInterval = data.optInt("adShowingInterval", DEFAULT_SHOWING_INTERVAL);
				} catch (JSONException e) {
					LogDebugger.exception(e.getMessage(), e);
					return;
				}
				handler.sendEmptyMessage(MSG_CONFIG_LOADED);
			}
		});
	}

	/**
	 * Back to no ads.
	 */
	public static void resetCrossPromotionConfig() {
		showAdAfterLogin = false;
		adWebAddressAfterLogin = null;
		showAdBeforeExitGame = false;
		adWebAddressBeforeExitGame = null;
		adShowingTime = DEFAULT_SHOWING_TIME;
		adShowingInterval = DEFAULT_SHOWING_INTERVAL;
	}

	public static boolean isShowAdAfterLogin() {
		return showAdAfterLogin;
	}

	public static String getAdWebAddressAfterLogin() {
		return adWebAddressAfterLogin;
	}

	public static boolean isShowAdBeforeExitGame() {
		return showAdBeforeExitGame;
	}

	public static String getAdWebAddressBeforeExitGame() {
		return adWebAddressBeforeExitGame;
	}

	public static int getAdShowingTime() {
		return adShowingTime;
	}

	public static int getAdShowingInterval() {
		return adShowingInterval;
	}

}
