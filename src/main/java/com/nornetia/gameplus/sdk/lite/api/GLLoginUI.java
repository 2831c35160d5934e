/*
 * Opens the login dialog on the main thread. Each show overload stores the activity and any
 * callbacks in static fields and posts a message code. The main-looper handler closes the previous
 * dialog, builds a WoaLoginDialog with the callbacks that code calls for, in a style chosen by
 * OEM.TYPE, clears WoaLoginDialog.hasShowDialog and shows it. dismiss and isShowing act only while
 * that flag is true.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nornetia.gameplus.OEM;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.sdk.lite.api.login.WoaLoginDialog;
import com.nornetia.gameplus.util.ResourceUtil;

public class GLLoginUI {
    private static Activity activity;
    private static Dialog dialog;
    private static GLUserCB cb;
    private static GLDialogDismissCB cancel;
    private static final int SHOW_LOGIN = 0;
    private static final int SHOW_LOGIN_CALLBACK = 1;
    private static final int SHOW_LOGIN_CALLBACK_CANCEL = 2;
    /**
     * Bound to the main looper, so show may be called from any thread while the dialog itself is
     * built and shown on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // An earlier dialog still on screen is closed before its reference is replaced.
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case SHOW_LOGIN:
                    // OEM type "ggg" gets the login dialog style; every other type gets the share
                    // style.
                    if (OEM.TYPE.equals("ggg")) {
                        dialog = new WoaLoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_login"));
                    } else {
                        dialog = new WoaLoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_share"));
                    }
                    // The flag is reset for each new dialog, so dismiss and isShowing ignore it
                    // until the flag turns true again.
                    WoaLoginDialog.hasShowDialog = false;
                    dialog.show();
                    break;
                case SHOW_LOGIN_CALLBACK:
                    if (OEM.TYPE.equals("ggg")) {
                        dialog = new WoaLoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_login"), cb);
                    } else {
                        dialog = new WoaLoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_share"), cb);
                    }
                    WoaLoginDialog.hasShowDialog = false;
                    dialog.show();
                    break;
                case SHOW_LOGIN_CALLBACK_CANCEL:
                    if (OEM.TYPE.equals("ggg")) {
                        dialog = new WoaLoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_login"), cb, cancel);
                    } else {
                        dialog = new WoaLoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_share"), cb, cancel);
                    }
                    WoaLoginDialog.hasShowDialog = false;
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * show login dialog
     */
    public static void show(Activity act) {
        Log.d("GamePlus", "GLLoginUI.show()");
        // Fields are read only when the message is handled, so calls close together overwrite each
        // other: show(a) then show(b, cb) before the queue runs opens two dialogs, both on b, and
        // the first is dismissed by the second.
        activity = act;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOGIN));
    }

    /**
     * show login dialog
     */
    public static void show(Activity act, GLUserCB callback) {
        Log.d("GamePlus", "GLLoginUI.show(,)");
        activity = act;
        cb = callback;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOGIN_CALLBACK));

    }

    /**
     * show login dialog
     */
    public static void show(Activity act, GLUserCB userCallback, GLDialogDismissCB closeCallback) {
        Log.d("GamePlus", "GLLoginUI.show(,,)");
        activity = act;
        cb = userCallback;
        cancel = closeCallback;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOGIN_CALLBACK_CANCEL));
    }

    public static void dismiss() {
        // Does nothing unless the flag is true; clearing dialog keeps the handler from dismissing
        // the same dialog again.
        if (dialog != null && WoaLoginDialog.hasShowDialog) {
            dialog.dismiss();
            WoaLoginDialog.hasShowDialog = false;
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return dialog != null && WoaLoginDialog.hasShowDialog && dialog.isShowing();
    }

}
