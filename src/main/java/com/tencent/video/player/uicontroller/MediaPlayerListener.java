package com.tencent.video.player.uicontroller;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

/**
 * 用于回调MediaPlayer中的一些状态
 */
public interface MediaPlayerListener {
	/**
	 * 视频切换时回调
	 * 
	 * @param url
	 *            视频url
	 */
	public void onUrlChanged(String url);

	/**
	 * 进度改变时回调
	 * 
	 * @param url
	 *            视频的url
	 * @param progress
	 *            播放进度 ms
	 * @param duration
	 *            视频时长 ms
	 */
	public void onProgress(String url, long progress, long duration);

	/**
	 * 缓冲状态改变时回调
	 * 
	 * @param url
	 *            视频url
	 * @param isBuffering
	 *            状态是否改变为缓冲
	 */
	public void onBufferingChanged(String url, boolean isBuffering);

	/**
	 * 切换清晰度开始回调
	 * 
	 * @param url
	 *            切换视频url
	 * @param isNeedSeek
	 *            是否seek至当前播放时间
	 * @param currentPostion
	 *            播放时间，单位ms
	 */
	public void onVideoSwitched(String url, boolean isNeedSeek,
			long currentPostion);

	/**
	 * 播放错误时回调
	 * 
	 * @param url
	 *            当前播放视频的url
	 */
	public void onVideoError(String url);

	/**
	 * 切换清晰度完成回调
	 * 
	 * @param url
	 *            切换视频url
	 * @param isNeedSeek
	 *            是否seek至当前播放时间
	 * @param currentPostion
	 *            播放时间，单位ms
	 */
	public void onSwitchComplete(String url, boolean isNeedSeek,
			long currentPostion);

	/**
	 * Called with the url of the video whose playback starts.
	 */
	public void onVideoStart(String url);

	/**
	 * 视频截图回调
	 */
	public void onFrameCaptured(TVK_IMediaPlayer obj, int stCapDirection, int nResult, int height, Bitmap bitmap);

}
