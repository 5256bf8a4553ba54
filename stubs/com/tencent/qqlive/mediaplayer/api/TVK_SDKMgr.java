// Stand-in for the video player SDK's TVK_SDKMgr (com.tencent.qqlive.mediaplayer.api), which cannot
// be had: setup of the player SDK, and the factory of views and players.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerParams;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;

public class TVK_SDKMgr {

	/** Where the SDK's log lines go. */
	public interface OnLogListener {
		int v(String tag, String msg);

		int d(String tag, String msg);

		int i(String tag, String msg);

		int w(String tag, String msg);

		int e(String tag, String msg);
	}

	private static volatile boolean initialized;
	private static volatile boolean debug;
	private static volatile OnLogListener logListener;

	private static final TVK_IProxyFactory FACTORY = new TVK_IProxyFactory() {
		@Override
		public IVideoViewBase createVideoView_Scroll(Context context) {
			return new TVK_PlayerVideoView(context);
		}

		@Override
		public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
			return new StandInMediaPlayer(context, videoView);
		}
	};

	public static void initSdk(Context context, String appKey, String extra) {
		TencentVideo.setApplicationContext(context);
		PlayerParams.setAppKey(appKey);
		initialized = true;
		log("TVK_SDKMgr", "initSdk");
	}

	/**
	 * Whether the SDK's licence server has authorized the app's key. There is no licence server
	 * here, so the answer is always no.
	 */
	public static boolean isAuthorized() {
		return false;
	}


	public static void setDebugEnable(boolean enable) {
		debug = enable;
	}

	public static void setOnLogListener(OnLogListener listener) {
		logListener = listener;
	}

	/** The factory of views and players. */
	public static TVK_IProxyFactory getProxyFactory() {
		return FACTORY;
	}

	static void log(String tag, String msg) {
		OnLogListener listener = logListener;
		if (listener != null && debug) {
			listener.d(tag, msg);
		}
	}
}
