/*
 * Turns raw device angles from an OrientationEventListener into one of four display directions and
 * posts each new direction to the given Handler as an empty message whose what is the direction.
 * onResume enables the listener and destory disables it. mRotation keeps the last direction sent,
 * so further readings in the same range post nothing.
 */
package com.britezo.ijkplayer.module;

import android.app.Activity;
import android.os.Handler;
import android.view.OrientationEventListener;

/**
 * 屏幕方向监听：把设备角度换算为显示方向（0 竖屏，1 横屏，2 倒置竖屏，3 反向横屏），
 * 变化时作为 handler 的消息 what 发送
 */
public class OrientationSensorUtils {

    private final Handler mHandler;

    private final OrientationEventListener mOrientationListener;

    /**
     * 上一次发送的方向，-1 为尚未发送
     */
    private int mRotation = -1;

    public OrientationSensorUtils(Activity activity, Handler handler) {
        mHandler = handler;
        mOrientationListener = new OrientationEventListener(activity) {
            @Override public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // 315°-45° 为 0，45°-135° 为 3，135°-225° 为 2，225°-315° 为 1
                int rotation = (4 - (orientation + 45) % 360 / 90) % 4;
                // Worked, for the rotation above: 90° gives (135 % 360) / 90 = 1 and (4 - 1) % 4 =
                // 3, while 350° gives 395 % 360 = 35, then 35 / 90 = 0, and 4 % 4 = 0.
                if (rotation != mRotation) {
                    mRotation = rotation;
                    mHandler.sendEmptyMessage(rotation);
                }
            }
        };
    }

    /**
     * 开启方向监听
     */
    public void onResume() {
        mOrientationListener.enable();
    }

    /**
     * 关闭方向监听
     */
    public void destory() {
        mOrientationListener.disable();
    }
}
