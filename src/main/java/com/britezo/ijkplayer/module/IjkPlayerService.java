/*
 * Builds and drives one video-player screen: it inflates a layout, finds a BDCloudVideoView in it,
 * attaches player listeners, on-screen controls and a touch gesture detector, and reports clicks,
 * buffering, errors and completion to an IControlPLayer. A single shared instance from obtain()
 * holds the player, the views, the URL list and index, and the display flags set through its
 * setters. initVideoView must run first because it is the only method that stores the Context,
 * which is cast to Activity. playUrl and selectVrView each stop the current player and orientation
 * listener, inflate a new layout and call viewPublic again. A main-looper Handler refreshes the
 * progress bar about once per second while the control panel is shown, applies seeks chosen by
 * swiping, and hides the centre overlays. operatorPanl toggles the top and bottom bars, and
 * AutoHideRunnable toggles them off again after 5 seconds.
 */
package com.britezo.ijkplayer.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.britezo.videoplayer.widget.BDCloudVideoView;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * All playback state lives in instance fields. mHandler, AutoHideRunnable, the gesture listener
 * and the view listeners all read and write these same fields, so they must stay in step when one
 * of them changes.
 */
@SuppressLint({ "ClickableViewAccessibility", "InlinedApi", "Wakelock" }) public class IjkPlayerService {

    /**
     * 播放器控件
     */
    private BDCloudVideoView ijkPlayer;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 音量
     */
    private int volume = -1;

    /**
     * 是否处于全屏状态
     */
    private boolean isScreenFull = false;

    /**
     * 视频的播放地址
     */
    private JSONArray mUrlDatas;

    /**
     * 整个布局
     */
    private View videoView;

    /**
     * 当前播放索引
     */
    private Integer mIndex = 0;

    /**
     * 更新进度
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1001;

    /**
     * 更新播放器新进度
     */
    private static final int MESSAGE_SEEK_NEW_POSITION = 1003;

    /**
     * 隐藏音量和亮度
     */
    private static final int MESSAGE_HIDE_CENTER_BOX = 1004;

    /**
     * 音量控制
     */
    private AudioManager audioManager;

    /**
     * 拖动进度条的flag
     */
    private boolean isDragging = false;

    /**
     * 控制面板是否显示
     */
    private boolean isShowControlPanel = false;

    /**
     * 音量的总个数
     */
    private int mMaxVolume;

    /**
     * 播放器的顶部布局
     */
    private RelativeLayout topBar;

    /**
     * 播放器底部控制面板容器
     */
    private LinearLayout bottomBar;

    /**
     * 播放/暂停按钮
     */
    private ImageView videoPlay;

    /**
     * 画质按钮
     */
    private TextView qingxiduBtn;

    /**
     * 全屏
     */
    private ImageView fullBtn;

    /**
     * 进度条
     */
    private SeekBar seekBar;

    /**
     * 自动隐藏工具栏
     */
    private AutoHideRunnable mAutoHideRunnable = new AutoHideRunnable();
    /**
     * 加载框
     */
    private LinearLayout loading;

    /**
     * 当前播放的进度时间
     */
    private TextView currentTime;

    /**
     * 视频的总时间
     */
    private TextView endTime;

    /**
     * 当前播放进度
     */
    private long currentPosition;

    /**
     * 控制按钮回调接口
     */
    private IControlPLayer mControl;

    /**
     * 返回按钮
     */
    private ImageView backBtn;

    /**
     * 播放的距离
     */
    private long newPosition = -1;

    /**
     * 维持屏幕常亮
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 当前的缓冲率
     */
    private int mCurrentBufferPercentage = 0;

    /**
     * 当前播放的标题
     */
    private String mTitle;

    /**
     * 屏幕方向监听
     */
    protected OrientationSensorUtils mOrientationSensorUtils;

    /**
     * 是否使用内置控制界面
     */
    private boolean defaultBtn = true;

    /**
     * 设置页面的最终系统UI状态
     */
    private int defaultSystemUiVisibility = 0;

    /**
     * 弹框控件
     */
    private PopupWindow mPopupWindow;

    /**
     * 是否选择的是画质
     */
    private boolean isSelectQingxidu = false;

    /**
     * 加载背景
     */
    private LinearLayout llbg;

    /**
     * logo容器
     */
    private RelativeLayout rllogo;

    /**
     * 半全屏头部工具栏内容是否可见
     */
    private boolean isTopView = true;

    /**
     * 全屏按钮是否显示
     */
    private boolean isFullBtn = true;

    /**
     * 回退按钮是否显示
     */
    private boolean isBackBtn = false;

    /**
     * 视频比例显示模式
     */
    private int mScalingMode = 1;

    /**
     * 重新播放按钮显示
     */
    private boolean isReplayView = false;

    /**
     * 进度条是否显示
     */
    private boolean isShowProcessView = true;

    /**
     * 播放时间是否显示
     */
    private boolean isShowTimeLable = true;

    /**
     * 主体项目声明是直播
     */
    private boolean isUiLive = false;

    /**
     * 内部播放器声明是直播
     */
    private boolean isPlayerLive = false;

    /**
     * 准备好后是否自动播放
     */
    private boolean isAutoPlay = true;

    /**
     * 半屏手势是否开启 默认关闭
     */
    private boolean isSmallOpenGesture = false;

    /**
     * 全屏手势是否开启 默认开启
     */
    private boolean isOpenGesture = true;

    /**
     * 播放请求的头部信息
     */
    private JSONObject headers;

    /**
     * 播放器选项
     */
    private JSONObject options;

    /**
     * 播放进行更新
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // A single dispatcher serves the progress refresh loop, the delayed hiding of the centre
        // overlay, the pending swipe seek, and the two orientation codes.
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    pos = syncProgress();
                    // The loop re-posts itself only while the panel is shown and the seek bar is
                    // not being dragged. Hiding the panel or starting a drag therefore ends it
                    // until something sends MESSAGE_SHOW_PROGRESS again.
                    if (!isDragging && isShowControlPanel) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        // The delay lines the next refresh up with the next whole second of
                        // playback. For example, at pos 12,340 ms the delay is 1000 - 340 = 660
                        // ms, so the next tick lands near 13,000 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
                case MESSAGE_HIDE_CENTER_BOX:
                    // Only the fast-forward box is checked. When it is missing nothing is hidden,
                    // and when it is present the volume and brightness boxes are assumed to exist
                    // too.
                    View view = findViewByIdPublic("app_video_fastForward_box");
                    if (view != null) {
                        findViewByIdPublic("app_video_fastForward_box").setVisibility(View.GONE);
                        findViewByIdPublic("app_video_volume_box").setVisibility(View.GONE);
                        findViewByIdPublic("app_video_brightness_box").setVisibility(View.GONE);
                    }
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // A newPosition of -1 means no seek is pending. It is reset after the seek so
                    // that a repeated message does not seek again. Live streams never seek from
                    // here.
                    if (!isPlayerLive && newPosition >= 0) {
                        ijkPlayer.seekTo((int) newPosition);
                        newPosition = -1;
                    }
                    break;
                // Codes 3 and 1 are not declared in this class. This handler is passed to
                // OrientationSensorUtils in viewPublic, and the codes are forwarded only in full
                // screen with the built-in controls.
                case 3:// 反向横屏
                    if (isScreenFull && defaultBtn) {
                        mControl.landscapeLeft();
                    }
                    break;
                case 1:// 正向横屏
                    if (isScreenFull && defaultBtn) {
                        mControl.landscapeRight();
                    }
                    break;
            }
        }
    };

    /**
     * 获取当前是否全屏状态
     *
     * @return
     */
    public boolean isScreenFull() {
        return isScreenFull;
    }

    public boolean isDefaultBtn() {
        return defaultBtn;
    }

    // Read when initVideoView or playUrl chooses a layout, and read by the orientation cases and
    // onScroll. It must be set before those calls for the change to take effect.
    public void setDefaultBtn(boolean defaultBtn) {
        this.defaultBtn = defaultBtn;
    }

    public boolean isTopView() {
        return isTopView;
    }

    // Read only by operatorPanl when the panel is shown, so the change appears on the next toggle.
    public void setTopView(boolean isTopView) {
        this.isTopView = isTopView;
    }

    public boolean isFullBtn() {
        return isFullBtn;
    }

    // Applies only outside full screen. In full screen operatorPanl always shows the full-screen
    // button.
    public void setFullBtn(boolean isFullBtn) {
        this.isFullBtn = isFullBtn;
    }

    public boolean isBackBtn() {
        return isBackBtn;
    }

    // Used by backBtnIsShowAndHid only outside full screen. In full screen the back button area is
    // always widened.
    public void setBackBtn(boolean isBackBtn) {
        this.isBackBtn = isBackBtn;
    }

    public int getScalingMode() {
        return mScalingMode;
    }

    // Passed to setAspectRatio only inside viewPublic, so a new mode takes effect when the view is
    // next rebuilt.
    public void setScalingMode(int scalingMode) {
        this.mScalingMode = scalingMode;
    }

    public boolean isReplayView() {
        return isReplayView;
    }

    public void setReplayView(boolean isReplayView) {
        this.isReplayView = isReplayView;
    }

    public boolean isShowProcessView() {
        return isShowProcessView;
    }

    // Checked only when neither isUiLive nor isPlayerLive is true. Either live flag hides the seek
    // row regardless of this value.
    public void setShowProcessView(boolean isShowProcessView) {
        this.isShowProcessView = isShowProcessView;
    }

    public boolean isShowTimeLable() {
        return isShowTimeLable;
    }

    public void setShowTimeLable(boolean isShowTimeLable) {
        this.isShowTimeLable = isShowTimeLable;
    }

    public boolean isUiLive() {
        return isUiLive;
    }

    // When the URL list holds exactly one entry, viewPublic also copies this value into
    // isPlayerLive. It hides the seek row and time labels regardless of the URL.
    public void setUiLive(boolean isUiLive) {
        this.isUiLive = isUiLive;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    // Read in onPrepared. It is ignored after a quality switch through selectVrView, which always
    // starts playback.
    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public boolean isSmallOpenGesture() {
        return isSmallOpenGesture;
    }

    // Gestures in the small (non-full-screen) view need both this flag and defaultBtn.
    public void setSmallOpenGesture(boolean isSmallOpenGesture) {
        this.isSmallOpenGesture = isSmallOpenGesture;
    }

    public boolean isOpenGesture() {
        return isOpenGesture;
    }

    // Gestures in full screen need both this flag and defaultBtn.
    public void setOpenGesture(boolean isOpenGesture) {
        this.isOpenGesture = isOpenGesture;
    }

    public JSONObject getHeaders() {
        return headers;
    }

    // Converted by UtilsBriteZo.getMapFromJSON and handed to the player in viewPublic, so it must
    // be set before the view is built.
    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public int getProcess() {
        return mProcess;
    }

    // The resume position in milliseconds. onPrepared seeks to it once and then resets it to 0.
    // playUrl leaves it unchanged, so a value set before playUrl is used for the new stream.
    public void setProcess(int mProcess) {
        this.mProcess = mProcess;
    }

    private int mProcess = 0;

    /**
     * 单例
     */
    private static IjkPlayerService ijkPlayerManager;

    // Creates the instance lazily. onDestroy clears the static reference, so the next obtain()
    // returns a fresh instance with default flags.
    public static IjkPlayerService obtain() {
        if (ijkPlayerManager == null) {
            ijkPlayerManager = new IjkPlayerService();
        }
        return ijkPlayerManager;
    }

    /**
     * 获取当前播放器最外层的控件
     *
     * @return
     */
    public View getVideoView() {
        return videoView;
    }

    /**
     * 保存缓存的当前时间
     */
    public void setCurrentTimeCache() {
        // Caches the position that selectVrView uses as its resume point. Call this (or
        // getCurrentTime) before selectVrView, or the old cached value is used.
        currentPosition = ijkPlayer.getCurrentPosition();
    }

    /**
     * 选择画质
     *
     * @param control
     * @return
     */
    public View selectVrView(IControlPLayer control) {
        // Reloads the entry at the current index, through the same teardown and rebuild as an
        // explicit quality choice.
        return selectVrView(mIndex, control);
    }

    /**
     * 选择画质的链接
     *
     * @param selectIndex 下标
     * @param control
     * @return
     */
    public View selectVrView(int selectIndex, IControlPLayer control) {
        // Needs a prior viewPublic, because the current player and orientation listener are
        // dereferenced without null checks. The cached currentPosition becomes mProcess, and
        // isSelectQingxidu makes onPrepared start playback immediately instead of applying the
        // autoplay rule.
        this.mControl = control;
        // 关闭画质弹框
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // 移除事件
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mAutoHideRunnable.stop();
        // 关闭当前的播放器
        this.ijkPlayer.stopPlayback();
        this.ijkPlayer = null;
        // 关闭当前的方向监听，viewPublic 会新建一个
        mOrientationSensorUtils.destory();
        // 当前播放时间
        mProcess = (int) currentPosition;
        // 记录选择画质
        mIndex = selectIndex;
        // 标记为选择画质
        isSelectQingxidu = true;
        // 整个布局
        LayoutInflater inflater = LayoutInflater.from(mContext); // 得到填充器
        // Always inflates the full-control layout, whatever defaultBtn says. The URL list and
        // title are kept from the previous call.
        int layid = UZResourcesIDFinder.getResLayoutID("mo_playmodule_using_full_playervr"); // 获取到文件的layout.id资源
        this.videoView = inflater.inflate(layid, null); // 充气
        viewPublic();
        return videoView;
    }

    /**
     * 开始播放
     *
     * @param title   播放的标题
     * @param control
     * @return videoView播放器最大的布局
     */
    public View playUrl(String title, JSONArray urlDatas, int selectIndex, IControlPLayer control) {
        // 点击条目的数据同步
        mUrlDatas = urlDatas;
        // Replaces the URL list, title and index. It then tears down the running player exactly as
        // selectVrView does, so initVideoView must have run first.
        mTitle = title;
        mIndex = selectIndex;
        // 设置控制按钮的点击事件
        this.mControl = control;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mAutoHideRunnable.stop();
        // 关闭当前的播放器
        this.ijkPlayer.stopPlayback();
        this.ijkPlayer = null;
        // 关闭当前的方向监听，viewPublic 会新建一个
        mOrientationSensorUtils.destory();
        // Clearing the flag makes onPrepared follow isAutoPlay again rather than forcing playback
        // to start.
        isSelectQingxidu = false;
        LayoutInflater inflater = LayoutInflater.from(mContext); // 得到填充器
        if (defaultBtn) {
            int layid = UZResourcesIDFinder.getResLayoutID("mo_playmodule_using_full_playervr"); // 获取到文件的layout.id资源
            this.videoView = inflater.inflate(layid, null); // 充气
        } else {
            int layid2 = UZResourcesIDFinder.getResLayoutID("mo_playmodule_using_noui_player"); // 获取到文件的layout.id资源
            this.videoView = inflater.inflate(layid2, null); // 充气
        }
        viewPublic();
        return videoView;
    }

    /**
     * 开始播放
     *
     * @param title   播放的标题
     * @param control
     * @return videoView播放器最大的布局
     */
    @SuppressLint("ClickableViewAccessibility") public View initVideoView(Context context, String title, JSONArray urlDatas, int selectIndex, IControlPLayer control) {
        // 设置控制按钮的点击事件
        this.mControl = control;
        // 当前的上下文
        this.mContext = context;
        // 点击条目的数据同步
        mUrlDatas = urlDatas;
        // The first entry point and the only one that stores the Context. The Context must be an
        // Activity, because viewPublic and the action-bar helpers cast it. No earlier player is
        // stopped here.
        mTitle = title;
        mIndex = selectIndex;
        isSelectQingxidu = false;
        // 整个布局
        LayoutInflater inflater = LayoutInflater.from(mContext); // 得到填充器
        // defaultBtn chooses between the layout with built-in controls and the one without.
        if (defaultBtn) {
            int layid = UZResourcesIDFinder.getResLayoutID("mo_playmodule_using_full_playervr"); // 获取到文件的layout.id资源
            this.videoView = inflater.inflate(layid, null); // 充气
        } else {
            int layid2 = UZResourcesIDFinder.getResLayoutID("mo_playmodule_using_noui_player"); // 获取到文件的layout.id资源
            this.videoView = inflater.inflate(layid2, null); // 充气
        }
        viewPublic();
        return videoView;
    }

    @SuppressLint("NewApi") public void viewPublic() {
        // 保持屏幕常亮
        keepScreenOn(mContext, true);
        /**
         * 屏幕方向监听
         */
        mOrientationSensorUtils = new OrientationSensorUtils((Activity) mContext, mHandler);
        // 保存系统UI的默认状态
        defaultSystemUiVisibility = ((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility();
        // 控制系统声音
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // 控制音量
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 播放器控件
        ijkPlayer = videoView.findViewById(UZResourcesIDFinder.getResIdID("surfaceView"));
        // The detector turns raw touches on the whole player view into taps and scrolls for
        // PlayerGestureListener.
        final GestureDetector gestureDetector = new GestureDetector(mContext, new PlayerGestureListener());
        // ACTION_DOWN cancels the auto-hide so the panel stays up during a touch. A tap-up is
        // consumed by onSingleTapUp, so endGesture runs when a finger lifts after a scroll.
        // Returning true keeps the rest of each gesture coming to this listener.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mAutoHideRunnable.stop();
                        break;
                }
                if (!gestureDetector.onTouchEvent(event)) {
                    // 处理手势结束
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            endGesture();
                            break;
                    }
                }
                return true;
            }
        });
        // mIndex must be a valid index into mUrlDatas. Each entry supplies the label for the
        // quality button in "name" and the stream address in "url".
        JSONObject playerInfo = mUrlDatas.optJSONObject(mIndex);
        String qingxiduTitle = playerInfo.optString("name");
        String videoPath = playerInfo.optString("url");
        // With one URL, live status comes from the caller's isUiLive flag. With several URLs, it
        // is derived from the chosen URL by UtilsBriteZo.checkIsLive.
        if (mUrlDatas.length() == 1) {
            isPlayerLive = isUiLive;
        } else {
            isPlayerLive = UtilsBriteZo.checkIsLive(videoPath);
        }
        loading = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_loading"));
        ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer mp) {
                // 设置进度条的最大时长
                if (seekBar != null) {
                    // The seek bar's maximum is the duration in milliseconds, so its progress
                    // values are playback positions in milliseconds.
                    seekBar.setMax((int) mp.getDuration());
                }
                // 关闭准备动画
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                // 隐藏回退按钮
                if (backBtn != null) {
                    backBtn.setVisibility(View.GONE);
                }
                // 恢复播放进度
                if (isPlayerLive) {
                    // Live streams discard any stored resume position instead of seeking to it.
                    mProcess = 0;
                } else {
                    if (mProcess > 0) {
                        seekTo(mProcess);
                        mProcess = 0;
                    }
                }
                // 开始播放,如果是选择画质，准备好之后,自动播放
                if (isSelectQingxidu) {
                    // Playback was already started right after setVideoPath. The three branches
                    // therefore either confirm it, restart it after 300 ms, or pause it behind the
                    // background view when autoplay is off.
                    start();
                } else {
                    if (isAutoPlay) {
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                start();
                            }
                        }, 300);
                    } else {
                        if (llbg != null) {
                            llbg.setVisibility(View.VISIBLE);
                        }
                        ijkPlayer.pause();
                    }
                }
            }
        });
        ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            // what(int) : 播放出现错误类型，
            // what 与 extra数据类型可以参照错误码(ErrorCode).
            // 注 ：IMediaPlayer.MEDIA_ERROR_UNKNOWN
            //      -1
            // extra 参照Android.media.MediaPlayer.OnErrorListener 中的值.
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // 显示加载背景和loading图标
                if (llbg != null) {
                    // Showing the loading view also keeps operatorPanl from opening the panels.
                    // Returning true reports the error as handled.
                    llbg.setVisibility(View.VISIBLE);
                }
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
                backBtnIsShowAndHid();
                mControl.playerErrorEnd();
                return true;
            }
        });
        ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
                if (llbg != null) {
                    llbg.setVisibility(View.VISIBLE);
                }
                mControl.playerCompletion();
            }
        });
        ijkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    // While the loading view is visible, operatorPanl keeps the bars hidden. When
                    // buffering ends, the back button takes on the top bar's current visibility.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // 显示正在缓冲图标
                        if (loading != null) {
                            loading.setVisibility(View.VISIBLE);
                        }
                        backBtnIsShowAndHid();
                        mControl.bufferingStart();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // 隐藏正在缓冲图标
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                        if (backBtn != null && topBar != null) {
                            backBtn.setVisibility(topBar.getVisibility());
                        }
                        mControl.bufferingEnd();
                        break;
                }
                return true;
            }
        });
        ijkPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            // mCurrentBufferPercentage 当前的缓冲率
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // Stored as a percentage from 0 to 100. syncProgress scales it by the duration to
                // draw the buffered part of the seek bar.
                mCurrentBufferPercentage = percent;
            }
        });
        ijkPlayer.setAspectRatio(mScalingMode);
        ijkPlayer.setPlayerLive(isPlayerLive);
        ijkPlayer.setHeaders(UtilsBriteZo.getMapFromJSON(headers));
        ijkPlayer.setOptions(options);
        // Aspect ratio, live flag, headers and options are all applied before the path is set, so
        // they are in place for the new stream.
        ijkPlayer.setVideoPath(videoPath);
        // 开始播放
        ijkPlayer.start();
        // 保证点击上方控制区域，不会隐藏
        topBar = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_top_box"));
        // The top bar consumes its own touches, so taps on it never reach the player view's
        // gesture detector and never toggle the panel. When the top bar exists, the back button
        // and title views are assumed to exist as well.
        if (topBar != null) {
            topBar.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
            // 顶部返回按钮
            backBtn = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_finish"));
            // Reports whether the player is currently full screen, so the caller can decide
            // between leaving full screen and leaving the page.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // 点击返回按钮
                    mControl.clickBackBtn(isScreenFull);
                }
            });
            TextView title = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_title"));
            mControl.setTextStyle(title);
            if (!TextUtils.isEmpty(mTitle)) {
                title.setText(mTitle);
            }
        }
        // 保证点击下方控制区域，不会隐藏
        bottomBar = videoView.findViewById(UZResourcesIDFinder.getResIdID("ll_bottom_bar"));
        // Consumes touches for the same reason as the top bar: drags on the seek bar must not also
        // toggle the panel.
        if (bottomBar != null) {
            bottomBar.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
        }
        // 播放/暂停按钮
        videoPlay = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_play"));
        // Each tap flips between playing and paused based on the player's state at that moment.
        if (videoPlay != null) {
            videoPlay.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (!ijkPlayer.isPlaying()) {
                        start();
                    } else {
                        pause();
                    }
                }
            });
        }
        // 清晰度按钮
        qingxiduBtn = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_qingxidu"));
        // The button's label is the "name" of the entry that is playing now.
        if (qingxiduBtn != null) {
            mControl.setTextStyle(qingxiduBtn);
            qingxiduBtn.setText(qingxiduTitle);
            // Measuring with UNSPECIFIED gives the menu's natural height. The y offset then places
            // the menu just above the bottom bar: for a screen 1080 px high, a menu of 300 px and
            // a bar of 120 px, y = 1080 - 300 - 120 = 660.
            qingxiduBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    View contentView = getPopupWindowContentView(v);
                    /**
                     * 测量View的宽高
                     */
                    contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int menuHeight = contentView.getMeasuredHeight();
                    int bottomHeight = bottomBar.getHeight();
                    int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;// 显示屏高度
                    mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable());
                    mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, v.getLeft(), screenHeight - menuHeight - bottomHeight);
                }
            });
        }
        // 全屏按钮是否存在
        fullBtn = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_full"));
        // Only the flag is flipped here, and the caller is told the new value. The system bars and
        // panels change when syncScreenFullState runs.
        if (fullBtn != null) {
            fullBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    isScreenFull = !isScreenFull;
                    mControl.clickFullBtn(isScreenFull);
                }
            });
        }
        // 进度控制部分控件配置
        seekBar = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_seekBar"));
        // Both time labels are styled with no null check, and syncProgress writes to them, so the
        // layout must contain them.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(mSeekListener);
        }
        currentTime = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_currentTime_left"));
        mControl.setTextStyle(currentTime);
        endTime = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_endTime_left"));
        mControl.setTextStyle(endTime);
        rllogo = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_logoimagebar"));
        if (rllogo != null) {
            ImageView logoImage = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_logoimage"));
            mControl.onShowLogo(rllogo, logoImage);
        }
        // 显示加载的图标,ImageView动图显示
        llbg = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_ll_bg"));
        // The thumbnail is handed to the callback only when the background container exists.
        if (llbg != null) {
            GifImageView ivThumbnail = videoView.findViewById(UZResourcesIDFinder.getResIdID("app_video_iv_trumb"));
            mControl.onShowThumbnail(ivThumbnail);
        }
        backBtnIsShowAndHid();
        // The start state is background and loading shown, bars hidden. syncScreenFullState then
        // calls operatorPanl, which sees the loading view visible, keeps the panels hidden and
        // leaves isShowControlPanel false.
        if (llbg != null) {
            llbg.setVisibility(View.VISIBLE);
        }
        // 显示正在缓冲图标
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        // 隐藏头部布局
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        // 同步全屏状态
        syncScreenFullState(isScreenFull);
        // 开启方向监听
        mOrientationSensorUtils.onResume();
    }

    /**
     * 弹出框的内容配置
     *
     * @param v
     * @return
     */
    private View getPopupWindowContentView(View v) {
        // The popup layout must contain the views menu_item0 through menu_item{n-1}, and
        // menu_line1 onward, for n URLs.
        int layoutId = UZResourcesIDFinder.getResLayoutID("mo_playmodule_popup_content_layout"); // 获取到文件的layout.id资源
        View contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        /**
         * 画质链接的数据
         */
        for (int i = 0; i < mUrlDatas.length(); i++) {

            // Each item's id is replaced by its list index, so the click handler can report the
            // index directly through v.getId().
            String name = mUrlDatas.optJSONObject(i).optString("name");
            /**
             * 条目默认隐藏
             */
            int itemIndex = UZResourcesIDFinder.getResIdID("menu_item" + i);
            TextView itemView = contentView.findViewById(itemIndex);
            mControl.setTextStyle(itemView);
            itemView.setText(name);
            itemView.setId(i);
            itemView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mControl.onSelectQingxidu(v.getId());
                }
            });
            /**
             * 如果长度大于1，则第一行，不显示下划线，
             * 之后出现的条目，都需要展示下划线
             */
            if (i > 0) {
                // A divider is shown above every item except the first.
                int lineIndex = UZResourcesIDFinder.getResIdID("menu_line" + i);
                View lineView = contentView.findViewById(lineIndex);
                lineView.setVisibility(View.VISIBLE);
            }
        }
        return contentView;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Hiding the background view here lets the paused frame show. The callback then updates
        // the caller's state.
        if (ijkPlayer != null) {
            // 隐藏加载进度框
            if (llbg != null) {
                llbg.setVisibility(View.GONE);
            }
            // 暂停播放
            ijkPlayer.pause();
            // 更新状态
            mControl.clickPauseBtn();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // start() is also called from onPrepared and the play button, so every start hides the
        // background and notifies the callback.
        if (ijkPlayer != null) {
            // 隐藏加载进度框
            if (llbg != null) {
                llbg.setVisibility(View.GONE);
            }
            // 开始播放
            ijkPlayer.start();
            // 更新状态
            mControl.clickPlayBtn();
        }
    }

    /**
     * @param m
     * 设置当前播放进度
     */
    public void seekTo(int m) {
        // Any position past the duration falls back to 0 rather than to the end. With a duration
        // of 60,000 ms, seekTo(75,000) starts from 0, and negative values also become 0.
        if (m > ijkPlayer.getDuration()) {
            m = 0;
        }
        if (m <= 0) {
            m = 0;
        }
        ijkPlayer.seekTo(m);
    }

    /**
     * 设置当前播放倍速
     */
    public void setSpeed(float playSpeed) {
        // The speed is clamped to the range 0.1 to 1.9. For example, 2.0 becomes 1.9 and 0.05
        // becomes 0.1.
        if (playSpeed > 1.9f) {
            playSpeed = 1.9f;
        }
        if (playSpeed <= 0.1f) {
            playSpeed = 0.1f;
        }
        ijkPlayer.setSpeed(playSpeed);
    }

    /**
     * 获取当前播放进度
     */
    public long getCurrentPosition() {
        return ijkPlayer.getCurrentPosition();
    }

    /**
     * 获取当前播放总时长
     */
    public long getDuration() {
        return ijkPlayer.getDuration();
    }

    /**
     * @param m
     * 设置播放器的音量，音量范围0-100
     */
    public void setStreamVolume(int m) {
        // Maps a 0 to 100 scale onto the music stream's steps using integer division. With 15
        // steps, 50 gives 50 * 15 / 100 = 7. Flag 0 changes the volume without showing the system
        // volume UI.
        if (m > 100) {
            m = 100;
        }
        if (m <= 0) {
            m = 0;
        }
        int currentVolume = m * mMaxVolume / 100;
        if (currentVolume > mMaxVolume) {
            currentVolume = mMaxVolume;
        } else if (currentVolume < 0) {
            currentVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }

    /**
     * 切换顶部状态栏、底部控制板的选项及可交互状态
     */
    public void operatorPanl() {
        /**
         * 如果正在加载，不可操作上下控制面板
         */
        if (loading != null) {
            // While the loading view is visible, every call forces both bars hidden and stops the
            // refresh and auto-hide. This path dereferences backBtn, topBar and bottomBar, so they
            // must exist whenever the loading view does.
            if (loading.getVisibility() == View.VISIBLE) {
                isShowControlPanel = false;
                backBtn.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                mAutoHideRunnable.stop();
                if (isScreenFull) {
                    hideActionBar();
                } else {
                    showActionBar();
                }
                backBtnIsShowAndHid();
            } else {
                // 切换头部和底部的工具栏
                isShowControlPanel = !isShowControlPanel;
                // Each call flips the panel's state, so callers such as syncScreenFullState and
                // the auto-hide runnable toggle it rather than set it.
                if (isShowControlPanel) {
                    // 首先顶部的标题栏要优先展示
                    // 顶部工具栏是否显示
                    if (isTopView) {
                        topBar.setVisibility(View.VISIBLE);
                    } else {
                        topBar.setVisibility(View.GONE);
                    }
                    backBtnIsShowAndHid();
                    if (isScreenFull) {
                        // 检查是不是多条链接
                        if (mUrlDatas.length() == 1) {
                            // The quality button appears only in full screen, and only when there
                            // is more than one URL to choose from.
                            qingxiduBtn.setVisibility(View.GONE);
                        } else {
                            qingxiduBtn.setVisibility(View.VISIBLE);
                        }
                        fullBtn.setVisibility(View.VISIBLE);
                    } else {
                        qingxiduBtn.setVisibility(View.GONE);
                        // 是否显示全屏按钮
                        if (isFullBtn) {
                            fullBtn.setVisibility(View.VISIBLE);
                        } else {
                            fullBtn.setVisibility(View.GONE);
                        }
                    }
                    // 进度条和 当前播放时间
                    if (isUiLive) {
                        /**
                         *   预先设定的模式为直播模式
                         */
                        // 进度条
                        findViewByIdPublic("app_video_ll_seek").setVisibility(View.INVISIBLE);
                        // 时间播放进度
                        findViewByIdPublic("app_video_lift").setVisibility(View.GONE);
                    } else {
                        /**
                         * 内部播放器是直播模式
                         */
                        if (isPlayerLive) {
                            // 进度条
                            findViewByIdPublic("app_video_ll_seek").setVisibility(View.INVISIBLE);
                            // 时间播放进度
                            findViewByIdPublic("app_video_lift").setVisibility(View.GONE);
                        } else {
                            /**
                             * 必须要下面的条件下，才需要判断
                             */
                            // 进度条
                            if (isShowProcessView) {
                                // Outside both live modes, these two flags decide what shows. The
                                // seek row uses INVISIBLE so it keeps its space in the bar, while
                                // the time row uses GONE. In either live mode both rows are hidden
                                // in the same way.
                                findViewByIdPublic("app_video_ll_seek").setVisibility(View.VISIBLE);
                            } else {
                                findViewByIdPublic("app_video_ll_seek").setVisibility(View.INVISIBLE);
                            }
                            // 时间播放进度
                            if (isShowTimeLable) {
                                findViewByIdPublic("app_video_lift").setVisibility(View.VISIBLE);
                            } else {
                                findViewByIdPublic("app_video_lift").setVisibility(View.GONE);
                            }
                        }
                    }
                    /**
                     * 必须在以上条件成立后，才能出现
                     */
                    bottomBar.setVisibility(View.VISIBLE);
                    // The icon is updated and the refresh loop started only after the bottom bar
                    // is visible. The auto-hide is then armed for 5 seconds.
                    updatePausePlay();
                    mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                    mAutoHideRunnable.start();
                } else {
                    // 隐藏顶部和底部的工具栏
                    backBtn.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                    mAutoHideRunnable.stop();
                }
                // After every toggle, the system bars are hidden in full screen and restored
                // otherwise, each after the 500 ms delay used by those helpers.
                if (isScreenFull) {
                    hideActionBar();
                } else {
                    showActionBar();
                }
            }
        }
    }

    /**
     * 更新播放标志
     */
    private void updatePausePlay() {
        // videoPlay must exist. The icon shows the action a tap would take: the pause icon while
        // playing.
        if (ijkPlayer.isPlaying()) {
            videoPlay.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_playmodule_player_icon_media_pause"));
        } else {
            videoPlay.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_playmodule_player_icon_media_play"));
        }
    }

    /**
     * 销毁当前页面播放的资源
     */
    public void onDestroy() {
        // 移除一切消息
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        // Teardown runs in this order: stop the UI timers, release the orientation listener, stop
        // the player, drop the wake lock, then clear the shared instance so the next obtain()
        // builds a new one.
        mAutoHideRunnable.stop();
        // 销毁方向传感器
        mOrientationSensorUtils.destory();
        // 销毁当前页面播放的视频
        ijkPlayer.stopPlayback();
        this.ijkPlayer = null;
        // 清除屏幕常亮
        keepScreenOn(mContext, false);
        ijkPlayerManager = null;
    }

    /**
     * 当前播放器进入后台停止
     */
    public void onPause() {
        // Pauses the player directly, without hiding the background view or notifying the callback
        // the way pause() does.
        ijkPlayer.pause();
    }

    /**
     * 当前播放器回到前台启动
     */
    public void onResume() {
        ijkPlayer.start();
    }

    /**
     * 获取当前视频的进度
     */
    public void getCurrentTime() {
        // Caches the same value as setCurrentTimeCache, for use as the resume point of
        // selectVrView.
        currentPosition = ijkPlayer.getCurrentPosition();
    }

    /**
     * 同步全屏状态
     *
     * @param isfull
     */
    public void syncScreenFullState(boolean isfull) {
        // operatorPanl flips the panel. If the panel was shown and nothing is loading, this call
        // hides it. While loading, it keeps the panel hidden.
        isScreenFull = isfull;
        if (isScreenFull) {
            hideActionBar();
        } else {
            showActionBar();
        }
        // 刷新下界面状态
        operatorPanl();
    }

    /**
     * 处理手势结束
     */
    private void endGesture() {
        // Resetting volume to -1 makes the next volume swipe read the system volume again as its
        // base. A pending swipe seek is applied at once, and the centre overlay is hidden 500 ms
        // later.
        volume = -1;
        // 隐藏快进快退
        if (newPosition >= 0) {
            mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            mHandler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        mHandler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
        if (mAutoHideRunnable != null) {
            mAutoHideRunnable.start();
        }
    }

    /**
     * 同步进度栏
     *
     * @return
     */
    private long syncProgress() {
        // Returns 0 while dragging or when views are missing, and then leaves the seek bar and
        // labels untouched.
        long position;
        if (isDragging || ijkPlayer == null || seekBar == null) {
            position = 0;
        } else {
            position = ijkPlayer.getCurrentPosition();
            long duration = ijkPlayer.getDuration();
            seekBar.setProgress((int) position);
            // Buffered share of the whole video in milliseconds. For example, a duration of
            // 200,000 at 40 % gives 80,000.
            int percent = (int) (duration * mCurrentBufferPercentage / 100);
            seekBar.setSecondaryProgress(percent);
            currentTime.setText(generateTime(position));
            endTime.setText(generateTime(duration));
        }
        return position;
    }

    /**
     * 播放时间标签生成
     *
     * @param time
     * @return
     */
    @SuppressLint("DefaultLocale") private String generateTime(long time) {
        // Hours appear only when present. For example, 3,725,000 ms gives 3725 s, which is
        // 01:02:05, and 125,000 ms gives 02:05.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * @param context
     * @param on
     *            维持屏幕常亮
     */
    public void keepScreenOn(Context context, boolean on) {
        if (on) {
            // 释放之前未释放的常亮锁
            if (wakeLock != null && wakeLock.isHeld()) {
                // Any lock already held is released first, so repeated rebuilds through viewPublic
                // do not stack locks. The new lock has no timeout and is held until
                // keepScreenOn(false) is called.
                wakeLock.release();
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            // ON_AFTER_RELEASE keeps the screen on a little longer after the release.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * @param id 视频播放器的IJKplayer的id
     * @return 返回视频播放中的资源id
     * 公用的id处理
     */
    public View findViewByIdPublic(String id) {
        // Looks the resource name up on every call and returns null when the current layout has no
        // view with that name.
        return videoView.findViewById(UZResourcesIDFinder.getResIdID(id));
    }

    /**
     * 处理回退处理
     */
    public void backBtnIsShowAndHid() {
        // The top-left container is 55 dp wide whenever the back button may be shown, and 10 dp
        // otherwise. The button stays visible while loading and otherwise follows the top bar.
        // When both views exist, loading and topBar are assumed non-null.
        View view = findViewByIdPublic("app_video_topleft");
        if (backBtn != null && view != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (isScreenFull) {
                /**
                 * 全屏播放触发
                 */
                lp.width = UZCoreUtil.dipToPix(55);
                view.setLayoutParams(lp);
                if (loading.getVisibility() == View.VISIBLE) {
                    backBtn.setVisibility(View.VISIBLE);
                } else {
                    backBtn.setVisibility(topBar.getVisibility());
                }
            } else {
                if (isBackBtn) {
                    lp.width = UZCoreUtil.dipToPix(55);
                    view.setLayoutParams(lp);
                    if (loading.getVisibility() == View.VISIBLE) {
                        backBtn.setVisibility(View.VISIBLE);
                    } else {
                        backBtn.setVisibility(topBar.getVisibility());
                    }
                } else {
                    lp.width = UZCoreUtil.dipToPix(10);
                    view.setLayoutParams(lp);
                    backBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    // isHorizontal and isVolume are decided once per gesture, on the first scroll after a touch
    // down, so a swipe cannot change direction or side partway through.
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean isHorizontal;

        private boolean isVolume;

        private boolean isDownTouch;

        // 双击
        @Override public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed with no action.
            return true;
        }

        // 按下
        @Override public boolean onDown(MotionEvent e) {
            // Marks a new gesture so that the next onScroll chooses its direction and side afresh.
            isDownTouch = true;
            return super.onDown(e);
        }

        // 控制进度、音量和亮度
        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean isOpen = false;
            // 是否内置展示
            if (defaultBtn) {
                // Scroll gestures work only with the built-in controls, and only when the flag for
                // the current mode (full screen or small) is on.
                if (isScreenFull) {
                    isOpen = isOpenGesture;
                } else {
                    isOpen = isSmallOpenGesture;
                }
                if (isOpen) {
                    // x and y are the total offsets from the touch-down point, not the per-event
                    // distances, so each slide handler sees the whole swipe so far.
                    float oldX = e1.getX(), oldY = e1.getY();
                    float y = oldY - e2.getY();
                    float x = oldX - e2.getX();
                    if (isDownTouch) {
                        // A gesture is horizontal when the first scroll step moves at least as far
                        // sideways as up or down. Starting on the right half controls volume, and
                        // starting on the left half controls brightness.
                        isHorizontal = Math.abs(distanceX) >= Math.abs(distanceY);
                        isVolume = oldX > videoView.getWidth() * 0.5f;
                        isDownTouch = false;
                    }
                    if (isHorizontal) {
                        // 直播不可快进快退
                        if (!isPlayerLive) {
                            // Dragging right makes x negative, so the fraction is positive. On a
                            // 1000 px wide view, a 250 px drag to the right gives 0.25.
                            onProgressSlide(-x / videoView.getWidth());
                        }
                    } else {
                        // y为正数 手指向上移动 音量增加 亮度增加
                        float percent = y / videoView.getHeight();
                        // y is positive when the finger moves up, so moving up raises the volume
                        // or brightness.
                        if (isVolume) {
                            onVolumeSlide(percent);
                        } else {
                            onBrightnessSlide(percent);
                        }
                    }
                    // The superclass returns false here, so the detector leaves the final
                    // ACTION_UP unconsumed and endGesture runs.
                    return super.onScroll(e1, e2, distanceX, distanceY);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // 单击
        @Override public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles the panel and then notifies the callback.
            operatorPanl();
            mControl.onSingleTapUp();
            return true;
        }
    }

    /**
     * 视频快进快退
     *
     * @param percent
     * @return
     * void
     */
    private void onProgressSlide(float percent) {
        // Only computes and shows the target. The target is stored in newPosition and applied by
        // endGesture through MESSAGE_SEEK_NEW_POSITION.
        long position = ijkPlayer.getCurrentPosition();
        long duration = ijkPlayer.getDuration();
        // A full-width swipe moves at most 100 s, and never past the remaining time forward or the
        // elapsed time back. For example, with a duration of 600,000 and a position of 550,000, a
        // half-width swipe gives +25,000 ms.
        long deltaMax = Math.min(100000, percent < 0 ? position : duration - position);
        long delta = (long) (deltaMax * percent);
        newPosition = delta + position;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            // When clamped at 0, delta becomes the actual distance back, so the label shows how
            // far the seek really goes.
            delta = -position;
        }
        // The offset is shown in whole seconds. Movements under one second leave the overlay as it
        // was.
        int showDelta = (int) delta / 1000;
        if (showDelta != 0) {
            findViewByIdPublic("app_video_fastForward_box").setVisibility(View.VISIBLE);
            findViewByIdPublic("app_video_volume_box").setVisibility(View.GONE);
            findViewByIdPublic("app_video_brightness_box").setVisibility(View.GONE);
            String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
            TextView appVideoFastForward = (TextView) findViewByIdPublic("app_video_fastForward");
            appVideoFastForward.setText(text + "s");
            TextView appVideoFastForwardTarget = (TextView) findViewByIdPublic("app_video_fastForward_target");
            appVideoFastForwardTarget.setText(generateTime(newPosition) + "/");
            TextView videoFastForwardAll = (TextView) findViewByIdPublic("app_video_fastForward_all");
            videoFastForwardAll.setText(generateTime(duration));
        }
    }

    /**
     * 滑动改变声音大小
     */
    private void onVolumeSlide(float percent) {
        // The base volume is captured once per gesture and reset by endGesture, so the swipe is
        // measured from the volume at the start of the gesture.
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0) {
                volume = 0;
            }
        }
        // With 15 steps and a base of 5, a swipe of 0.4 of the height gives 6 + 5 = 11. The result
        // is clamped to the range 0 to the maximum.
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // 变更音量显示
        ImageView appVideoVolumeIcon = (ImageView) findViewByIdPublic("app_video_volume_icon");
        // The label shows a percentage of the maximum, so 11 of 15 shows 73%. A volume of 0 shows
        // "off" with the muted icon.
        int i = (int) (index * 1.0 / mMaxVolume * 100);
        String s = i + "%";
        if (i == 0) {
            s = "off";
        }
        findViewByIdPublic("app_video_fastForward_box").setVisibility(View.GONE);
        findViewByIdPublic("app_video_volume_box").setVisibility(View.VISIBLE);
        findViewByIdPublic("app_video_brightness_box").setVisibility(View.GONE);
        if (i == 0) {
            appVideoVolumeIcon.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_playmodule_player_volume_off_white_36dp"));
        } else {
            appVideoVolumeIcon.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_playmodule_player_volume_up_white_36dp"));
        }
        TextView appVideoVolume = (TextView) findViewByIdPublic("app_video_volume");
        appVideoVolume.setText(s);
    }

    /**
     * @param percent
     * 滑动改变亮度
     */
    private void onBrightnessSlide(float percent) {
        findViewByIdPublic("app_video_fastForward_box").setVisibility(View.GONE);
        findViewByIdPublic("app_video_volume_box").setVisibility(View.GONE);
        findViewByIdPublic("app_video_brightness_box").setVisibility(View.VISIBLE);
        // The system value is read again on every scroll event and the scaled fraction is added
        // each time. The change therefore builds up as events arrive and is not measured from the
        // start of the gesture. For example, 125 + (int)(0.35 * 10) = 128.
        int brightness = getScreenBrightness();
        int newBrightness = brightness + (int) (percent * 10);
        if (newBrightness > 255) {
            newBrightness = 255;
        }
        // The upper clamp is 255, while any negative result becomes 1, not 0.
        if (newBrightness < 0) {
            newBrightness = 1;
        }
        // 变更亮度
        saveScreenBrightness(newBrightness);
        TextView appVideoBrightness = (TextView) findViewByIdPublic("app_video_brightness");
        // Converts 0 to 255 into a percentage with integer division, so 128 shows 50%.
        appVideoBrightness.setText(newBrightness * 100 / 255 + "%");
    }

    /**
     * 将屏幕亮度从自动模式切换为手动模式
     */
    public void setScrennManualMode() {
        // Writing to Settings.System needs the WRITE_SETTINGS permission. A missing
        // brightness-mode setting is only logged.
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            int mode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前屏幕的亮度
     *
     * @return
     */
    private int getScreenBrightness() {
        // Falls back to 125 when the system has no brightness value stored.
        ContentResolver contentResolver = mContext.getContentResolver();
        int defVal = 125;
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, defVal);
    }

    /**
     * @param value 屏幕亮度值 在0~255之间
     *              保存亮度的设置
     */
    private void saveScreenBrightness(int value) {
        // Automatic mode is switched to manual before the value is written, so the new brightness
        // takes effect.
        setScrennManualMode();
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /**
     * 隐藏状态栏
     */
    public void hideActionBar() {
        // The 500 ms delay runs on the looper of the thread that calls this, which must have one.
        // IMMERSIVE_STICKY needs API 19, hence the KITKAT check.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // 隐藏底部按钮的栏目,延时隐藏，限制底部按钮
                VideoPlayUtils.hideActionBar(mContext);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }, 500);
    }

    /**
     * 显示状态栏
     */
    public void showActionBar() {
        // Restores the system UI flags that viewPublic saved when it built the view.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // 显示底部按钮的栏目
                ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(defaultSystemUiVisibility);
                VideoPlayUtils.showActionBar(mContext);
            }
        }, 500);
    }

    /**
     * 自动隐藏控制面板
     */
    private class AutoHideRunnable implements Runnable {
        /**
         * mShouldAutoHide is true only while a hide is scheduled. Repeated start() calls therefore
         * do not push the 5 s timeout back.
         */
        private boolean mShouldAutoHide = false;
        /**
         * The delay, in milliseconds, before the panel is hidden automatically.
         */
        private int AUTO_HIDE_INTERVAL = 5 * 1000;

        /**
         * 开启自动隐藏
         */
        public void start() {
            // 刷新进度
            mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            // Every start also sends a progress refresh. The hide is scheduled only if none is
            // pending, so repeated start calls keep the first timeout.
            if (!mShouldAutoHide) {
                mShouldAutoHide = true;
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, AUTO_HIDE_INTERVAL);
            }
        }

        /**
         * 停止自动隐藏
         */
        public void stop() {
            // Every stop also closes the quality menu, so touching down, hiding the panel or
            // rebuilding the view all dismiss it.
            if (mShouldAutoHide) {
                mHandler.removeCallbacks(this);
                mShouldAutoHide = false;
            }
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }

        /**
         * Hides the panel only if it is still shown. The hide branch of operatorPanl calls stop(),
         * which clears mShouldAutoHide for the next start.
         */
        @Override public void run() {
            if (mShouldAutoHide) {
                mHandler.removeCallbacks(this);
                if (isShowControlPanel) {
                    operatorPanl();
                }
            }
        }
    }

    /**
     * 进度改变的监听
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // While the user drags, only the label follows the thumb. The player seeks when the drag
        // ends.
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                currentTime.setText(generateTime(progress));
            }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
            // Halting the refresh loop keeps syncProgress from moving the thumb while the user
            // holds it.
            isDragging = true;
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            // The progress value is a position in milliseconds, because the bar's maximum is the
            // duration. The refresh restarts one second after the seek.
            ijkPlayer.seekTo(seekBar.getProgress());
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            isDragging = false;
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }
    };
}
