// Stand-in for the video player SDK's MainThreadPoster (com.tencent.qqlive.mediaplayer.utils), which
// cannot be had: runs a task on the main thread, now or after a delay.
package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

	private static Handler handler;

	private static synchronized Handler handler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static void post(Runnable task) {
		handler().post(task);
	}

	public static void postDelayed(Runnable task, long delayMillis) {
		handler().postDelayed(task, delayMillis);
	}
}
