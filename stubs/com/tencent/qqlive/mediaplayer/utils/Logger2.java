// Stand-in for the video player SDK's Logger2 (com.tencent.qqlive.mediaplayer.utils), which cannot be
// had: the SDK's log lines (file, line, level, tag, text) go to android.util.Log. Levels: 10 error,
// 20 warning, 30 info, 40 debug, above that verbose.
package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

public class Logger2 {

	public static void log(String file, int line, int level, String tag, String msg) {
		String text = (file == null ? "" : "[" + file + "] ") + msg;
		if (level <= 10) {
			Log.e(tag, text);
		} else if (level <= 20) {
			Log.w(tag, text);
		} else if (level <= 30) {
			Log.i(tag, text);
		} else if (level <= 40) {
			Log.d(tag, text);
		} else {
			Log.v(tag, text);
		}
	}

	public static void logThrowable(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}
}
