/*
 * Wraps a media player instance and tracks its play state. pauseVideo is the central path: it
 * pauses only while the state is VIDEO_PLAYING and the player reports playing. It then ends the
 * timed play statistic, stores the position, moves the state back to VIDEO_PREPARED and tells the
 * listener. The inner network receiver calls the same pauseVideo when the device connects over a
 * mobile network. Controllers are hidden after every pauseVideo call, whether or not a pause
 * happened.
 */
package com.tencent.video.player.better;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.video.player.uicontroller.VideoInfoUI;

import java.util.Properties;

public class TencentVideoPlayer implements VideoPlayerInteface {

	private static String TAG = "TencentVideoPlayer";

	public enum PLAY_STATE {
		PLAY_IDLE, VIDEO_NETINFO, VIDEO_PREPARED, VIDEO_PLAYING, VIDEO_START, VIDEO_ERROR,
	}

	private TVK_IProxyFactory proxyFactory = null;
	private TVK_IMediaPlayer mMeidaPlayer = null;
	private TVK_PlayerVideoInfo mPlayerVideoInfo = null;
	private IVideoViewBase videoView = null;
	private VideoInfoUI videoInfoUI = null;
	private long currentPosition = 0L;
	/**
	 * Protected so subclasses can read and change the state directly. Starts as PLAY_IDLE.
	 */
	protected PLAY_STATE playState = PLAY_STATE.PLAY_IDLE;
	private IntentFilter intentFilter = new IntentFilter();
	/**
	 * Created together with the player. Its filter starts empty, and nothing here adds actions to
	 * it.
	 */
	private NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
	private boolean prepared = false;
	/**
	 * Guards stopStatistics, so the timed statistic event is ended at most once per start.
	 */
	private boolean statisticsStarted;
	private String from;
	private VideoControllerView controllerView;
	/**
	 * Defaults to WifiThen3G, so isWifiThen3G returns true until the mode is changed.
	 */
	private PLAY_MODE playMode = PLAY_MODE.WifiThen3G;
	private VideoPlayerListener listener;

	public PLAY_STATE getPlayState() {
		return playState;
	}

	public boolean isWifiThen3G() {
		return playMode == PLAY_MODE.WifiThen3G;
	}
	
	public String getVid() {
		// Returns "" rather than null when no video info is set yet. Listeners and statistics can
		// therefore receive an empty id.
		return mPlayerVideoInfo == null ? "" : mPlayerVideoInfo.getVid();
	}

	public enum PLAY_MODE {
		WifiOnly, WifiThen3G
	}

	private void hideControllers() {
		controllerView.stop();
		controllerView.hideLoading();
	}

	/**
	 * Reacts only to connectivity broadcasts. It pauses when the active network is an available,
	 * connected mobile network. Wi-Fi or lost connections cause no action.
	 */
	protected class NetworkBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Check action just to be on the safe side.
				if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					// Unpack intent details.
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// May be null when no network is active, which the next check handles.
					NetworkInfo networkInfo = cm.getActiveNetworkInfo();
					if (networkInfo != null) {
						int netType = networkInfo.getType(); // mobile, wifi
						if (networkInfo.isAvailable() && networkInfo.isConnected()) {
							// 切到移动网络时暂停播放
							if (netType == android.net.ConnectivityManager.TYPE_MOBILE) {
								// While in VIDEO_ERROR nothing is paused. pauseVideo would also do
								// nothing there, because it requires VIDEO_PLAYING.
								if (getPlayState() != PLAY_STATE.VIDEO_ERROR) {
									pauseVideo();
									if (isWifiThen3G()) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void pauseVideo() {
		try {
			// All three checks must hold. For example, state VIDEO_PLAYING while the player itself
			// has already stopped only logs the failure branch.
			if (playState == PLAY_STATE.VIDEO_PLAYING && mMeidaPlayer != null && mMeidaPlayer.isPlaying()) {
				mMeidaPlayer.pause();
				stopStatistics();
				currentPosition = mMeidaPlayer.getCurrentPostion();
				// Going back to VIDEO_PREPARED, not PLAY_IDLE, marks the video as loaded and able
				// to resume.
				playState = PLAY_STATE.VIDEO_PREPARED;
				updateCurrentPosition();
				if (listener != null) {
					listener.onVideoPaused(getVid());
				}
				TLog.log(TAG, "pauseVideo mMediaPlayer.pause");
			} else {
				TLog.log(TAG, "pauseVideo mMediaPlayer.pause failed, mPlayState:" + playState + " isPlaying:" + (mMeidaPlayer != null ? mMeidaPlayer.isPlaying() : false));
			}
			// Runs on both branches, so the loading indicator and timer are cleared even when no
			// pause took place. Any exception is logged and swallowed.
			hideControllers();
		} catch (Exception e) {
			TLog.printStackTrace(e);
		}
	}
	private void updateCurrentPosition() {
        if (mMeidaPlayer != null) {
            currentPosition = mMeidaPlayer.getCurrentPostion();
        }
    }

	private void stopStatistics() {
		// Ends the same event name with the same vid/from properties, so the end can match its
		// start.
		if (statisticsStarted) {
			TLog.log(TAG,"stopStatistics");
			MtaHelper.traceEventEnd("tencent_video_play_time", createStatisticsProperties());
			statisticsStarted = false;
		}
	}
	private Properties createStatisticsProperties() {
		Properties properties = new Properties();
		// Only a null vid becomes "unkown". The "" that getVid returns with no video info is kept
		// as is.
		properties.put("vid", getVid() == null ? "unkown" : getVid());
		// A null or empty source becomes "unkown".
		properties.put("from", from == null || from.length() <= 0 ? "unkown" : from);
		return properties;
	}
}
