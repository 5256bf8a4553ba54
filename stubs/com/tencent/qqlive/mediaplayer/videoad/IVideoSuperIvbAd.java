// Stand-in for the video player SDK's IVideoSuperIvbAd (com.tencent.qqlive.mediaplayer.videoad),
// which cannot be had: the larger advertisement shown over a playing video (SuperIvbAdImpl implements
// it), and the callback told of it.
package com.tencent.qqlive.mediaplayer.videoad;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface IVideoSuperIvbAd {

	interface Callback {
		void onReceiveAd();

		void onFailed(int errorCode, boolean noAd);

		void onLandingViewClosed();

		void onLandingViewWillPresent();

		void onPauseApplied();

		void onResumeApplied();

		void onAdFinished();

		/** Where the video is now, in milliseconds. */
		long getPlayPosition();
	}

	void setCallback(Callback callback);

	void loadAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo);

	void closeAd();

	void release();

	boolean dispatchTouch(View view, MotionEvent event);

	boolean isMidPagePresent();

	void removeMidPage();

	void setVideoView(IVideoViewBase videoView);
}
