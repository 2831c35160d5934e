/*
 * Logs the user out by wiping the locally stored account, the switch flag and the auto-login data
 * through clear. It then either exits GamePlus or returns to an activity the caller chooses.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.operation.CommonOperation;
import com.quararex.woa.android.OpenAPI;

/**
 * 退出登录辅助类
 */
public class GLSignoutHelper {

    /**
     * 退出登录，并退出GamePlus
     *
     * @param act 当前Activity
     */
    public static void signout(Activity act) {
        Log.d("GamePlus", "GLSignoutHelper.signout()");
        clear(act);
		CommonOperation.exitGamePlus(act);
    }

    /**
     * 退出登录 ,回退到指定的class
     *
     * @param act          当前Activity
     * @param backToClass 回退到指定的class
     */
    public static void signout(Activity act, Class<?> backToClass) {
        Log.d("GamePlus", "GLSignoutHelper.signout(,)");
        // A null target falls back to the full sign-out, which exits GamePlus.
        if (backToClass == null) {
            signout(act);
        } else {
            clear(act);
            Intent intent = new Intent(act, backToClass);
            // CLEAR_TOP finishes the activities above an existing instance of the target in the
            // task, so the user lands back on that instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(intent);
        }
    }
    
    /**
     * Works like the Class overload but takes a fully qualified class name. If the name cannot be
     * resolved, the user data has already been cleared and GamePlus is exited instead.
     */
    public static void unitySignout(Activity act, String backToClass) {
        if (backToClass == null) {
            signout(act);
        } else {
            clear(act);
            try {
	            Intent intent = new Intent(act, Class.forName(backToClass));
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            act.startActivity(intent);
            } catch(ClassNotFoundException e) {
            	e.printStackTrace();
            	CommonOperation.exitGamePlus(act);
            }
        }
    }

    private static void clear(Activity act) {
    	
        // 删除本地用户缓存
        UserStorage.delete();
        // 设置帐号切换标识
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(act).edit();
        sp.putBoolean("change_account", true);
        // commit writes synchronously, so the change_account flag is stored before the caller goes
        // on to exit or navigate.
        sp.commit();
        // 清除用户信息
        GamePlus.setLogin(false);
        GamePlus.setUserId(null);
        GamePlus.setUserSid(null);
        // 清除SNDA登录缓存信息
        OpenAPI.clearAutoLoginData(act);

    }
}
