// Stand-in for the video player SDK's IVideoViewBase (com.tencent.qqlive.mediaplayer.view), which
// cannot be had: the view a player draws into (the implementation is a View).
package com.tencent.qqlive.mediaplayer.view;

public interface IVideoViewBase {

	interface IVideoViewCallBack {
		void onSurfaceCreated(Object surface);

		void onSurfaceChanged(Object surface);

		void onSurfaceDestory(Object surface);
	}

	void addViewCallBack(IVideoViewCallBack callBack);

	void removeViewCallBack(IVideoViewCallBack callBack);

	boolean isSurfaceReady();
}
