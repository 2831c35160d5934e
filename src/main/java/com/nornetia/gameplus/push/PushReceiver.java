package com.nornetia.gameplus.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;

/**
 * Receives the launch broadcast PushService.sendBroadcast sends after login and starts the push
 * services that Assembly enables.
 */
public class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_LAUNCH = "com.nornetia.gameplus.intent.action.LAUNCH";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_LAUNCH.equals(intent.getAction())) {
			return;
		}
		LogDebugger.println("PushReceiver " + intent.getAction());
		if (Assembly.needPushNotification) {
			PushService.actionStart(context);
		}
		if (Assembly.supportGamePushFunction) {
			GamePushService.actionStart(context);
		}
	}

}
