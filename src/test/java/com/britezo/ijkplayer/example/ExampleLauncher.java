/*
 * Robolectric run of ExampleActivity. It registers fake media of 754000 ms with a 500 ms
 * preparation delay for both URLs, starts the activity and lets 3 s of main-looper time pass. It
 * then taps the player view and prints its title, quality label, time labels, playing state and
 * bottom-bar visibility before tearing the activity down.
 */
package com.britezo.ijkplayer.example;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.britezo.ijkplayer.R;
import com.britezo.ijkplayer.module.IjkPlayerService;
import com.britezo.videoplayer.widget.BDCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the example under Robolectric: {@code mvn test -Dtest=ExampleLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test public void run() {
        // Registered before the activity is built, since ShadowMediaPlayer looks media up by its
        // data source; 754000 ms is 12 min 34 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ExampleActivity.HD_URL), new ShadowMediaPlayer.MediaInfo(754000, 500));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ExampleActivity.SD_URL), new ShadowMediaPlayer.MediaInfo(754000, 500));
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        View player = IjkPlayerService.obtain().getVideoView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("title:   " + text(player, R.id.app_video_title));
        System.out.println("quality: " + text(player, R.id.app_video_qingxidu));
        System.out.println("time:    " + text(player, R.id.app_video_currentTime_left) + " / " + text(player, R.id.app_video_endTime_left));
        System.out.println("state:   " + (((BDCloudVideoView) player.findViewById(R.id.surfaceView)).isPlaying() ? "playing" : "paused")
                + ", controls " + (player.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // pause and destroy run the activity's onPause and onDestroy, which pass on to the player.
        controller.pause().stop().destroy();
    }

    private static CharSequence text(View player, int id) {
        return ((TextView) player.findViewById(id)).getText();
    }
}
