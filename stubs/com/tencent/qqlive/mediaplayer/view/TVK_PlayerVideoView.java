// Stand-in for the video player SDK's TVK_PlayerVideoView (com.tencent.qqlive.mediaplayer.view),
// which cannot be had: a frame holding a SurfaceView that the stand-in player draws into.
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TVK_PlayerVideoView extends FrameLayout implements IVideoViewBase {

	private final SurfaceView surfaceView;
	private final List<IVideoViewCallBack> callBacks = new CopyOnWriteArrayList<IVideoViewCallBack>();
	private boolean surfaceReady;

	public TVK_PlayerVideoView(Context context) {
		this(context, null);
	}

	public TVK_PlayerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceReady = true;
				for (IVideoViewCallBack callBack : callBacks) {
					callBack.onSurfaceCreated(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				for (IVideoViewCallBack callBack : callBacks) {
					callBack.onSurfaceChanged(holder);
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceReady = false;
				for (IVideoViewCallBack callBack : callBacks) {
					callBack.onSurfaceDestory(holder);
				}
			}
		});
	}

	@Override
	public void addViewCallBack(IVideoViewCallBack callBack) {
		if (callBack != null && !callBacks.contains(callBack)) {
			callBacks.add(callBack);
		}
	}

	@Override
	public void removeViewCallBack(IVideoViewCallBack callBack) {
		callBacks.remove(callBack);
	}

	@Override
	public boolean isSurfaceReady() {
		return surfaceReady;
	}

	/** The screen is shown again: the surface comes back. */
	public void OnResume() {
		surfaceView.setVisibility(VISIBLE);
	}

	/** The screen is hidden: the surface is let go. */
	public void onPaused() {
		surfaceView.setVisibility(INVISIBLE);
	}

	/** The holder of the surface the video is drawn on. */
	public SurfaceHolder getSurfaceHolder() {
		return surfaceView.getHolder();
	}

	/** Sizes the surface to the video's aspect ratio inside this frame. */
	public void setVideoSize(int videoWidth, int videoHeight) {
		if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		float scale = Math.min(getWidth() / (float) videoWidth, getHeight() / (float) videoHeight);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
		lp.width = Math.round(videoWidth * scale);
		lp.height = Math.round(videoHeight * scale);
		surfaceView.setLayoutParams(lp);
	}
}
