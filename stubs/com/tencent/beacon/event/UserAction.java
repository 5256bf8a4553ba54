// Stand-in for the event-report SDK's UserAction (com.tencent.beacon.event), which cannot be had:
// initialization ends at once; events are logged to the device log only. Member names are the
// ones the app calls.
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

import com.tencent.beacon.upload.InitHandleListener;

import java.util.Map;

public class UserAction {

	private static final String TAG = "UserAction";
	private static boolean logEnabled;
	private static String appKey;
	private static String userId;
	private static volatile boolean initialized;

	/** Turns logging (and its detail) on or off. */
	public static void a(boolean log, boolean detail) {
		logEnabled = log || detail;
	}

	/**
	 * Initializes reporting; the listener hears at once that it has ended, no strategy is fetched.
	 */
	public static boolean a(Context context, boolean isMainProcess, long delayMillis, InitHandleListener listener) {
		initialized = true;
		if (listener != null) {
			listener.a();
		}
		return true;
	}

	/** Sets the app key. */
	public static void c(String key) {
		appKey = key;
	}

	/** The device id given by the report service: none without it. */
	public static String e() {
		return "";
	}

	/** Sets the user id for event reports. */
	public static void a(String id) {
		userId = id;
	}

	/** Sets the user id for the report channel. */
	public static void b(String id) {
		userId = id;
	}

	/** Reports one event. */
	public static boolean a(String eventName, boolean success, long elapse, long size, Map<String, String> params, boolean realTime) {
		if (logEnabled) {
			Log.d(TAG, "event " + eventName + " success:" + success + " elapse:" + elapse + " size:" + size + " params:" + params
					+ " user:" + userId + " key:" + appKey + " init:" + initialized);
		}
		return initialized;
	}
}
