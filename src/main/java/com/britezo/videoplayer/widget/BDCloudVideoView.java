/*
 * Plays a path through an IjkMediaPlayer drawn on this SurfaceView. Each setVideoPath releases the
 * old player, builds a new one with live tuning and JSON options, and prepares it asynchronously.
 * mCurrentState follows the player while mTargetState keeps what the caller last asked for, so
 * start and seekTo issued during preparation take effect in onPrepared. The surface callbacks
 * attach or detach the display as the surface comes and goes, and onMeasure sizes the view from
 * the video size and the aspect mode.
 */
package com.britezo.videoplayer.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器的视图：SurfaceView，在 surface 存在时交给 IjkMediaPlayer 显示
 */
public class BDCloudVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * 视频比例显示模式：0 适应，1 填充裁剪，2 原始大小，3 拉伸
     */
    private static final int RATIO_FIT = 0;
    private static final int RATIO_FILL = 1;
    /**
     * Value 3 has no constant; in onMeasure it and any other unmatched value keep the size the
     * parent offers, which stretches the video.
     */
    private static final int RATIO_ORIGIN = 2;

    private IjkMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private int mCurrentState = STATE_IDLE;
    /**
     * Last state asked for by start, pause or stopPlayback; onPrepared starts the player when this
     * is PLAYING.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Seek in ms held until the player is prepared; 0 means none, so a pending seek to exactly 0
     * is not replayed.
     */
    private int mSeekWhenPrepared;
    private int mAspectRatio = RATIO_FILL;
    /**
     * mPlayerLive, mHeaders and mOptions are read only in setVideoPath, so they must be set before
     * it to reach the next player.
     */
    private boolean mPlayerLive;
    private Map<String, String> mHeaders;
    private JSONObject mOptions;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    /**
     * The info and buffering listeners are handed to the player as they stand in setVideoPath, so
     * setting them later misses the current player; the prepared, error and completion listeners
     * are read through the wrappers below at call time.
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public BDCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setPlayerLive(boolean playerLive) {
        mPlayerLive = playerLive;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setOptions(JSONObject options) {
        mOptions = options;
    }

    public void setVideoPath(String path) {
        // release drops any earlier player and sets mCurrentState to IDLE but keeps mTargetState,
        // so a start asked for earlier also starts this source once it is prepared.
        release();
        mMediaPlayer = new IjkMediaPlayer();
        if (mPlayerLive) {
            // 直播低延迟
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        }
        // Runs after the live settings, so a JSON entry with the same category and key is set
        // after them.
        applyOptions("format", IjkMediaPlayer.OPT_CATEGORY_FORMAT);
        applyOptions("codec", IjkMediaPlayer.OPT_CATEGORY_CODEC);
        applyOptions("sws", IjkMediaPlayer.OPT_CATEGORY_SWS);
        applyOptions("player", IjkMediaPlayer.OPT_CATEGORY_PLAYER);
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(path), mHeaders);
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | RuntimeException e) {
            // A bad path or a failing call sets both states to ERROR and tells the caller's error
            // listener through mErrorListener, with MEDIA_ERROR_UNKNOWN and extra 0.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Copies one category object of mOptions into player options; e.g. {"player":{"mediacodec":1}}
     * sets mediacodec to the long 1 in the player category. longValue truncates, so 1.5 becomes 1,
     * other values such as true are passed as text, and a missing category changes nothing.
     */
    private void applyOptions(String name, int category) {
        JSONObject values = mOptions == null ? null : mOptions.optJSONObject(name);
        if (values == null) {
            return;
        }
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = values.opt(key);
            if (value instanceof Number) {
                mMediaPlayer.setOption(category, key, ((Number) value).longValue());
            } else {
                mMediaPlayer.setOption(category, key, String.valueOf(value));
            }
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            // PREPARED is set first so isInPlaybackState is true for the caller's listener and for
            // the seekTo and start calls below; requestLayout lets onMeasure use the now known
            // video size.
            mCurrentState = STATE_PREPARED;
            requestLayout();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // The caller's listener runs before the pending seek and start; e.g. seekTo(120000)
            // issued during preparation is applied here, and seekTo then clears it.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Returns the caller's answer, or false when no error listener is set.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private boolean isInPlaybackState() {
        // True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED while a player exists.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // Recorded even when the player is not ready, so onPrepared starts it later.
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Acts only on a player that is playing; PAUSED as target also keeps onPrepared from
        // starting a player that is still preparing.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        // Reads 0 without a player or before preparation; the player's long ms values are cast to
        // int.
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : 0;
    }

    public void setSpeed(float speed) {
        // Unlike the calls above, speed reaches any existing player, including one still
        // preparing.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    public void stopPlayback() {
        release();
        // IDLE as target keeps a later setVideoPath from starting by itself.
        mTargetState = STATE_IDLE;
    }

    /**
     * mSeekWhenPrepared is not cleared, so a seek still pending applies to the next source
     * prepared.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 yields the offered size for EXACTLY and AT_MOST specs and 0 for
        // UNSPECIFIED; these sizes stay until the video size is known.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        int videoWidth = mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            if (mAspectRatio == RATIO_FIT || mAspectRatio == RATIO_FILL) {
                // 适应时宽视频占满宽度，填充时窄视频占满宽度，另一边按比例
                boolean wider = (long) videoWidth * height > (long) width * videoHeight;
                // wider compares the video's width/height ratio with the view's by multiplying
                // across in long, which avoids int overflow. Worked: a view of 1080x1920 and a
                // video of 1920x1080 give 1920*1920 = 3686400 > 1080*1080 = 1166400, so wider is
                // true. FIT then sets height 1080*1080/1920 = 607, while FILL sets width
                // 1920*1920/1080 = 3413 at height 1920, wider than the view.
                if (wider == (mAspectRatio == RATIO_FIT)) {
                    height = width * videoHeight / videoWidth;
                } else {
                    width = height * videoWidth / videoHeight;
                }
            } else if (mAspectRatio == RATIO_ORIGIN) {
                width = videoWidth;
                height = videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later setVideoPath does not hand a destroyed holder to the new player.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
