/*
 * Runs a push-ad overlay as a state machine on the looper it is given, with every case reading and
 * writing static fields of GLPushUI. A show request inflates the web view, attaches it hidden to
 * the activity and starts a loop that fetches an ad every interval seconds. When the web view
 * reports a finished page, the view slides in, stays for showTime seconds, slides out and is then
 * hidden. A remove request detaches the view and stops the loop. GLPushUI.view is assigned here
 * only by the show case, so that case must run before messages 2, 3 or PAGE_FINISHED arrive.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.ResourceUtil;

class GLPushUIHandler extends Handler {

	GLPushUIHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		// hide the view once the hide animation has finished
		case 3:
			// This runs 1000 ms after the hide animation starts, which matches the animation
			// durations set in the show case, so the view disappears only after it has slid out.
			GLPushUI.view.setVisibility(View.GONE);
			break;

		// inflate the push view and schedule the first ad fetch
		case GLPushUI.SHOW_PUSH_VIEW:
			LayoutInflater factory = LayoutInflater.from(GLPushUI.activity);

			GLPushUI.view = factory.inflate(
					ResourceUtil.getLayoutId(GLPushUI.activity, "gl_push_view"),
					null);

			GLPushUI.pushWebView = (CommonWebView) GLPushUI.view
					.findViewById(ResourceUtil
							.getId(GLPushUI.activity, "gl_pushview"));

			GLPushUI.pushWebView.setHandler(GLPushUI.mHandler);
			GLPushUI.pushWebView.setBackgroundColor(Color.TRANSPARENT);
			GLPushUI.pushWebView.setContext(GLPushUI.activity);

			GLPushUI.myAnimation_Up_Translate_Down.setDuration(1000);
			GLPushUI.myAnimation_Up_Translate_Up.setDuration(1000);
			GLPushUI.myAnimation_Down_Translate_Down.setDuration(1000);
			GLPushUI.myAnimation_Down_Translate_Up.setDuration(1000);

			if (GLPushUI.view != null) {
				if (GLPushUI.view.getParent() != null) {
					ViewGroup viewProup = (ViewGroup) GLPushUI.view.getParent();
					viewProup.removeView(GLPushUI.view);
				}
			}

			// The layout params are built on the first show only and reused after that, so a later
			// change to advPosition does not move the view. Any value other than BOTTOM centres
			// the view horizontally at the top.
			if (GLPushUI.params == null) {
				GLPushUI.params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

				if (GLPushUI.advPosition == GLPushUI.BOTTOM) {
					GLPushUI.mPosition = GLPushUI.BOTTOM;
					GLPushUI.params.gravity = Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL;
				} else {
					GLPushUI.params.gravity = Gravity.CENTER_HORIZONTAL;
				}
			}

			GLPushUI.view.setVisibility(View.GONE);
			if (GLPushUI.view.getParent() == null)
				GLPushUI.activity.addContentView(GLPushUI.view, GLPushUI.params);

			GLPushUI.showTime = CrossPromotionConfig.getAdShowingTime();
			GLPushUI.interval = CrossPromotionConfig.getAdShowingInterval();

			// Drops any fetch message already queued on mHandler before a new one is scheduled, so
			// a repeated show request does not leave an earlier fetch waiting there.
			GLPushUI.mHandler.removeMessages(1);

			// For example, an interval of 30 schedules the first fetch 30000 ms after the show.
			GLPushUI.sendMessageDelay(1,
					GLPushUI.interval * 1000);
			break;

		// fetch an ad and reschedule the next fetch
		case 1:

			// The request runs asynchronously, and the loop reschedules itself whether or not the
			// fetch succeeds.
			GLRequestExecutor.doAsync(new GetAdRunnable(
					RequestConstant.fetchPushAd()));

			GLPushUI.sendMessageDelay(1,
					GLPushUI.interval * 1000);
			break;

		// start the hide animation
		case 2:
			if (GLPushUI.mPosition == GLPushUI.TOP) {
				GLPushUI.view.startAnimation(GLPushUI.myAnimation_Up_Translate_Up);
			} else {
				GLPushUI.view.startAnimation(GLPushUI.myAnimation_Down_Translate_Down);
			}
			GLPushUI.sendMessageDelay(3, 1000);
			break;

		// show the view and schedule its hiding
		case CommonWebView.PAGE_FINISHED:
			GLPushUI.view.setVisibility(View.VISIBLE);
			if (GLPushUI.mPosition == GLPushUI.TOP) {
				GLPushUI.view.startAnimation(GLPushUI.myAnimation_Up_Translate_Down);
			} else {
				GLPushUI.view.startAnimation(GLPushUI.myAnimation_Down_Translate_Up);
			}
			// The extra second covers the 1000 ms slide-in. With a showTime of 5, the hide starts
			// at 6000 ms, so the view is fully shown for 5 s.
			GLPushUI.sendMessageDelay(2, (GLPushUI.showTime+1)*1000);
			break;

		// remove the view and stop fetching
		case GLPushUI.REMOVE_PUSH_VIEW:
			 // Fetch messages are removed only when the view was attached to a parent; if it had
			 // none, the loop keeps running.
			 if (GLPushUI.view != null) { if
			 (GLPushUI.view.getParent() != null) { ViewGroup viewProup =
			 (ViewGroup) GLPushUI.view.getParent(); viewProup.removeView(
			 GLPushUI.view); GLPushUI.mHandler.removeMessages(1); } }
			 
			break;
		default:
			break;
		}
	}

}
