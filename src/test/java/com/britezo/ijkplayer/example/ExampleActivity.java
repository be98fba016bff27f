/*
 * Example host for the player. onCreate builds a JSON array of quality entries, each with a name
 * and a url, gets the shared IjkPlayerService and shows the view returned by initVideoView,
 * passing itself as the callback. The activity lifecycle is forwarded to the player. The
 * full-screen, back and quality callbacks act on the player, while the others only print or do
 * nothing.
 */
package com.britezo.ijkplayer.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britezo.ijkplayer.module.IControlPLayer;
import com.britezo.ijkplayer.module.IjkPlayerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * A module's part: puts the player on screen and acts on its callbacks.
 */
public class ExampleActivity extends Activity implements IControlPLayer {

    /**
     * Package-visible so ExampleLauncher can register fake media for the same two strings.
     */
    static final String HD_URL = "https://video.example/movie-hd.mp4";
    static final String SD_URL = "https://video.example/movie-sd.mp4";

    private IjkPlayerService player;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONArray urls = new JSONArray();
        try {
            urls.put(new JSONObject().put("name", "HD").put("url", HD_URL));
            urls.put(new JSONObject().put("name", "SD").put("url", SD_URL));
        } catch (JSONException e) {
            // put declares the checked JSONException, so it is rethrown unchecked and onCreate
            // fails at once.
            throw new IllegalStateException(e);
        }
        player = IjkPlayerService.obtain();
        setContentView(player.initVideoView(this, "Example movie", urls, 0, this));
    }

    @Override protected void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        player.onDestroy();
    }

    @Override public void clickFullBtn(boolean isScreenFull) {
        // The flag from the player is passed straight back, so the player enters or leaves full
        // screen as it reported.
        player.syncScreenFullState(isScreenFull);
    }

    @Override public void onSelectQingxidu(int index) {
        // The current time is cached before selectVrView builds the new view, which then plays the
        // chosen entry from about that time, as the service test checks.
        player.setCurrentTimeCache();
        setContentView(player.selectVrView(index, this));
    }

    @Override public void clickBackBtn(boolean isScreenFull) {
        // In full screen, back only leaves full screen; otherwise it closes the activity.
        if (isScreenFull) {
            player.syncScreenFullState(false);
        } else {
            finish();
        }
    }

    @Override public void landscapeLeft() {
        System.out.println("turned to reverse landscape");
    }

    @Override public void landscapeRight() {
        System.out.println("turned to landscape");
    }

    @Override public void playerErrorEnd() {
        System.out.println("the video could not be played");
    }

    @Override public void playerCompletion() {
        System.out.println("the video ended");
    }

    @Override public void bufferingStart() {
        System.out.println("buffering");
    }

    @Override public void bufferingEnd() {
        System.out.println("buffered");
    }

    @Override public void clickPlayBtn() {
        System.out.println("playing");
    }

    @Override public void clickPauseBtn() {
        System.out.println("paused");
    }

    @Override public void setTextStyle(TextView textView) {
    }

    @Override public void onShowLogo(RelativeLayout logoBar, ImageView logoImage) {
    }

    @Override public void onShowThumbnail(GifImageView thumbnail) {
    }

    @Override public void onSingleTapUp() {
        System.out.println("player tapped");
    }
}
