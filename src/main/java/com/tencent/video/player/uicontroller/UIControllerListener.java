/*
 * The host's contract with the player overlay views. The views report user actions such as seek,
 * pause, play, back and episode selection through it, and read the current position, duration and
 * video info from it.
 */
package com.tencent.video.player.uicontroller;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.video.player.uicontroller.config.UIconfig;

/**
 * 监听播放器中的一些触摸UI事件、状态
 */
public interface UIControllerListener {

    /**
     * 控制条的状态发生改变回调
     */
    public void onStateChanged(int visable);

    /**
     * 拖动进度回调
     */
    public void onSeek(int v, int state, float progress);

    /**
     * The overlay views cast this to int before passing it to onRecommendSelected.
     */
    public long getCurrentPosition();

    public long getDuration();

    public VideoInfoUI getVideoInfo();

    public void onReplay();

    public void onSwitchdefinition();

    public void onFullScreenChanged(boolean isFullScreen);

    /**
     * 暂停回调
     */
    public void onPause();

    /**
     * 播放回调
     */
    public void onPlay();

    /**
     * 下一期回调
     */
    public void onNextEpisode();

    /**
     * 切换剧集
     */
    public void onRecommendSelected(int tabId, String SubjectName,
            String jsonResponse, TVK_NetVideoInfo.RecommadInfo info);

    /**
     * 返回按钮点击回调
     */
    public void onBack();

    /**
     * response listener
     */
    public void onResponseState(UIconfig.RESPANSESTATE state);
}
