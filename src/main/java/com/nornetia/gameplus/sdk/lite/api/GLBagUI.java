/*
 * Places a floating "more games" entry on an activity and opens a dialog for the bag address when
 * it is tapped. Every addEntry overload leads to addEntry(Activity, LayoutParams). That method
 * stores the activity and params in static fields and posts a message to a main-looper handler, so
 * callers on any thread are served. The handler inflates the view once, detaches it from any
 * earlier parent and adds it to the stored activity. Because the view, activity and params are
 * shared static state, only one entry exists at a time and the latest call wins.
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
import com.nornetia.gameplus.sdk.lite.api.ad.GLBagDialog;
import com.nornetia.gameplus.util.ResourceUtil;

/**
 * More Games Entry
 */
public class GLBagUI {

    /**
     * 返回的编号
     */
    static final private int SHOW_BAG = 0;
    /**
     * 默认边距
     */
    private static final int DEFAULT_MARGIN = 10;
    /**
     * 默认可以添加的位置
     */
    public static final int LEFT_UP = 1;
    public static final int RIGHT_UP = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;

    // 存放view以备switch hide
    static View view = null;
    // Activity
    static Activity activity;
    // LayoutParams
    static ViewGroup.LayoutParams parameters;

    /**
     * Bound to the main looper so inflating and attaching views run on the UI thread whatever
     * thread called addEntry.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_BAG:
                    if (view == null) {
                        LayoutInflater factory = LayoutInflater.from(activity);
                        view = factory.inflate(ResourceUtil.getLayoutId(activity, "gl_bag"), null);
                    }
                    // A view can have only one parent, so it is detached before being added to the
                    // current activity.
                    removeEntry();
                    // After removeEntry the parent is null here, so the listener is set on every
                    // show; on a click it reads the static activity field, which is the latest one
                    // stored.
                    if (view.getParent() == null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                show(activity);
                            }
                        });
                    }
                    activity.addContentView(view, parameters);
                    break;
            }
        }
    };

    /**
     * 用声明好的LayoutParams放置返回入口
     *
     * @param parameters
     */
    public static void addEntry(Activity activity, ViewGroup.LayoutParams parameters) {
        // When Assembly.supportMoreGames is false, nothing is stored or shown.
        if (Assembly.supportMoreGames) {
            GLBagUI.activity = activity;
            GLBagUI.parameters = parameters;
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_BAG));
        }
    }

    /**
     * Add an auto-back button icon to a Views layout,
     *
     * @param activity you add the button to
     * @param position
     */
    public static void addEntry(Activity activity, int position) {
        // Uses a margin of 10 pixels on every side.
        addEntry(activity, position, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);

    }

    public static void addEntry(Activity activity, int position, int leftMargin, int topMargin, int rightMargin,
                                int bottomMargin) {
        FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        parameters.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // An unknown position leaves gravity unset; the two top positions set only horizontal
        // gravity and rely on the default top placement.
        switch (position) {
            case LEFT_UP:
                parameters.gravity = Gravity.LEFT;
                break;
            case RIGHT_UP:
                parameters.gravity = Gravity.RIGHT;
                break;
            case LEFT_BOTTOM:
                parameters.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case RIGHT_BOTTOM:
                parameters.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }
        addEntry(activity, parameters);
    }

    /**
     * Hide back entry
     */
    public static void removeEntry() {
        if (view != null) {
            // The parent is cast to ViewManager so the view can be removed from whatever container
            // holds it.
            ViewManager mViewManager = (ViewManager) view.getParent();
            if (mViewManager != null) {
                mViewManager.removeView(view);
            }
        }
    }

    /**
     * 显示网络地址
     */
    public static void show(Activity activity) {
        // Builds a new dialog for the bag address on every call.
        String uri = RequestConstant.getBagUri();

        Dialog ggDialog = new GLBagDialog(activity, ResourceUtil.getStyleId(activity,
            "gl_dialog_bag"), uri);
        ggDialog.show();
    }
}
