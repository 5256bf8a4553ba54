// Stand-in for the video player SDK's TVK_IMediaPlayer (com.tencent.qqlive.mediaplayer.api), which
// cannot be had: the player the app drives, and the listeners it reports to.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface TVK_IMediaPlayer {

	interface OnCompletionListener {
		void onCompletion(TVK_IMediaPlayer mp);
	}

	interface OnVideoPreparingListener {
		void onVideoPreparing(TVK_IMediaPlayer mp);
	}

	interface OnVideoPreparedListener {
		void onVideoPrepared(TVK_IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(TVK_IMediaPlayer mp, int errorType, int errorCode, int extraCode, String detail, Object info);
	}

	interface OnInfoListener {
		boolean onInfo(TVK_IMediaPlayer mp, int what, Object extra);
	}

	interface OnNetVideoInfoListener {
		void onNetVideoInfo(TVK_IMediaPlayer mp, TVK_NetVideoInfo netVideoInfo);
	}

	interface OnPermissionTimeoutListener {
		void onPermissionTimeout(TVK_IMediaPlayer mp);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(TVK_IMediaPlayer mp);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TVK_IMediaPlayer mp, int width, int height);
	}

	interface OnCaptureImageListener {
		void onCaptureImageSucceed(TVK_IMediaPlayer mp, int id, int width, int height, Bitmap bitmap);

		void onCaptureImageFailed(TVK_IMediaPlayer mp, int id, int errorCode);
	}

	interface OnGetVideoPlayUrlListener {
		void onGetVideoPlayUrl(TVK_IMediaPlayer mp, String url);
	}

	interface OnControllerClickListener {
		void onAttationClick(TVK_PlayerVideoInfo info);

		void onBackClick(TVK_PlayerVideoInfo info);

		void onBackOnFullScreenClick(TVK_PlayerVideoInfo info);

		void onCacheClick(TVK_PlayerVideoInfo info);

		void onFeedbackClick(TVK_PlayerVideoInfo info);

		void onFullScreenClick(TVK_PlayerVideoInfo info);

		void onScreenShotClick(TVK_PlayerVideoInfo info);

		void onReopenClick(TVK_NetVideoInfo.RecommadInfo info);
	}

	void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPositionMillis, long skipEndMillis);

	void openMediaPlayerByUrl(Context context, String url, long startPositionMillis, long skipEndMillis);

	void updatePlayerVideoView(IVideoViewBase videoView);

	void start();

	void pause();

	void stop();

	/** Stops; the flag tells whether the last frame may stay shown (the stand-in shows none). */
	void stop(boolean keepLastFrame);

	void release();

	void seekTo(int positionMillis);

	boolean isPlaying();

	boolean isPauseing();

	long getDuration();

	long getCurrentPostion();

	int getVideoWidth();

	int getVideoHeight();

	void switchDefinition(String definition);

	void setVideoScaleParam(int width, int height, float scale);

	void setXYaxis(int mode);

	boolean setOutputMute(boolean mute);

	int captureImageInTime(int width, int height) throws IllegalAccessException;

	void startPlayDanmu();

	void stopPlayDanmu();

	void pauseDownload();

	void resumeDownload();

	boolean getRecommandState();

	void setOnCompletionListener(OnCompletionListener l);

	void setOnVideoPreparingListener(OnVideoPreparingListener l);

	void setOnVideoPreparedListener(OnVideoPreparedListener l);

	void setOnErrorListener(OnErrorListener l);

	void setOnInfoListener(OnInfoListener l);

	void setOnNetVideoInfoListener(OnNetVideoInfoListener l);

	void setOnPermissionTimeoutListener(OnPermissionTimeoutListener l);

	void setOnSeekCompleteListener(OnSeekCompleteListener l);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

	void setOnCaptureImageListener(OnCaptureImageListener l);

	void setOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener l);

	void setOnControllerClickListener(OnControllerClickListener l);
}
