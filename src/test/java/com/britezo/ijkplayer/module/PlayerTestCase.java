/*
 * Gives each test an Activity, a fresh IjkPlayerService and a listener that records what the
 * service reports. Before each test, Robolectric's MediaPlayer is told a duration and a 100 ms
 * preparation delay for each known URL. Each MediaPlayer created is kept in players, in order. The
 * test case itself is the IControlPLayer handed to the service, so callbacks land in calls as
 * names, with any boolean or index argument after a colon. After open puts the service's view into
 * the Activity, idle, tap and swipe move time and touch, and find, text, visibility, icon and
 * playing read the result.
 */
package com.britezo.ijkplayer.module;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britezo.videoplayer.widget.BDCloudVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The caller's part in the tests: an Activity, a recording IControlPLayer, Robolectric's
 * MediaPlayer told the media, and the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestCase implements IControlPLayer {

    static final String HD = "https://video.test/movie-hd.mp4";
    static final String SD = "https://video.test/movie-sd.mp4";
    /**
     * Given a duration like HD so that the platform player can prepare it; the tests rely on its
     * RTMP scheme.
     */
    static final String LIVE = "RTMP://video.test/live/channel";

    /**
     * Callback names in order of arrival; tests check membership and may clear it between steps.
     */
    final List<String> calls = new ArrayList<String>();
    final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    Activity activity;
    IjkPlayerService service;
    View videoView;

    @Before public void setUpPlayer() {
        // MediaInfo takes a duration and a preparation delay in ms: HD lasts 10 minutes, SD 5, and
        // each prepares 100 ms after prepareAsync on the looper's clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HD), new ShadowMediaPlayer.MediaInfo(600000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SD), new ShadowMediaPlayer.MediaInfo(300000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(600000, 100));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // the service is a singleton that only onDestroy clears: each test starts with a fresh one
        ReflectionHelpers.setStaticField(IjkPlayerService.class, "ijkPlayerManager", null);
        // setup() takes the Activity through create, start and resume, so that its content can be
        // shown and touched.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = IjkPlayerService.obtain();
    }

    /**
     * Takes names and URLs in pairs: list("HD", HD, "SD", SD) gives two objects with name and url;
     * an odd count throws ArrayIndexOutOfBoundsException at the missing URL.
     */
    static JSONArray list(String... namesAndUrls) throws Exception {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < namesAndUrls.length; i += 2) {
            urls.put(new JSONObject().put("name", namesAndUrls[i]).put("url", namesAndUrls[i + 1]));
        }
        return urls;
    }

    void open(JSONArray urls, int index) {
        // The title is always Movie and this test case is the listener, so callbacks land in
        // calls.
        show(service.initVideoView(activity, "Movie", urls, index, this));
    }

    void show(View view) {
        videoView = view;
        activity.setContentView(view);
        // idle(0) runs work that is already due without moving the clock, so anything posted while
        // the view is shown has run before it is read.
        idle(0);
    }

    static void idle(long millis) {
        // idleFor moves the paused main looper's clock, which posted delays and Robolectric's
        // MediaPlayer follow, and runs the tasks falling due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked") <T extends View> T find(int id) {
        // The caller's target type decides the unchecked cast: a wrong type fails at the call
        // site, and an id not in the view gives null.
        return (T) videoView.findViewById(id);
    }

    String text(int id) {
        // Throws NullPointerException for an absent id and ClassCastException for a view that is
        // no TextView.
        return ((TextView) find(id)).getText().toString();
    }

    int visibility(int id) {
        return find(id).getVisibility();
    }

    /** The drawable resource that an ImageView shows. */
    int icon(int imageId) {
        return shadowOf(((ImageView) find(imageId)).getDrawable()).getCreatedFromResId();
    }

    boolean playing() {
        return ((BDCloudVideoView) find(com.britezo.ijkplayer.R.id.surfaceView)).isPlaying();
    }

    void tap() {
        // Starts and ends at the centre, which swipe sends as down and up only.
        swipe(videoView.getWidth() / 2f, videoView.getHeight() / 2f, videoView.getWidth() / 2f, videoView.getHeight() / 2f);
    }

    /** A finger from one point to another in four moves; no move at all is a tap. */
    void swipe(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        videoView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        if (fromX != toX || fromY != toY) {
            for (int step = 1; step <= 4; step++) {
                // Each move shares the down time and follows at 20 ms steps, with the up at 100
                // ms; from y 100 to y 20 the moves go to 80, 60, 40 and 20.
                float x = fromX + (toX - fromX) * step / 4, y = fromY + (toY - fromY) * step / 4;
                videoView.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        videoView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        // Runs work the gesture posted, without moving the clock.
        idle(0);
    }

    @Override public void landscapeLeft() {
        calls.add("landscapeLeft");
    }

    @Override public void landscapeRight() {
        calls.add("landscapeRight");
    }

    @Override public void playerErrorEnd() {
        calls.add("playerErrorEnd");
    }

    @Override public void playerCompletion() {
        calls.add("playerCompletion");
    }

    @Override public void bufferingStart() {
        calls.add("bufferingStart");
    }

    @Override public void bufferingEnd() {
        calls.add("bufferingEnd");
    }

    @Override public void clickBackBtn(boolean isScreenFull) {
        calls.add("clickBackBtn:" + isScreenFull);
    }

    @Override public void clickFullBtn(boolean isScreenFull) {
        calls.add("clickFullBtn:" + isScreenFull);
    }

    @Override public void clickPlayBtn() {
        calls.add("clickPlayBtn");
    }

    @Override public void clickPauseBtn() {
        calls.add("clickPauseBtn");
    }

    /**
     * The styling, logo and thumbnail hooks leave the views as the service made them and record
     * nothing.
     */
    @Override public void setTextStyle(TextView textView) {
    }

    @Override public void onShowLogo(RelativeLayout logoBar, ImageView logoImage) {
    }

    @Override public void onShowThumbnail(GifImageView thumbnail) {
    }

    @Override public void onSelectQingxidu(int index) {
        calls.add("onSelectQingxidu:" + index);
    }

    @Override public void onSingleTapUp() {
        calls.add("onSingleTapUp");
    }
}
