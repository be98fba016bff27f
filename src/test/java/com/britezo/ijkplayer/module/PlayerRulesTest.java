/*
 * Checks, on the service's real views and Robolectric's MediaPlayer, the rules a caller of the
 * player can observe. Each test builds a URL list and opens it at an index. It then moves the main
 * looper's clock with idle, so that preparation (100 ms for registered media) and playback happen.
 * Finally it taps or swipes, and reads views, the recorded callbacks or system settings. Settings
 * on the service are made before open, which builds the view they apply to.
 */
package com.britezo.ijkplayer.module;

import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;

import com.britezo.videoplayer.widget.BDCloudVideoView;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static com.britezo.ijkplayer.R.drawable;
import static com.britezo.ijkplayer.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and branches that the player's features rest on.
 */
public class PlayerRulesTest extends PlayerTestCase {

    /**
     * Index 1 picks the RTMP entry, whose scheme is in capitals yet is expected to count as live.
     * The seek row turns INVISIBLE and keeps its room, while app_video_lift turns GONE and takes
     * none. Reopening the same list at index 0 picks the HD file and brings both back.
     */
    @Test public void anRtmpEntryAmongSeveralPlaysAsLiveWithoutSeekBarOrTimes() throws Exception {
        open(list("HD", HD, "Live", LIVE), 1);
        // 500 ms is past the 100 ms preparation delay, and the tap brings the controls up before
        // they are read.
        idle(500);
        tap();
        assertEquals(View.INVISIBLE, visibility(id.app_video_ll_seek));
        assertEquals(View.GONE, visibility(id.app_video_lift));
        open(list("HD", HD, "Live", LIVE), 0);
        idle(500);
        tap();
        assertEquals(View.VISIBLE, visibility(id.app_video_ll_seek));
        assertEquals(View.VISIBLE, visibility(id.app_video_lift));
    }

    @Test public void withAutoplayOffThePreparedPlayerStaysPausedOnTheBackground() throws Exception {
        service.setAutoPlay(false);
        open(list("HD", HD), 0);
        // 1000 ms is ten times the preparation delay, so the player is prepared but must not have
        // started.
        idle(1000);
        assertFalse(playing());
        assertEquals(View.VISIBLE, visibility(id.app_video_ll_bg));
    }

    @Test public void timeLabelsShowHoursOnlyWhenThereAreAny() throws Exception {
        String film = "https://video.test/film.mp4";
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, which the end label shows as 01:02:05; 100 is
        // the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film), new ShadowMediaPlayer.MediaInfo(3725000, 100));
        open(list("Film", film), 0);
        // 100 ms of preparation plus 125000 ms of playback puts the position at 2 min 5 s, under
        // an hour, so the left label has no hour part; the pattern allows 02:00 to 02:09.
        idle(125100);
        tap();
        assertTrue(text(id.app_video_currentTime_left).matches("02:0\\d"));
        assertEquals("01:02:05", text(id.app_video_endTime_left));
    }

    @Test public void backButtonFollowsSetBackBtnLoadingAndTheTopBar() throws Exception {
        open(list("HD", HD), 0);
        // By default the back button is hidden and the top-left slot is 10 dp wide; 55 dp once the
        // button is on.
        assertEquals(View.GONE, visibility(id.app_video_finish));
        assertEquals(UZCoreUtil.dipToPix(10), find(id.app_video_topleft).getLayoutParams().width);
        service.setBackBtn(true);
        // Opened again so that the new view is built with the flag; after preparation the button
        // hides, and a tap shows it with the top bar.
        open(list("HD", HD), 0);
        assertEquals(View.VISIBLE, visibility(id.app_video_finish));
        assertEquals(UZCoreUtil.dipToPix(55), find(id.app_video_topleft).getLayoutParams().width);
        idle(500);
        assertEquals(View.GONE, visibility(id.app_video_finish));
        tap();
        assertEquals(View.VISIBLE, visibility(id.app_video_finish));
    }

    @Test public void verticalSwipesSetVolumeOnTheRightAndBrightnessOnTheLeftInFullScreenOnly() throws Exception {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Volume starts at 2 and brightness at 100 in automatic mode, so each swipe's effect is
        // measured from known values.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        open(list("HD", HD), 0);
        idle(500);
        service.syncScreenFullState(true);
        idle(600);
        // The right and left columns lie at 80% and 20% of the width; bottom to top spans 0.7 to
        // 0.2 of the height, half of it.
        float right = videoView.getWidth() * 0.8f, left = videoView.getWidth() * 0.2f;
        float bottom = videoView.getHeight() * 0.7f, top = videoView.getHeight() * 0.2f;
        // The first gesture since the service was made starts from the stream's own volume.
        swipe(right, bottom, right, top);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Half the height adds half the maximum, truncated: with a maximum of 15, 2 + 7 gives 9,
        // and the label reads 9 * 100 / 15 = 60%.
        assertEquals(2 + (int) (0.5f * max), volume);
        assertEquals(View.VISIBLE, visibility(id.app_video_volume_box));
        assertEquals(volume * 100 / max + "%", text(id.app_video_volume));
        assertEquals(drawable.mo_playmodule_player_volume_up_white_36dp, icon(id.app_video_volume_icon));
        // This downward swipe covers 0.7 of the height, more than the half that raised the volume,
        // and the test expects off with the muted icon.
        swipe(right, top, right, bottom + videoView.getHeight() * 0.2f);
        assertEquals("off", text(id.app_video_volume));
        assertEquals(drawable.mo_playmodule_player_volume_off_white_36dp, icon(id.app_video_volume_icon));
        // On the left, the swipe changes brightness instead: the mode is expected to turn manual
        // and the value to rise above 100.
        swipe(left, bottom, left, top);
        assertEquals(View.VISIBLE, visibility(id.app_video_brightness_box));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > 100);
        service.syncScreenFullState(false);
        idle(600);
        swipe(right, bottom, right, top);
        // Out of full screen an upward swipe must leave the volume at the 0 that the previous
        // swipe left.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test public void theNoUiLayoutPlaysWithoutControls() throws Exception {
        service.setDefaultBtn(false);
        open(list("HD", HD, "SD", SD), 0);
        // With default buttons off the layout has no top box, so find gives null.
        assertNull(find(id.app_video_top_box));
        idle(500);
        assertTrue(playing());
        tap();
        service.syncScreenFullState(true);
        idle(600);
        // swipe only runs idle(0), so no clock time passes; the position can change only if the
        // horizontal swipe seeks.
        long position = service.getCurrentPosition();
        float y = videoView.getHeight() / 2f;
        swipe(videoView.getWidth() * 0.1f, y, videoView.getWidth() * 0.9f, y);
        assertEquals(position, service.getCurrentPosition());
        assertTrue(calls.contains("onSingleTapUp"));
    }

    @Test public void aSourceThatFailsEndsInPlayerErrorEndWithLoadingShown() throws Exception {
        String broken = "https://video.test/broken.mp4";
        // The registered exception makes setDataSource throw for this URL, so the error is
        // reported within open, whose idle(0) runs due work.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("cannot open"));
        open(list("Broken", broken), 0);
        assertTrue(calls.contains("playerErrorEnd"));
        assertEquals(View.VISIBLE, visibility(id.app_video_loading));

        String cut = "https://video.test/cut.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 100);
        // The error falls at 2000 ms of playback, with what 1, the value of MEDIA_ERROR_UNKNOWN,
        // and extra -1004, MediaPlayer.MEDIA_ERROR_IO.
        info.scheduleErrorAtOffset(2000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cut), info);
        // Cleared so that the broken source's record cannot satisfy the check below.
        calls.clear();
        open(list("Cut", cut), 0);
        // At 1000 ms the player is prepared and 900 ms into playback, so loading is hidden; 2000
        // ms more passes the scheduled error.
        idle(1000);
        assertEquals(View.GONE, visibility(id.app_video_loading));
        idle(2000);
        assertTrue(calls.contains("playerErrorEnd"));
        assertEquals(View.VISIBLE, visibility(id.app_video_loading));
    }

    @Test public void theVideoFillsTheViewKeepingItsAspectOrFitsInside() throws Exception {
        open(list("HD", HD), 0);
        idle(500);
        // players.get(0) is the first MediaPlayer made in this test; its shadow is given a size,
        // as the registered media has none.
        ShadowMediaPlayer shadow = shadowOf(players.get(0));
        ReflectionHelpers.setField(shadow, "videoWidth", 1280);
        ReflectionHelpers.setField(shadow, "videoHeight", 720);
        BDCloudVideoView surface = find(id.surfaceView);
        // Filling keeps 16:9 and covers 320 x 240: height 240 gives width 240 * 1280 / 720 =
        // 426.67, truncated to 426.
        surface.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        assertEquals(426, surface.getMeasuredWidth());
        assertEquals(240, surface.getMeasuredHeight());
        // Ratio 0 is expected to fit inside instead: width 320 gives height 320 * 720 / 1280 =
        // 180.
        surface.setAspectRatio(0);
        surface.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        assertEquals(320, surface.getMeasuredWidth());
        assertEquals(180, surface.getMeasuredHeight());
    }
}
