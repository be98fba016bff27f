/*
 * Checks each feature of the player as a module reaches it through IjkPlayerService. The tests
 * open a quality list, advance the main looper with idle, and tap or swipe views, while calls
 * collects the callback names reported, with arguments after a colon. Here the HD entry lasts
 * 600000 ms and the SD entry 300000 ms, as the duration checks show, and the platform MediaPlayer
 * state is read through Robolectric shadows.
 */
package com.britezo.ijkplayer.module;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static com.britezo.ijkplayer.R.drawable;
import static com.britezo.ijkplayer.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each thing the player does, through IjkPlayerService as a module uses it.
 */
public class IjkPlayerServiceTest extends PlayerTestCase {

    @Test public void initVideoViewPlaysTheEntryAtTheIndexFromSetProcess() throws Exception {
        service.setHeaders(new JSONObject().put("Referer", "https://video.test/"));
        service.setOptions(new JSONObject().put("player", new JSONObject().put("mediacodec", 1)).put("format", new JSONObject().put("user_agent", "test")));
        // setProcess gives the start position, 120 s here, which getCurrentPosition reports right
        // after preparation.
        service.setProcess(120000);
        open(list("HD", HD, "SD", SD), 1);
        assertEquals("Movie", text(id.app_video_title));
        assertEquals("SD", text(id.app_video_qingxidu));
        assertEquals(View.VISIBLE, visibility(id.app_video_loading));
        // By 100 ms the loading view is gone and the duration and position are known, but
        // clickPlayBtn is reported only after 300 ms more.
        idle(100);
        assertEquals(View.GONE, visibility(id.app_video_loading));
        assertEquals(300000, service.getDuration());
        assertEquals(120000, service.getCurrentPosition());
        assertFalse(calls.contains("clickPlayBtn"));
        idle(300);
        assertTrue(calls.contains("clickPlayBtn"));
        assertTrue(playing());
    }

    @Test public void playUrlDropsTheOldPlayerAndPlaysTheNewList() throws Exception {
        open(list("HD", HD), 0);
        idle(500);
        // Keeps the first page's view to compare with the one playUrl shows.
        View first = videoView;
        show(service.playUrl("Other", list("SD", SD), 0, this));
        idle(500);
        assertNotSame(first, videoView);
        // The first page's platform player has reached END, so playUrl released it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals("Other", text(id.app_video_title));
        assertEquals(300000, service.getDuration());
        assertTrue(playing());
    }

    @Test public void qualityMenuReportsTheTappedIndexAndSelectVrViewResumesThere() throws Exception {
        open(list("HD", HD, "SD", SD), 0);
        idle(5100);
        long cached = service.getCurrentPosition();
        service.syncScreenFullState(true);
        assertEquals(View.VISIBLE, visibility(id.app_video_qingxidu));
        find(id.app_video_qingxidu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup menu = (ViewGroup) popup.getContentView();
        // Child 2 of the popup's content is the SD entry; tapping it only reports
        // onSelectQingxidu:1, and the test then does the caller's part itself.
        TextView second = (TextView) menu.getChildAt(2);
        assertEquals("SD", second.getText().toString());
        assertEquals(View.VISIBLE, menu.getChildAt(1).getVisibility());
        assertEquals(View.GONE, menu.getChildAt(4).getVisibility());
        second.performClick();
        assertTrue(calls.contains("onSelectQingxidu:1"));

        service.setCurrentTimeCache();
        show(service.selectVrView(1, this));
        idle(100);
        assertEquals(300000, service.getDuration());
        // 100 ms of slack covers the 100 ms idled after the switch.
        assertEquals(cached, service.getCurrentPosition(), 100);
        assertTrue(playing());
    }

    /** Records the speed that the platform player is given. */
    @Implements(MediaPlayer.class) public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so it keeps the last value across tests in the same process; only the test
         * configured with this shadow writes it.
         */
        static float speed;

        @Implementation protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    /**
     * Swaps in ShadowSpeedMediaPlayer for this test only, so the speed sent to the platform can be
     * read.
     */
    @Config(shadows = ShadowSpeedMediaPlayer.class)
    @Test public void playbackCallsReachThePlayer() throws Exception {
        open(list("HD", HD), 0);
        idle(500);
        service.pause();
        assertFalse(playing());
        assertTrue(calls.contains("clickPauseBtn"));
        service.start();
        assertTrue(playing());
        service.seekTo(30000);
        idle(0);
        assertEquals(30000, service.getCurrentPosition());
        // A seek to 700000, past the 600000 ms duration, ends at 0.
        service.seekTo(700000);
        idle(0);
        assertEquals(0, service.getCurrentPosition());
        assertEquals(600000, service.getDuration());
        service.setSpeed(5f);
        // Speed is held between 0.1 and 1.9: 5 becomes 1.9 and 0 becomes 0.1.
        assertEquals(1.9f, ShadowSpeedMediaPlayer.speed, 0f);
        service.setSpeed(0f);
        assertEquals(0.1f, ShadowSpeedMediaPlayer.speed, 0f);
        service.onPause();
        assertFalse(playing());
        service.onResume();
        assertTrue(playing());
    }

    @Test public void setStreamVolumeMapsOntoTheMusicStreamSteps() throws Exception {
        open(list("HD", HD), 0);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        service.setStreamVolume(50);
        // The percentage is scaled by integer division, so with a maximum of 15, 50 gives 7; 150
        // is held at the maximum.
        assertEquals(50 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        service.setStreamVolume(150);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test public void tapShowsThePanelThatFollowsPlaybackAndHidesAfterFiveSeconds() throws Exception {
        open(list("HD", HD), 0);
        idle(1500);
        tap();
        assertTrue(calls.contains("onSingleTapUp"));
        assertEquals(View.VISIBLE, visibility(id.app_video_top_box));
        assertEquals(View.VISIBLE, visibility(id.ll_bottom_bar));
        // 1.5 s of play shows as 00:01, and 600000 ms as 10:00.
        assertEquals("00:01", text(id.app_video_currentTime_left));
        assertEquals("10:00", text(id.app_video_endTime_left));
        assertEquals(drawable.mo_playmodule_player_icon_media_pause, icon(id.app_video_play));
        MediaPlayer player = players.get(0);
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
        // A 50% buffering update is fed straight to the platform listener; the seek bar counts in
        // ms, so 50% of 600000 gives secondary progress 300000 once the panel refreshes.
        buffering.onBufferingUpdate(player, 50);
        service.pause();
        idle(1000);
        assertEquals(300000, ((SeekBar) find(id.app_video_seekBar)).getSecondaryProgress());
        assertEquals(drawable.mo_playmodule_player_icon_media_play, icon(id.app_video_play));
        // The panel hides 5 s after the tap: 1000 ms plus 4000 ms.
        idle(4000);
        assertEquals(View.GONE, visibility(id.app_video_top_box));
        assertEquals(View.GONE, visibility(id.ll_bottom_bar));
    }

    @Test public void draggingTheSeekBarMovesTheLabelAndSeeksOnRelease() throws Exception {
        open(list("HD", HD), 0);
        idle(500);
        tap();
        idle(0);
        SeekBar bar = find(id.app_video_seekBar);
        long down = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 10f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        // Moving from a tenth to half of the bar's width puts progress past 200000 of 600000 and
        // the label follows it, but the player does not seek until the finger lifts.
        int target = bar.getProgress();
        assertTrue(target > 200000);
        assertEquals(String.format("%02d:%02d", target / 60000, target / 1000 % 60), text(id.app_video_currentTime_left));
        assertTrue(service.getCurrentPosition() < 1000);
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle(0);
        assertEquals(target, service.getCurrentPosition());
    }

    @Test public void horizontalSwipeInFullScreenSeeksWhenTheGestureEnds() throws Exception {
        open(list("HD", HD), 0);
        idle(500);
        service.syncScreenFullState(true);
        idle(600);
        long start = service.getCurrentPosition();
        float y = videoView.getHeight() / 2f;
        // Half the view's width, from 0.1 to 0.6, is worth 50 s, so a full width is 100 s.
        swipe(videoView.getWidth() * 0.1f, y, videoView.getWidth() * 0.6f, y);
        assertEquals(View.VISIBLE, visibility(id.app_video_fastForward_box));
        assertEquals("+50s", text(id.app_video_fastForward));
        idle(0);
        // Checked after idle(0) because the seek happens when the gesture ends; 100 ms of slack
        // covers elapsed play.
        assertEquals(start + 50000, service.getCurrentPosition(), 100);
        idle(500);
        assertEquals(View.GONE, visibility(id.app_video_fastForward_box));
        // Near the end, a swipe to the left still moves back by its share of 100 s.
        service.seekTo(590000);
        idle(0);
        swipe(videoView.getWidth() * 0.6f, y, videoView.getWidth() * 0.1f, y);
        assertEquals("-50s", text(id.app_video_fastForward));
        idle(0);
        assertEquals(540000, service.getCurrentPosition(), 100);
    }

    @Test public void fullButtonReportsAndSyncScreenFullStateHidesTheBars() throws Exception {
        open(list("HD", HD), 0);
        idle(500);
        tap();
        // Tapping the full button outside full screen reports true; the test then applies it as a
        // caller would.
        find(id.app_video_full).performClick();
        assertTrue(calls.contains("clickFullBtn:true"));
        service.syncScreenFullState(true);
        idle(500);
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertFalse(activity.getActionBar().isShowing());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        service.syncScreenFullState(false);
        idle(500);
        assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test public void backButtonReportsTheScreenState() throws Exception {
        open(list("HD", HD), 0);
        service.syncScreenFullState(true);
        assertEquals(View.VISIBLE, visibility(id.app_video_finish));
        find(id.app_video_finish).performClick();
        assertTrue(calls.contains("clickBackBtn:true"));
    }

    @Test public void bufferingAndCompletionReachTheCaller() throws Exception {
        String clip = "https://video.test/clip.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 100);
        // 701 and 702 are MediaPlayer's buffering-start and buffering-end info codes, scheduled at
        // 1 s and 2 s of the 3000 ms clip.
        info.scheduleInfoAtOffset(1000, 701, 0);
        info.scheduleInfoAtOffset(2000, 702, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), info);
        open(list("Clip", clip), 0);
        // At 1.5 s buffering has started, at 2.5 s it has ended, and at 3.5 s the clip is past its
        // end, which shows app_video_ll_bg.
        idle(1500);
        assertTrue(calls.contains("bufferingStart"));
        assertEquals(View.VISIBLE, visibility(id.app_video_loading));
        idle(1000);
        assertTrue(calls.contains("bufferingEnd"));
        assertEquals(View.GONE, visibility(id.app_video_loading));
        idle(1000);
        assertTrue(calls.contains("playerCompletion"));
        assertEquals(View.VISIBLE, visibility(id.app_video_ll_bg));
    }

    @Test public void turningTheDeviceInFullScreenReportsLandscape() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        open(list("HD", HD), 0);
        idle(500);
        // x = 9.8 with y = 0 puts gravity along the device's x axis, a device on its side; outside
        // full screen no landscape callback is reported.
        turn(sensors, accelerometer, 9.8f, 0f);
        assertFalse(calls.contains("landscapeRight"));
        turn(sensors, accelerometer, 0f, 9.8f);
        service.syncScreenFullState(true);
        turn(sensors, accelerometer, 9.8f, 0f);
        assertTrue(calls.contains("landscapeRight"));
        turn(sensors, accelerometer, -9.8f, 0f);
        assertTrue(calls.contains("landscapeLeft"));
        // After playUrl only the new page's listener reports a turn.
        show(service.playUrl("Movie", list("HD", HD), 0, this));
        calls.clear();
        turn(sensors, accelerometer, 0f, 9.8f);
        turn(sensors, accelerometer, 9.8f, 0f);
        assertEquals(1, Collections.frequency(calls, "landscapeRight"));
    }

    private static void turn(SensorManager sensors, Sensor accelerometer, float x, float y) {
        // Delivers one accelerometer reading to every registered listener and runs posted work, so
        // callbacks are recorded before the next assert.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, 0f }).build());
        idle(0);
    }

    @Test public void screenStaysOnUntilOnDestroy() throws Exception {
        open(list("HD", HD), 0);
        // The latest wake lock is the one taken when the view opened; onDestroy releases it, ends
        // the platform player and drops the shared instance, so obtain then returns a new one.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        service.onDestroy();
        assertFalse(lock.isHeld());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertNotSame(service, IjkPlayerService.obtain());
    }
}
