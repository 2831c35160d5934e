/*
 * Polls a push server once a minute and posts a system notification for a notice it returns.
 * actionStart sets a repeating alarm that restarts this service and starts it once right away.
 * Each start reads the user and game ids from preferences; if both are present it first resolves
 * the push domain into Config.PUSH_DOMAIN when that is unset, then asks for notices, and each
 * successful notice reply re-arms the alarm. onStart calls stopSelf before the asynchronous
 * replies arrive, and showNotification turns a game-type notice into a launch of that installed
 * app.
 */
package com.nornetia.gameplus.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.GamePushDomain;
import com.nornetia.gameplus.model.PushNotice;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class GamePushService extends Service
{
	public final static String TAG = "GamePushService ";
	public final static String PREF_USER_ID = "user_id";
	public final static String PREF_GAME_ID = "game_id";
	public final static int NOTICE_TYPE_URL = 0;
	public final static int NOTICE_TYPE_GAME = 1;
	public final static int NOTICE_TYPE_COMMUNITY = 2;

	/**
	 * One minute in milliseconds: 1000 × 60 = 60,000.
	 */
	private static final long SERVICE_INTERVAL = 1000 * 60L;
	private static AlarmManager alarmMgr;
	/**
	 * Static so the request callbacks can re-arm the same alarm; both stay null until actionStart
	 * runs, and until then onSuccess skips re-arming.
	 */
	private static PendingIntent pi;
	public static boolean hasStarted = false;
	public static long now;
	/**
	 * Seeded with the current time and used only to pick notification ids.
	 */
	private static final Random RANDOM = new Random(System.currentTimeMillis());
	private SharedPreferences mPrefs;
	private NotificationManager mNotifMan;

	protected static void actionStart(Context ctx)
	{
		Intent i = new Intent(ctx, GamePushService.class);
		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before this one is
		// created.
		pi = PendingIntent.getService(ctx, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// Schedule the service to run repeatedly, then start it right away.
		alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires one interval from now; RTC_WAKEUP wakes the device to deliver it.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SERVICE_INTERVAL, SERVICE_INTERVAL, pi);

		ctx.startService(i);
		hasStarted = true;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The file name ends with a space; whatever writes user_id and game_id must use the same
		// name.
		mPrefs = getSharedPreferences("PushService ", MODE_PRIVATE);
		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy()
	{
		LogDebugger.println(TAG + " Service destroyed");
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

		LogDebugger.println(TAG + " Service started with intent=" + intent);

		final String userId = mPrefs.getString(PREF_USER_ID, null);
		final String gameId = mPrefs.getString(PREF_GAME_ID, null);

		// Blank or missing ids skip all requests; the service still stops below.
		if (userId == null || userId.trim().equals(""))
		{
			LogDebugger.println(TAG + " User ID not found.");
		}
		else if (gameId == null || gameId.trim().equals(""))
		{
			LogDebugger.println("GamePushService Game ID not found.");
		}
		else
		{
			// Once Config.PUSH_DOMAIN is set, later runs skip the domain request and go straight
			// to requestNotices.
			if (Config.PUSH_DOMAIN == null)
			{
				GLRequestExecutor.doAsync(new GLRequest(RequestConstant
						.getGamePushDomain(gameId))
				{
					@Override
					protected void onSuccess(Map<?, ?> map)
					{
						super.onSuccess(map);
						if (map != null)
						{
							// data must be a String; an empty or missing url leaves PUSH_DOMAIN
							// unset, so the next run asks for the domain again.
							String dataStr = (String) map.get("data");
							if (!StringUtils.isNull(dataStr))
							{
								GamePushDomain domain = JsonUtils.bindData(map
										.get("data"), GamePushDomain.class);
								if (domain != null
										&& !StringUtils.isNull(domain.getUrl()))
								{
									Config.PUSH_DOMAIN = domain.getUrl();
									LogDebugger.println(TAG
											+ " Game Push Domain="
											+ Config.PUSH_DOMAIN);
									requestNotices(userId, gameId);
								}
							}
						}
					};
				});
			}
			else
			{
				requestNotices(userId, gameId);
			}
		}

		// Runs before the asynchronous requests answer, so their callbacks arrive after the
		// service has been told to stop.
		stopSelf();
	}

	private void requestNotices(String userId, String gameId)
	{
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The device id from TelephonyManager is sent along with the user and game ids.
		GLRequestExecutor.doAsync(new GLRequest(RequestConstant
				.getGamePushNotices(userId, tm.getDeviceId(), gameId))
		{
			@Override
			protected void onSuccess(Map<?, ?> map)
			{
				super.onSuccess(map);
				// Setting the repeating alarm again with the same PendingIntent replaces it,
				// moving the next run a full interval past this reply.
				if (alarmMgr != null && pi != null)
					alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System
							.currentTimeMillis()
							+ SERVICE_INTERVAL, SERVICE_INTERVAL, pi);
				if (map != null)
				{
					String dataStr = (String) map.get("data");
					if (!StringUtils.isNull(dataStr))
					{
						PushNotice notice = JsonUtils.bindData(map.get("data"),
								PushNotice.class);
						if (notice != null)
						{
							showNotification(notice);
						}
					}
				}
			};
		});
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void showNotification(PushNotice notice)
	{
		// type must be a numeric string; otherwise parseInt throws NumberFormatException out of
		// the callback.
		int type = Integer.parseInt(notice.getType());
		PendingIntent contentIntent = null;

		switch (type)
		{
		// Only game notices get a specific tap action; URL, community and any other type fall
		// through to the empty intent.
		case NOTICE_TYPE_GAME:
			// launch the game if its package is installed
			try
			{
				List<PackageInfo> packages = getPackageManager()
						.getInstalledPackages(0);

				for (PackageInfo packageInfo : packages)
				{
					// The first installed package whose trimmed name equals the notice's package
					// name builds the launch intent and ends the loop.
					if (packageInfo.packageName.trim().equals(
							notice.getPackageName()))
					{
						PackageManager packageManager = getPackageManager();
						Intent intent = packageManager
								.getLaunchIntentForPackage(notice
										.getPackageName().trim());
						// REORDER_TO_FRONT brings an existing activity of the game forward instead
						// of starting a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						contentIntent = PendingIntent.getActivity(this, 0,
								intent, 0);
						break;
					}
				}

			}
			catch (Exception e)
			{
				// Any failure here, such as a null launch intent for a package with no launcher
				// activity, leaves contentIntent null.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		Notification n = new Notification();

		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		n.defaults = Notification.DEFAULT_ALL;

		n.icon = ResourceUtil.getDrawableId(this, "gl_game_notice");
		n.when = System.currentTimeMillis();

		if (contentIntent == null)
		{
			// Gives the notification a tap target when no installed game was matched.
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		}

		n.tickerText = notice.getMessage();
		n.setLatestEventInfo(this, notice.getTitle(), notice.getMessage(),
				contentIntent);
		// A random id is drawn for each notice, so a new notice normally shows as its own entry
		// rather than replacing an earlier one.
		mNotifMan.notify(RANDOM.nextInt(), n);
	}
}
