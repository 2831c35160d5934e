/*
 * Holds static state and helpers for login screens: a non-cancellable progress dialog switched
 * through a handler, a toast that unwraps JSON replies, a failure report sent with device
 * identifiers, and the path taken once the server grants a session. onLoginSuccess stores the
 * session in GamePlus, schedules the cross-promotion config request, then fetches the profile to
 * hand a GLUser to the static callback, which can start the welcome banner. The nested handlers
 * chain as config loaded, ad web view built and loading, page finished, ad view attached. The
 * callback and the handlers are read when a login completes, and any that is null then has its
 * step skipped.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Login;
import com.nornetia.gameplus.model.Profile;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class GLLoginServiceBase {
    /**
     * SHOW_PROGRESS and REMOVE_PROGRESS are read by mHandler, and SHOW_WELCOME and HIDE_WELCOME by
     * MyWelcomeHandler; each handler ignores the other's codes.
     */
    public static final int SHOW_PROGRESS = 0;
    public static final int SHOW_WELCOME = 1;
    public static final int HIDE_WELCOME = 2;
    public static final int REMOVE_PROGRESS = 3;
    protected static ProgressDialog mProgressDialog = null;
    protected static final String TAG = "gameplus_woa ";
    /**
     * Appended to the failure report's account string when not null.
     */
    protected static String loginName;
    protected static String pwd;
    /* welcome back when login account */
    protected static View welecomeView = null;
    protected static View pushAdView = null;
    /**
     * Told the outcome of a login; when null, onLoginSuccess skips the profile fetch and only
     * removes the progress dialog.
     */
    protected static GLUserCB callback = null;
    /**
     * Cleared on every outcome of onLoginSuccess, including the auth failure and the profile
     * fetch's success or failure.
     */
    public static boolean processingFlag = false;

    /**
     * Both handlers are read when a login succeeds; a null one skips its step, so no
     * cross-promotion ad or no welcome banner follows.
     */
    protected static MyCrossPromotionConfigHandler crossPromotionConfigHandler = null;
    protected static MyWelcomeHandler welcomeHandler = null;
    /**
     * Set from the fetched profile and read by MyWelcomeHandler to fill the greeting; it stays
     * empty until a profile arrives.
     */
    private static String nickName = "";
    /**
     * The no-argument Handler binds to the looper of the thread that first initialises this class,
     * so the progress dialog is shown and dismissed on that thread whoever sends the message.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }
                    break;
                case REMOVE_PROGRESS:
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    break;

            }
        }
    };
    /**
     * create progress dialog
     */
    protected static void createProgressBar(Activity act) {
        // The old dialog is dismissed before the reference is replaced; otherwise it could stay on
        // screen with nothing left to dismiss it. The new dialog starts hidden until SHOW_PROGRESS
        // arrives. It cannot be cancelled, so every path must send REMOVE_PROGRESS.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(act);
        mProgressDialog.setMessage(act.getString(ResourceUtil.getStringId(act, "gl_login_waitting")));
        mProgressDialog.setCancelable(false);
        mProgressDialog.hide();
    }

    /**
     * Same as the one-argument version, but the message is a string resource id given directly
     * rather than looked up by name.
     */
    protected static void createProgressBar(Activity act, int waitString) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(act);
        mProgressDialog.setMessage(act.getString(waitString));
        mProgressDialog.setCancelable(false);
        mProgressDialog.hide();
    }

    /**
     * show message of login result
     */
    protected static void onShowMsg(Activity act, String message) {
        String msg = message;
        /* a JSON result carries its own message; otherwise show the text as it is */
        if (message.startsWith("{") && message.endsWith("}")) {
            Login login = JsonUtils.bindData(message, Login.class);
            msg = login.getMessage();
        }
        ToastUtil.showMessage(act, msg);
    }

    /**
     * send message to handler
     */
    protected static void sendMessage(int message) {
        // obtainMessage takes a pooled Message with only its what set; the handler runs it later
        // on its own thread, so callers never touch the dialog directly.
        mHandler.sendMessage(mHandler.obtainMessage(message));
    }

    /**
     * Same, but the message is queued to run time milliseconds from now.
     */
    protected static void sendMessageDelayed(int message, long time) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(message), time);
    }

    /**
     * report a failed login to the server
     */

    protected static void reportLoginFailed(Activity act, int code) {
        LogDebugger.println(TAG + "reportLoginFailed code=" + code);
        // The account string joins device id, SIM serial and Android ID with "|", then adds the
        // login name if known.
        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId, uid;
        // Prefixing "" turns a null value into the text "null", so with no SIM and no login name
        // the account reads "D|null|A" for device id D and Android ID A.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(act.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        uid = tmDevice + "|" + tmSerial + "|" + androidId;
        if (loginName != null) {
            uid += "|" + loginName;
        }
        // Three fields: account, a fixed type of "3", and the failure code as text in remark.
        ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(3);
        formparams.add(new BasicNameValuePair("account", uid));
        formparams.add(new BasicNameValuePair("type", "3"));
        formparams.add(new BasicNameValuePair("remark", code + ""));
        // Fire and forget: the reply only reaches the base GLRequest handling and nothing is
        // reported to the caller.
        GLRequestExecutor.doAsync(new GLRequest(RequestConstant.recordBusinessLog(), "post", formparams) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                super.onSuccess(map);
            }
        });
    }

    /**
     * when get the authorization from server, then login success
     */
    protected static void onLoginSuccess(Activity act, String sid, String uid, String loginName, String startGuide) {
        // A missing sid or uid (null, or the empty default a reply without it binds to) counts as
        // an auth failure. The flag is cleared, the message shown, the callback told and the
        // progress hidden, and no session state is set.
        if (StringUtils.isNull(sid) || StringUtils.isNull(uid)) {
            processingFlag = false;
            onShowMsg(act, act.getString(ResourceUtil.getStringId(act, "gl_woa_err_login_failure_auth")));
            if (callback != null) {
                callback.onFailure(act.getString(ResourceUtil.getStringId(act, "gl_woa_err_login_failure_auth")));
            }
            sendMessage(REMOVE_PROGRESS);
            return;
        }
        // The session is stored before the profile request, so GamePlus counts the user as logged
        // in, not a guest, even if that request later fails.
        GamePlus.setUserSid(sid);
        GamePlus.setUserId(uid);
        GamePlus.setLogin(true);
        GamePlus.setGuest(false);
        GamePlus.setWoaLoginName(loginName);
        PushService.saveUserInfo(act);
        LogDebugger.println(TAG + "CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler)");
        if (crossPromotionConfigHandler != null) {
            // The config request is deferred 800 ms on that handler's thread; with no handler it
            // is never requested, so no ad follows this login.
            crossPromotionConfigHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler);
                }
            } , 800);
        }

        if (callback != null) {

            // The profile is fetched only when a callback is waiting, since the GLUser it builds
            // goes only to the callback.
            GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getProfile(uid, false)) {
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    // Progress goes first, so the dialog is already closing when
                    // callback.onSuccess runs.
                    sendMessage(REMOVE_PROGRESS);
                    Profile profile = JsonUtils.bindData(map.get("data"), Profile.class);
                    GLUser user = GLUserInvoker.convert(profile);
                    callback.onSuccess(user);
                    processingFlag = false;
                    // The nickname reaches GamePlus only after callback.onSuccess returns, and the
                    // welcome banner reads the same value.
                    nickName = profile.getNickname();
                    GamePlus.setNickName(nickName);
                    // The banner needs both Assembly.supportShowWelcomeBack and a welcome handler;
                    // missing either, the login ends silently.
                    if (Assembly.supportShowWelcomeBack) {
                        if (welcomeHandler != null) {
                            welcomeHandler.sendMessage(welcomeHandler.obtainMessage(SHOW_WELCOME));
                        }
                    }
                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                    // Only the callback learns of this failure: no toast is shown, and the session
                    // values stored above stay in GamePlus.
                    callback.onFailure(act.getString(ResourceUtil.getStringId(act, "gl_woa_err_login_failure_auth")));
                    sendMessage(REMOVE_PROGRESS);
                    processingFlag = false;
                }
            });

        } else {
            // No callback: nothing to fetch, so the progress closes at once and neither nickname
            // nor welcome is set.
            sendMessage(REMOVE_PROGRESS);
            processingFlag = false;
        }
    }


    /**
     * On PAGE_FINISHED this handler attaches the ad view full screen, but only while still logged
     * in. The view then slides down from one view height above into place over 1000 ms.
     */
    protected static class MyCommonWebViewHandler extends Handler {
        private Activity ctx;

        public MyCommonWebViewHandler(Activity act) {
            ctx = act;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonWebView.PAGE_FINISHED:
                    if (pushAdView != null && GamePlus.isLogin()) {
                        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        ctx.addContentView(pushAdView, parameters);
                        //create animation
                        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        showAnimation.setDuration(1000);
                        pushAdView.setVisibility(View.GONE);
                        LogDebugger.println(TAG + "end to load push ad view");
                        pushAdView.startAnimation(showAnimation);
                        pushAdView.setVisibility(View.VISIBLE);

                    }
                    break;
            }
        }

    }

    /**
     * On MSG_CONFIG_LOADED this handler builds the ad view and starts loading its page. It does so
     * only when both the config and Assembly allow an ad after login. The view is attached later,
     * by the MyCommonWebViewHandler given to the web view.
     */
    protected static class MyCrossPromotionConfigHandler extends Handler {
        private Activity ctx;

        public MyCrossPromotionConfigHandler(Activity act) {
            ctx = act;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CrossPromotionConfig.MSG_CONFIG_LOADED:
                    if (CrossPromotionConfig.isShowAdAfterLogin() && GamePlus.isLogin()) {
                        if (Assembly.supportShowAdAfterLogin) {
                            LayoutInflater factory = LayoutInflater.from(ctx);
                            // A fresh view is inflated for each loaded config and replaces
                            // pushAdView, so the close button and a later PAGE_FINISHED act on the
                            // newest one.
                            pushAdView = factory.inflate(ResourceUtil.getLayoutId(ctx, "gl_push_ad"), null);
                            CommonWebView webview = (CommonWebView) pushAdView.findViewById(ResourceUtil.getId(ctx, "gl_webview"));
                            webview.setContext(ctx);
                            Button closeBtn = (Button) pushAdView.findViewById(ResourceUtil.getId(ctx, "gl_ad_button_close"));
                            closeBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Closing only hides the view; it stays attached to the
                                    // activity.
                                    pushAdView.setVisibility(View.GONE);
                                }
                            });
                            LogDebugger.println(TAG + "begin to load push ad view");
                            // The web view reports to a new MyCommonWebViewHandler on the same
                            // activity, which attaches pushAdView once the page finishes.
                            webview.setHandler(new MyCommonWebViewHandler(ctx));
                            webview.loadUrl(CrossPromotionConfig.getAdWebAddressAfterLogin());
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Plays the welcome-back banner: SHOW_WELCOME slides a fresh banner in from above and queues
     * HIDE_WELCOME, which slides it back out.
     */
    protected static class MyWelcomeHandler extends Handler {
        private Activity ctx;

        public MyWelcomeHandler(Activity act) {
            ctx = act;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_WELCOME:
                    LayoutInflater factory = LayoutInflater.from(ctx);
                    // Each SHOW_WELCOME inflates and attaches a new banner and rebinds
                    // welecomeView to it, so HIDE_WELCOME only animates the latest one.
                    welecomeView = factory.inflate(ResourceUtil.getLayoutId(ctx, "gl_woalogin_welcome"), null);
                    TextView textView = (TextView) welecomeView.findViewById(ResourceUtil.getId(ctx, "text_welcome"));
                    String welcome = "";
                    // Guests get a fixed text; others get the greeting format filled with
                    // nickName, which is still empty if no profile set it.
                    if (GamePlus.isGuest()) {
                        welcome = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_welcome_guest"));
                    } else {
                        welcome = ctx.getString(ResourceUtil.getStringId(ctx, "gl_login_welcome"));
                        welcome = String.format(welcome, nickName);
                    }
                    textView.setText(welcome);
                    // Full width and its own height, added over the activity's content.
                    LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ctx.addContentView(welecomeView, parameters);
                    //create animation
                    TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    showAnimation.setDuration(500);
                    welecomeView.setVisibility(View.GONE);
                    welecomeView.startAnimation(showAnimation);
                    welecomeView.setVisibility(View.VISIBLE);

                    // Sent 500 ms after the show starts, when its 500 ms slide-in has ended.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyWelcomeHandler.this.sendMessage(obtainMessage(HIDE_WELCOME));
                        }
                    }, 500);
                    break;
                case HIDE_WELCOME:

                    try {
                        // The handler's thread then waits 500 ms, so the banner rests fully shown
                        // from about 500 ms to 1000 ms and slides up between 1000 and 1500 ms.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //create animation
                    TranslateAnimation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f);
                    hideAnimation.setDuration(500);
                    // welecomeView is only null if no banner was ever inflated, in which case a
                    // stray HIDE_WELCOME does nothing.
                    if (welecomeView != null) {
                        welecomeView.startAnimation(hideAnimation);
                        welecomeView.setVisibility(View.GONE);
                    }
                    break;
            }
        }


    }
}
