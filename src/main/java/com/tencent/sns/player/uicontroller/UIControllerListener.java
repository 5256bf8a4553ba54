/*
 * Callback contract the player UI views use to drive playback and to query it. It covers seek,
 * start, full-screen exit, reopening after an error, mobile-network playback, loading, danmu and
 * image capture. It also reports position, duration, video info and try count.
 */
package com.tencent.sns.player.uicontroller;

import android.view.MotionEvent;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.sns.player.uicontroller.config.UIconfig;

public interface UIControllerListener
{
	public void setXYaxis(int pos );
	
	/**
	 * seek到指定的位置播放，单位为毫秒
	 */
	public void seekPlayOnClick(int mil);
	/**
	 * 开始播放，是针对与VOD播放暂停的接口
	 * @param isStartTimer 是否要启动计时任务，如果是直播，应该要停止计时任务，如果是点播，应该要启动计时任务
	 */
	public void startPlayOnClick(boolean isStartTimer);
	
	/**
	 * 返回播放的时间，毫秒为单位
	 */
	public long getPlayPostion();
	
	/**
	 * 返回视频总的时长，单位也是毫秒
	 */
	public long getTotlePlayTime();
	/**
	 * 直接退出全屏接口
	 */
	public void exitFullScreen();
	
	public void fullScreenOnClick();
	
	public boolean onTouch(MotionEvent event);
	/**
	 * 播放错误之后，再次点击屏幕再次播放的时候调用这个接口
	 * @param url 播放的url地址
	 * @param vid 对应的Vid，视频的ID
	 * @param adCur 当前的电影所对应的广告播放列表
	 */
	public void reOpen(int pos,String url, String vid, TVK_NetVideoInfo.RecommadInfo adCur);
	/**
	 * 使用2G,3G网络继续播放所对应的操作。
	 */
	public void playVideoByMobileNet(boolean play);
	
	/**
	 * 获取当前视频的信息
	 */
	public VideoInfoUI getVideoInfoUI();
	
	/**
	 * Playerror sends BACK_CLICK here when back is clicked in portrait.
	 */
	public void UIClickResponse(UIconfig.RESPANSESTATE state);
	
	/**
	 * 获取当前操作的尝试的次数
	 */
	public int getTryTime();
	
	public void setVideoScaleParam(int hidecount,int videocount,float number);
	/**
	 * 取消Loading
	 */
	public void hideLoading();
	/**
	 * 打开Loading
	 */
	public void preLoading();
	
	public void startDanmuOnClick(boolean flag);
	public void startDanmu();
	public void stopDanmu();
	
	public void CaptureImage(String path, String format);
	public void sendDanmuClick();
	
}
