/*
 * Adds a floating entry view to an activity that opens the discussion screen through
 * GggDiscussEntry. The position-based overloads build FrameLayout params and pass them to
 * addEntry(Activity, LayoutParams). That method attaches the view directly on the caller's thread,
 * so it has to be called on the UI thread. One static view is reused, so only one entry exists at
 * a time.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetia.gameplus.sdk.lite.api.discuss.GggDiscussEntry;
import com.nornetia.gameplus.util.ResourceUtil;

public class GLGamePlusEntryUI {

    /**
     * Inflated once with the first activity's context and reused for every later addEntry.
     */
    private static View view = null;
    /**
     * 默认边距
     */
    public static final int DEFAULT_MARGIN = 10;
    /**
     * 默认可以添加的位置
     */
    public static final int LEFT_UP = 1;
    public static final int RIGHT_UP = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;

    /**
     * 用声明好的LayoutParams放置返回入口
     *
     * @param parameters
     */
    public static void addEntry(final Activity act, ViewGroup.LayoutParams parameters) {
        if (view == null) {
            LayoutInflater factory = LayoutInflater.from(act);
            view = factory.inflate(ResourceUtil.getLayoutId(act, "gl_gameplus_entry"), null);
        }
        // Detaches the view from any earlier activity, since a view can have only one parent.
        removeEntry();
        // After removeEntry the parent is null, so the listener is replaced on each call and opens
        // the discussion screen for the latest act.
        if (view.getParent() == null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GggDiscussEntry.enter(act);
                }
            });
        }
        act.addContentView(view, parameters);
    }

    /**
     * Add an auto-back button icon to a Views layout,
     *
     * @param act you add the button to
     * @param position
     */
    public static void addEntry(final Activity act, int position) {
        addEntry(act, position, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);

    }

    /**
     * Hide back entry
     */
    public static void removeEntry() {
        // Does nothing when the view was never inflated or is not attached; the parent is assumed
        // to be a ViewGroup.
        if (view != null && view.getParent() != null) {
            ViewGroup v = (ViewGroup) view.getParent();
            v.removeView(view);
        }
    }

    public static void addEntry(final Activity act, int position, int leftMargin, int topMargin, int rightMargin,
            int bottomMargin) {
        FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        parameters.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // An unknown position leaves gravity unset, and the top positions set only horizontal
        // gravity.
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
        addEntry(act, parameters);
    }

    /**
     * 显示网络地址
     */
    public static void show(final Activity act) {
        // Does the same as tapping the entry view.
        GggDiscussEntry.enter(act);
    }
}
