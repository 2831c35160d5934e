/*
 * Periodically fetches push notices from the server and posts each one as a system notification.
 * actionStart sets a repeating wake-up alarm that restarts this service every minute and starts it
 * once. onStart reads the user and game ids that saveUserInfo stored in the same preferences file.
 * When a next-fetch timestamp kept in a file on external storage is due, onStart sends an async
 * request. The request's callback stores the new timestamp, reschedules the alarm by the server's
 * interval and hands each notice to showNotification, which picks the tap action from the notice
 * type.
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
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.OEM;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.PushNotice;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PushService extends Service {
	public static final String TAG = "PushService ";
	/**
	 * Set only by actionStart, and never cleared here.
	 */
	public static boolean hasStarted = false;
	public final static String PREF_USER_ID = "user_id";
	public final static String PREF_GAME_ID = "game_id";
	public static final int NOTICE_TYPE_URL = 0;
	public static final int NOTICE_TYPE_GAME = 1;
	public static final int NOTICE_TYPE_COMMUNITY = 2;
	/**
	 * Time-seeded generator used for notification ids and for download PendingIntent request
	 * codes, so separate notices don't replace one another.
	 */
	private static final Random RANDOM = new Random(System.currentTimeMillis());
	/**
	 * Static, so the one-time switch in onStart from the one-minute alarm to the hourly alarm
	 * happens once per process.
	 */
	private static boolean isPush = false;
	/**
	 * Start time of the latest onStart; the async callback reads it to compute the next fetch, so
	 * a later onStart overwrites the base it uses.
	 */
	public static long now;
	private static final long SERVICE_INTERVAL = 1 * 60 * 1000;
	/**
	 * Set only by actionStart; in a process where it never ran, both stay null and every alarm
	 * reschedule below is skipped.
	 */
	private static AlarmManager alarmMgr;
	private static PendingIntent pi;

	protected static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this service, so repeated
		// calls leave a single alarm target.
		pi = PendingIntent.getService(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
		// The first firing is one minute from now, then every minute, waking the device if needed.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SERVICE_INTERVAL, SERVICE_INTERVAL,
				pi);
		ctx.startService(i);
		hasStarted = true;

	}

	/**
	 * Sends an implicit broadcast with the PushReceiver launch action and no extras.
	 */
	public static void sendBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction(PushReceiver.ACTION_LAUNCH);
		context.sendBroadcast(intent);
	}

	public static void saveUserInfo(Context context) {
		// Uses the same preferences name (TAG) that onCreate opens, which is how onStart later
		// finds these ids; commit writes synchronously.
		SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_USER_ID, GamePlus.getUserId());
		editor.putString(PREF_GAME_ID, GamePlus.getGameId());
		editor.commit();
	}

	private SharedPreferences mPrefs;
	private NotificationManager mNotifMan;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding returns null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		LogDebugger.println(TAG + " Service destroyed");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Captured before the request so the next fetch time counts from the start of this run,
		// not from when the response arrives.
		now = System.currentTimeMillis();
		LogDebugger.println(TAG + " Service started with intent=" + intent);
		String userId = mPrefs.getString(PREF_USER_ID, null);
		String gameId = mPrefs.getString(PREF_GAME_ID, null);
		if (!isPush) {
			if (null != alarmMgr && null != pi) {
				// First run only: moves to an hourly schedule whose first firing is 58 minutes
				// from now (60 minutes minus 2).
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1 * 60 * 60 * 1000
						- 2 * 60 * 1000, 1 * 60 * 60 * 1000, pi);
				isPush = true;
			}
		}
		// A missing or blank id only logs and then falls through to stopSelf.
		if (userId == null || userId.trim().equals("")) {
			LogDebugger.println(TAG + " User ID not found.");
		} else if (gameId == null || gameId.trim().equals("")) {
			LogDebugger.println(TAG + "Game ID not found.");

		} else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// no external storage: leave without stopping the service
			return;
		} else {
			boolean getPushNow = false;
			// The file holds the next fetch time as decimal milliseconds; an unmounted card or a
			// missing file yields null, which forces a fetch.
			String nextPushTimeStr = readStringFromFile(Config.FILE_PUSH_TIME);
			if (nextPushTimeStr == null || nextPushTimeStr.trim().equals("")) {
				getPushNow = true;
			} else {
				long nextPushTime = Long.parseLong(nextPushTimeStr);
				// For example, a stored 1000000 with now at 1000001 means the time has passed, so
				// the fetch runs.
				if (nextPushTime <= now) {
					getPushNow = true;
				} else {
					LogDebugger.println(TAG
							+ (nextPushTime - now) / 1000 + " seconds left to get push notice");
				}
			}

			LogDebugger.println(TAG + "get push notices now = " + getPushNow);
			if (getPushNow) {
				TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

				// The request carries the user id, the TelephonyManager device id and the game id.
				GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getNoticesToMass(userId, tm.getDeviceId(),
						gameId)) {
					@Override
					protected void onSuccess(Map<?, ?> response) {
						super.onSuccess(response);
						// The "data" field is a JSON string with "interval" in seconds and a
						// "notices" array; if parsing fails, the callback returns without updating
						// the schedule or showing anything.
						String data = (String) response.get("data");
						String intervalStr;
						String dataStr;
						try {
							JSONObject json = new JSONObject(data);
							intervalStr = json.getString("interval");
							dataStr = json.getString("notices");
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						long pushInterval = -1;
						LogDebugger.println(TAG + "server set interval:" + intervalStr);
						if (null != intervalStr && !intervalStr.equals("")) {
							// Seconds become milliseconds, so "1800" gives 1,800,000.
							pushInterval = Integer.parseInt(intervalStr) * 1000;
						}
						// A missing, zero or negative interval falls back to one hour.
						if (pushInterval <= 0) {
							pushInterval = 1 * 60 * 60 * 1000;
						}
						LogDebugger.println(TAG + "set push interval " + pushInterval / 1000);
						// Five seconds early, so the next alarm finds the time already passed.
						// With an interval of 3600 s, nextPushTime is now+3,595,000 and the alarm
						// below first fires at now+3,715,000.
						long nextPushTime = now + pushInterval - (5 * 1000);
						writeStringToFile(Config.FILE_PUSH_TIME, "" + nextPushTime);
						if (null != alarmMgr && null != pi) {
							alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, 2 * 60 * 1000 + nextPushTime,
									pushInterval, pi);
						}
						List<PushNotice> noticeList = JsonUtils.bindDataList(dataStr, PushNotice.class);
						if (null != noticeList && noticeList.size() > 0) {
							LogDebugger.println(TAG + " notice size:" + noticeList.size());
							for (PushNotice notice : noticeList) {
								showNotification(notice);
							}
						} else {
							LogDebugger.println(TAG + "no notice");
						}
					}
				});
			}
		}

		// Runs after every branch except the unmounted-storage return; the repeating alarm starts
		// the service again.
		stopSelf();
	}

	/**
	 * Builds a tap action from the notice's integer type, then posts one notification. Types
	 * outside the three constants leave pi null, so the blank fallback intent is used.
	 */
	private void showNotification(PushNotice notice) {
		PendingIntent pi = null;
		boolean hasInstalled = false;

		switch (Integer.parseInt(notice.getType())) {
		case NOTICE_TYPE_URL:
			// Only targets starting with http:, https:, tel: or geo: get a VIEW intent; any other
			// target falls to the fallback.
			if (notice.getTarget() != null && notice.getTarget().length() > 0
					&& (notice.getTarget().startsWith("http:") || notice.getTarget().startsWith("https:")
							|| notice.getTarget().startsWith("tel:") || notice.getTarget().startsWith("geo:"))) {
				pi = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getTarget())), 0);
			}
			break;
		case NOTICE_TYPE_GAME:
			// Launches the installed app when its versionCode is at least the notice's; otherwise
			// the tap starts ApkDownloadService with the package details.
			try {
				List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
				for (PackageInfo packageInfo : packages) {
					if (packageInfo.packageName.trim().equals(notice.getPackageName())) {
						if (packageInfo.versionCode >= Integer.parseInt(notice.getVersionCode())) {
							hasInstalled = true;
							PackageManager packageManager = getPackageManager();
							Intent intent = packageManager.getLaunchIntentForPackage(notice.getPackageName().trim());
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							pi = PendingIntent.getActivity(this, 0, intent, 0);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!hasInstalled) {
				Intent intent = new Intent(this, ApkDownloadService.class);
				intent.putExtra("package", notice.getPackageName());
				intent.putExtra("version_code", notice.getVersionCode());
				intent.putExtra("version_name", notice.getVersionName());
				intent.putExtra("game_name", notice.getGameName());
				intent.putExtra("target", notice.getTarget());
				// A random request code keeps each download PendingIntent distinct, so one
				// notice's extras don't overwrite another's.
				pi = PendingIntent.getService(this, RANDOM.nextInt(), intent, 0);
			}
			break;
		case NOTICE_TYPE_COMMUNITY:

			if (notice.getCallback() != null && !notice.getCallback().equals("")) {
				// A non-empty callback is saved to the push-intent file before the launch or
				// download action is chosen.
				writeStringToFile(Config.FILE_PUSH_INTENT, "" + notice.getCallback());
			}

			try {
				List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
				for (PackageInfo packageInfo : packages) {
					// Same check as the game case, but it trims both package names and the version
					// string.
					if (packageInfo.packageName.trim().equals(notice.getPackageName().trim())) {
						if (packageInfo.versionCode >= Integer.parseInt(notice.getVersionCode().trim())) {
							hasInstalled = true;
							PackageManager packageManager = getPackageManager();
							Intent intent = packageManager.getLaunchIntentForPackage(notice.getPackageName().trim());
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							pi = PendingIntent.getActivity(this, 0, intent, 0);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!hasInstalled) {
				Intent intent = new Intent(this, ApkDownloadService.class);
				intent.putExtra("package", notice.getPackageName());
				intent.putExtra("version_code", notice.getVersionCode());
				intent.putExtra("version_name", notice.getVersionName());
				intent.putExtra("game_name", notice.getGameName());
				intent.putExtra("target", notice.getTarget());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pi = PendingIntent.getService(this, RANDOM.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			break;
		}
		Notification notification = new Notification();
		// Auto-cancel clears the notification once it is tapped.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_ALL;
		// The icon drawable is chosen by OEM.TYPE.
		if (OEM.TYPE.equals("ggg")) {
			notification.icon = ResourceUtil.getDrawableId(this, "gl_message_ggg");
		} else {
			notification.icon = ResourceUtil.getDrawableId(this, "gl_message_snda");
		}
		notification.when = System.currentTimeMillis();
		if (pi == null) {
			// An empty Intent gives setLatestEventInfo a content intent when no branch produced
			// one.
			pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
		}
		notification.tickerText = notice.getMessage();
		notification.setLatestEventInfo(this, notice.getTitle(), notice.getMessage(), pi);
		// A random id keeps several notices from one response from replacing each other.
		mNotifMan.notify(RANDOM.nextInt(), notification);
	}

	/**
	 * Returns the whole file decoded with the default charset. Returns null when storage is
	 * unmounted, the file is absent or the read throws.
	 */
	public static String readStringFromFile(File file) {
		String result = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && file.exists()) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				FileInputStream fis = new FileInputStream(file);
				byte[] data = new byte[1024];
				int len;
				while ((len = fis.read(data)) != -1) {
					baos.write(data, 0, len);
				}
				baos.close();
				fis.close();
				result = baos.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static void writeStringToFile(File file, String data) {
		// Deletes any existing file even when storage turns out to be unmounted and nothing is
		// written.
		if (file.exists()) {
			file.delete();
		}
		// Creates the Config.FILE_PUSH directory first, so the write below has a parent folder.
		File floder = Config.FILE_PUSH;
		if (!floder.exists()) {
			floder.mkdirs();
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// Overwrites with the string's default-charset bytes; any failure is printed and
				// swallowed.
				FileOutputStream fos = new FileOutputStream(file, false);
				fos.write(data.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
