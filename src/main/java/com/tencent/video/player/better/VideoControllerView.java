/*
 * Holds the controller's timer and loading view. stop cancels the timer and then hides the loading
 * view. hideLoading makes the view invisible and releases its animation and pending work.
 */
package com.tencent.video.player.better;

import android.view.View;

import com.tencent.common.log.TLog;

import java.util.Timer;

public class VideoControllerView {

	private static String TAG = "VideoControllerView";
	private Timer timer;
	private VideoLoading loading;

	public void stop() {
		if (timer != null) {
			timer.cancel();
			// Cleared after cancel so a second stop skips the timer and only hides the loading
			// view again.
			timer = null;
		}
		hideLoading();
	}

	public void hideLoading() {
		TLog.log(TAG, "hideLoading");
		if (loading != null) {
			loading.setViewVisibility(View.INVISIBLE);
			loading.release();
		}
	}

	public static interface ScheduleUpdateProgressListener {

	}

	public static class Builder {
		/**
		 * Each Builder creates its own controller instance when the Builder itself is created.
		 */
		private final VideoControllerView controllerView = new VideoControllerView();
	}
}
