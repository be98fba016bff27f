/*
 * Switches an Activity window into or out of full screen: hideActionBar hides the action bar and
 * sets FLAG_FULLSCREEN, and showActionBar undoes both.
 */
package com.britezo.ijkplayer.module;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class VideoPlayUtils {

    /**
     * 隐藏标题栏并全屏
     */
    public static void hideActionBar(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException; getActionBar is
        // null when the theme has no action bar.
        Activity activity = (Activity) context;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 显示标题栏并退出全屏
     */
    public static void showActionBar(Context context) {
        Activity activity = (Activity) context;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
