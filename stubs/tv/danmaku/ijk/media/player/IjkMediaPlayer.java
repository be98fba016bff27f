/*
 * Stand-in for ijkplayer's native player (tv.danmaku.ijk.media.player), which no registry here
 * serves and whose decoder cannot run on the JVM. It hands every call on to the platform's
 * android.media.MediaPlayer and forwards its events with itself as the IMediaPlayer.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public IjkMediaPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                return mOnErrorListener != null && mOnErrorListener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    // ijkplayer's demuxer, decoder and player options; the platform player has none of them.
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    /**
     * In ijkplayer setSpeed only sets the playback rate; the platform's setPlaybackParams on a
     * prepared player also starts playback for a non-zero speed and pauses for zero.
     */
    public void setSpeed(float speed) {
        mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    @Override public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mPlayer.setDataSource(context, uri, headers);
    }

    @Override public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override public void start() {
        mPlayer.start();
    }

    @Override public void pause() {
        mPlayer.pause();
    }

    /**
     * The position is cast to int for the platform player, so a value past Integer.MAX_VALUE ms
     * wraps, while ijkplayer keeps the long.
     */
    @Override public void seekTo(long msec) {
        mPlayer.seekTo((int) msec);
    }

    @Override public void release() {
        mPlayer.release();
    }

    @Override public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
