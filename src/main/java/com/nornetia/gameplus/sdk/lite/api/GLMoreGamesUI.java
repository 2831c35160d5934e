/*
 * Places a tappable "more games" entry over an activity's content and opens the more-games dialog
 * when it is tapped. addEntry, when Assembly.supportMoreGames allows, stores the activity and
 * layout params statically and posts to a main-looper handler. That handler inflates the entry
 * once, detaches it from any earlier parent and adds it to the current activity. The position
 * overload turns a corner constant and margins into FrameLayout params first.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.sdk.lite.api.ad.GLMoreGamesDialog;
import com.nornetia.gameplus.util.ResourceUtil;

public class GLMoreGamesUI {
    private static final int SHOW_MOREGAME = 0;
    public static final int LEFT_UP = 1;
    public static final int RIGHT_UP = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;

    private static final int DEFAULT_MARGIN = 10;


    static Activity activity;
    static ViewGroup.LayoutParams parameters;
    /**
     * One entry view shared by every activity; it is inflated with the activity stored when the
     * first SHOW_MOREGAME is handled.
     */
    static View view = null;

    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MOREGAME:
                    if (view == null) {
                        LayoutInflater factory = LayoutInflater.from(activity);
                        view = factory.inflate(ResourceUtil.getLayoutId(activity, "gl_moregame"), null);
                    }

                    // A view can have only one parent, so it is removed from the previous layout
                    // before being added again; otherwise addContentView would throw.
                    removeEntry();
                    if (view.getParent() == null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // activity is read at tap time, so the dialog opens on the last
                                // activity given to addEntry.
                                show(activity);
                            }
                        });
                    }


                    activity.addContentView(view, parameters);
                    break;
            }
        }
    };

    public static void addEntry(Activity act, ViewGroup.LayoutParams parameter) {
        if (Assembly.supportMoreGames) {
            activity = act;
            parameters = parameter;
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_MOREGAME));
        }
    }

    public static void addEntry(Activity act, int position) {
        // Uses a 10 pixel margin on every side.
        addEntry(act, position, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
    }

    public static void addEntry(Activity act, int position, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams parameter = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parameter.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // LEFT_UP and RIGHT_UP set only a horizontal gravity and rely on the frame's default top;
        // any other position leaves gravity unset, which FrameLayout treats as top-left.
        switch (position) {
            case LEFT_UP:
                parameter.gravity = Gravity.LEFT;
                break;
            case RIGHT_UP:
                parameter.gravity = Gravity.RIGHT;
                break;
            case LEFT_BOTTOM:
                parameter.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case RIGHT_BOTTOM:
                parameter.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        GLMoreGamesUI.addEntry(act, parameter);
    }

    public static void removeEntry() {
        // Does nothing if the entry was never inflated or is not attached.
        if (view != null) {

            ViewManager mViewManager = (ViewManager) view.getParent();
            if (mViewManager != null) {
                mViewManager.removeView(view);
            }
        }
    }

    /**
     * show dialog for more games
     */
    public static void show(Activity act) {
        // Every call builds and shows a new dialog for the more-games URI; no earlier one is
        // closed.
        String uri = RequestConstant.getMoreGamesUri();
        Dialog dialog = new GLMoreGamesDialog(act, ResourceUtil.getStyleId(act, "gl_dialog_share"), uri);
        dialog.show();
    }

}
