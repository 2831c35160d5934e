/*
 * Opens recharge pages. The two rechargeInGgg overloads start PayActivity with a home-page URL
 * carrying the user's session id. The two in-game methods build a signed recharge URL and show it
 * in a PayWebDialog, which reports its dismissal through the given callback.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.sdk.lite.api.pay.PayActivity;
import com.nornetia.gameplus.sdk.lite.api.pay.PayWebDialog;
import com.nornetia.gameplus.util.MD5Util;
import com.nornetia.gameplus.util.ResourceUtil;

import java.net.URLEncoder;

public class GLChargeUI {

    /**
     * GGGPhone中充值
     */
    public static void rechargeInGgg(Activity activity) {
        String uri = Config.getHomeUri() + "?c=gggpay&sid=" + GamePlus.getUserSid();
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("uri", uri);
        activity.startActivity(intent);
    }

    /**
     * GGGPhone充值直接跳转到指定页面
     *
     * @param activity
     * @param settingID 充值类型
     */
    public static void rechargeInGgg(Activity activity, int settingID) {
        // The settingID is appended as gggtype, so the page opens at that recharge type.
        String uri = Config.getHomeUri() + "?c=gggpay&sid=" + GamePlus.getUserSid() + "&gggtype=" + settingID;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("uri", uri);
        activity.startActivity(intent);
    }

    /**
     * 买G币
     *
     * @param activity
     * @param ordersNGame
     */
    public static void rechargeGCoinInGame(Activity activity, String ordersNGame, String notifyUrl, float gameUnit, float gUnit,
            GLDialogDismissCB dismissCB) {
        Log.d("GamePlus", "GLChargeUI.rechargeGCoinInGame()");
        // The signature is the MD5 of game id + notify URL + order string + secret key,
        // lower-cased before hashing, with the hex result upper-cased.
        String signMsg= MD5Util.md5((GamePlus.getGameId()+notifyUrl+ordersNGame+GamePlus.getSecretKey()).toLowerCase()).toUpperCase();
        // Only the notify URL is URL-encoded here; the order string and sid are appended as they
        // are.
        String  uri = Config.getHomeUri() + "?c=newrechargegame&gameid=" + GamePlus.getGameId() + "&notifyurl=" + URLEncoder.encode(notifyUrl)
                + "&signmsg=" + signMsg + "&ordersngame=" + ordersNGame + "&sid=" + GamePlus.getUserSid();
        // Floats use Java's string form, so 10f appears as "10.0".
        uri += "&rate=" + gameUnit;
        uri += "&g=" + gUnit;

        Dialog rechargeDialog = new PayWebDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_agreement"), uri, dismissCB);
        rechargeDialog.show();
    }

    public static void rechargeRMBCoinInGame(Activity activity, String ordersNGame, String notifyUrl, float gameUnit, float ggUnit,
            GLDialogDismissCB dismissCB) {
        Log.d("GamePlus", "GLChargeUI.rechargeRMBCoinInGame()");
        // Same signature as rechargeGCoinInGame; this method also URL-encodes the sid.
        String signMsg= MD5Util.md5((GamePlus.getGameId()+notifyUrl+ordersNGame+GamePlus.getSecretKey()).toLowerCase()).toUpperCase();
        String uri = Config.getHomeUri() + "?c=newrechargegame&gameid=" + GamePlus.getGameId() + "&notifyurl=" + URLEncoder.encode(notifyUrl)
        + "&signmsg=" + signMsg + "&ordersngame=" + ordersNGame + "&sid=" + URLEncoder.encode(GamePlus.getUserSid());
        uri += "&rate=" + gameUnit;
        // Sends the amount as money instead of g; the rest of the URL matches rechargeGCoinInGame.
        uri += "&money=" + ggUnit;

        Dialog rechargeDialog = new PayWebDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_agreement"), uri, dismissCB);
        rechargeDialog.show();
    }
}
