package com.britezo.ijkplayer.module;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * 播放器的回调接口，由调用方（模块）实现
 */
public interface IControlPLayer {

    /**
     * 反向横屏
     */
    void landscapeLeft();

    /**
     * 正向横屏
     */
    void landscapeRight();

    /**
     * 播放出错
     */
    void playerErrorEnd();

    /**
     * 播放完成
     */
    void playerCompletion();

    /**
     * 开始缓冲
     */
    void bufferingStart();

    /**
     * 缓冲结束
     */
    void bufferingEnd();

    /**
     * 点击返回按钮
     */
    void clickBackBtn(boolean isScreenFull);

    /**
     * 点击全屏按钮
     */
    void clickFullBtn(boolean isScreenFull);

    /**
     * 点击播放
     */
    void clickPlayBtn();

    /**
     * 点击暂停
     */
    void clickPauseBtn();

    /**
     * 设置文字样式
     */
    void setTextStyle(TextView textView);

    /**
     * 显示logo
     */
    void onShowLogo(RelativeLayout logoBar, ImageView logoImage);

    /**
     * 显示缩略图
     */
    void onShowThumbnail(GifImageView thumbnail);

    /**
     * 选择画质
     */
    void onSelectQingxidu(int index);

    /**
     * 单击播放器
     */
    void onSingleTapUp();
}
