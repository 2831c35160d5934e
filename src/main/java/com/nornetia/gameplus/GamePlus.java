/*
 * Holds the SDK's process-wide session state in static fields and drives its setup and teardown.
 * registerGame stores the trimmed game id and key and the context, initializes the environment and
 * device-id helpers, runs a one-time activation request through the nested GLGameActivator, and
 * initializes OpenAPI; it has to run before exitGamePlus, which reads the stored context.
 * exitGamePlus may open an exit ad, sends an asynchronous logout, clears most session fields and
 * resets cross-promotion settings. User id, sid, login and guest flags, login name and nickname
 * are written through the public setters and read back through the getters.
 */
package com.nornetia.gameplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.util.EnvUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.ManifestUtil;
import com.quararex.woa.android.OpenAPI;

import java.util.Map;

/**
 * 游戏加SDK客户端入口类
 *
 */
public class GamePlus {

    /**
     * A compile-time constant copied from Version.VERSION, so code compiled against it keeps the
     * value it saw at build time.
     */
    public static final String VERSION = Version.VERSION;

    /**
     * Null until setUserId supplies it; exitGamePlus resets it to null at once.
     */
    private static String userId = null;

    /**
     * Unlike userId, cleared by exitGamePlus only inside the logout callback.
     */
    private static String userSid = null;

    /**
     * Set by registerGame from the trimmed argument and reset to null by exitGamePlus.
     */
    private static String gameId = null;

    private static String secretKey = null;

    private static String woaLoginName = null;

    private static String nickName = null;

    private static boolean login = false;
    
    private static boolean guest = false;

    /**
     * Kept from registerGame so exitGamePlus can open the exit ad; exitGamePlus does not clear it.
     */
    private static Context mContext = null;

    /**
     * 注册游戏信息
     * @param context  游戏Context信息
     * @param gameId  游戏ID
     * @param gameKey 游戏密钥
     */
    public static void registerGame(Context context, String gameId, String gameKey) {
        Log.d("GamePlus", "GamePlus.registerGame()");
        // Any null argument stops registration before any state is touched, so a failed call
        // leaves earlier values in place.
        if (context == null || gameId == null || gameKey == null) {
            throw new IllegalArgumentException("Game id or Game secret key is null.");
        }
        // Trimming means " 123 " is stored, and sent to activation, as "123".
        GamePlus.gameId = gameId.trim();
        GamePlus.secretKey = gameKey.trim();
        GamePlus.mContext = context;
        // Both helpers are initialized before activation, which reads the device id through
        // IMEIUtil.getImei.
        EnvUtil.initEnv(context);
        IMEIUtil.initImei(context);
        GLGameActivator.activate(context, GamePlus.gameId);
        // Without a woa_key_appid manifest meta-data entry, an app id is set explicitly before
        // OpenAPI.init below.
        if (ManifestUtil.getMetaData(context, "woa_key_appid") == null) {
            OpenAPI.setAppId("YOUR_WOA_APP_ID");
        }
        OpenAPI.init(context);
    }

    /**
     * 注销加SDK
     */
    public static void exitGamePlus() {
        Log.d("GamePlus", "GamePlus.exitGamePlus()");
        
        // The exit ad opens only when the cross-promotion config asks for it and the build
        // assembly allows it.
        if (CrossPromotionConfig.isShowAdBeforeExitGame() && Assembly.supportShowAdBeforeExitGame) {
            CommonOperation.openInBrowser(mContext, CrossPromotionConfig.getAdWebAddressBeforeExitGame());
        }
        
        // Logout is sent asynchronously. userSid is cleared only when the request completes,
        // whether it succeeds or fails, so it stays readable until then, and only if no later
        // login has replaced it. The fields below are cleared at once.
        final String exitSid = userSid;
        GLRequestExecutor.doAsync(new GLRequest(RequestConstant.logout()) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                if (TextUtils.equals(userSid, exitSid)) {
                    userSid = null;
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                if (TextUtils.equals(userSid, exitSid)) {
                    userSid = null;
                }
            }
        });
        
        // nickName, guest and mContext are not reset here and keep their values.
        userId = null;
        login = false;
        gameId = null;
        secretKey = null;
        woaLoginName = null;
        
        // Runs last so the exit-ad check at the top still sees the old settings.
        CrossPromotionConfig.resetCrossPromotionConfig();
    }

    /**
     * 返回用户ID
     * @return 用户ID
     */
    public static String getUserId() {
        return userId;
    }

    /**
     * 返回用户SID
     * @return 用户SID
     */
    public static String getUserSid(){
    	return userSid;
    }
    
    /**
     * 返回注册的GameID
     * @return 游戏ID
     */
    public static String getGameId() {
        return gameId;
    }

    /**
     * 返回注册的游戏密钥key
     * @return 游戏key
     */
    public static String getSecretKey() {
        return secretKey;
    }

    public static void setUserId(String uId) {
        userId = uId;
    }
    
    public static void setUserSid(String sId){
    	userSid = sId;
    }

    public static void setLogin(boolean isLogin) {
        login = isLogin;
    }

    public static boolean isLogin() {
        return login;
    }
    
    public static void setGuest(boolean isGuest) {
        guest = isGuest;
    }

    public static boolean isGuest() {
        return guest;
    }

    public static void setWoaLoginName(String name) {
        woaLoginName = name;
    }

    public static String getWoaLoginName() {
        return woaLoginName;
    }

    public static void setNickName(String name){
        nickName = name;
    }

    public static String getNickName(){
        return nickName;
    }

    /**
     * Delegates to ManifestUtil; registerGame's activation step calls ManifestUtil.initMarketCode
     * first.
     */
    public static String getMarketCode(){
        return ManifestUtil.getMarketCode();
    }
    
    /**
     * Sends the game-activation request until one succeeds: the "active" flag in the private
     * "gamelive" preferences is written only after a successful response, so later registrations
     * skip the request and a failed one is retried on the next registerGame.
     */
    private static class GLGameActivator {

        private static final int ACTIVATE_SUCCESS = 0;

        private static SharedPreferences preferences;

        private static SharedPreferences.Editor editor;

        /**
         * Bound to the main looper, so the preference write runs on the main thread whichever
         * thread delivered onSuccess.
         */
        private static Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACTIVATE_SUCCESS: {
                        editor.putBoolean("active", true);
                        editor.commit();
                        break;
                    }
                }
            }

        };

        public static void activate(Context act, String gameId) {
            ManifestUtil.initMarketCode(act);
            // Preferences and editor are created from the first context passed and reused
            // afterwards.
            if (preferences == null || editor == null) {
                preferences = act.getSharedPreferences("gamelive", Context.MODE_PRIVATE);
                editor = preferences.edit();
            }
            if (preferences.getBoolean("active", false)) {
                return;
            }
            String imei = IMEIUtil.getImei(act);
            String channel = ManifestUtil.getMarketCode(act);
            String uri = RequestConstant.gameActivateUri(gameId, imei, channel);
            GLRequestExecutor.doAsync(new GLRequest(uri) {
                @Override
                protected void onSuccess(Map<?, ?> data) {
                    mHandler.sendMessage(mHandler.obtainMessage(ACTIVATE_SUCCESS));
                }
            });
        }

    }
}
