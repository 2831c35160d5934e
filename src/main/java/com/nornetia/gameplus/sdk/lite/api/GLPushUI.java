package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.framework.CommonWebView;

/**
 * Push ads in game: a small web view at the top (4) or the bottom (5) of the activity that shows
 * a fetched ad every interval. GLPushUIHandler does the view work on the main looper.
 */
public class GLPushUI {

	public static final int TOP = 4;
	public static final int BOTTOM = 5;

	static final int SHOW_PUSH_VIEW = 4;
	static final int REMOVE_PUSH_VIEW = 5;

	static Activity activity;
	static View view = null;
	static CommonWebView pushWebView;
	static FrameLayout.LayoutParams params;
	static int advPosition = TOP;
	static int mPosition = TOP;
	// seconds
	static int showTime;
	static int interval;

	static Handler mHandler = new GLPushUIHandler(Looper.getMainLooper());

	// top position: slides down from above to show, back up to hide
	static TranslateAnimation myAnimation_Up_Translate_Down = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	static TranslateAnimation myAnimation_Up_Translate_Up = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
	// bottom position: slides up from below to show, back down to hide
	static TranslateAnimation myAnimation_Down_Translate_Up = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	static TranslateAnimation myAnimation_Down_Translate_Down = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

	/**
	 * 在游戏中显示推送广告
	 *
	 * @param act the activity the ad view is added to
	 * @param position TOP (4) or BOTTOM (5)
	 */
	public static void addEntry(Activity act, int position) {
		if (Assembly.supportShowPushAdInGame) {
			activity = act;
			advPosition = position;
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_PUSH_VIEW));
		}
	}

	/**
	 * 移除推送广告
	 */
	public static void removeEntry() {
		mHandler.sendMessage(mHandler.obtainMessage(REMOVE_PUSH_VIEW));
	}

	static void sendMessageDelay(int what, long ms) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), ms);
	}

}
