package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qtcf.step.CFContext;

/**
 * Remembers which news videos were opened in the player: each video id is kept with the time
 * (in ms) it was last opened.
 */
public class VideoPlayRecorder {
	private static final String PREFS_NAME = "video_play_record";

	public static void recordPlay(long videoId) {
		SharedPreferences prefs = CFContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putLong(Long.toString(videoId), System.currentTimeMillis()).apply();
	}
}
