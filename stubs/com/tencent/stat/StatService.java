// Stand-in for the statistics SDK's StatService (com.tencent.stat), which cannot be had: events,
// timed events and page views are logged to the device log only; nothing leaves the device.
// Member names are the ones the app calls.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatService {

	private static final String TAG = "StatService";
	private static final Map<String, Long> startedEvents = new HashMap<String, Long>();
	private static final Map<String, Long> startedPages = new HashMap<String, Long>();

	/** Reports the user's account. */
	public static void c(Context context, String account) {
		log("account " + account);
	}

	/** Reports one event with its properties. */
	public static void a(Context context, String eventId, Properties properties) {
		log("event " + eventId + " " + properties + " user " + StatConfig.getCustomUserId());
	}

	/** Starts a timed event. */
	public static void b(Context context, String eventId, Properties properties) {
		synchronized (startedEvents) {
			startedEvents.put(eventId, System.currentTimeMillis());
		}
		log("event start " + eventId + " " + properties);
	}

	/** Ends a timed event and reports its duration. */
	public static void c(Context context, String eventId, Properties properties) {
		Long start;
		synchronized (startedEvents) {
			start = startedEvents.remove(eventId);
		}
		log("event end " + eventId + " " + properties + (start != null ? " after " + (System.currentTimeMillis() - start) + " ms" : ""));
	}

	/** Begins a page view. */
	public static void a(Context context, String pageName) {
		synchronized (startedPages) {
			startedPages.put(pageName, System.currentTimeMillis());
		}
		log("page begin " + pageName);
	}

	/** Ends a page view. */
	public static void b(Context context, String pageName) {
		Long start;
		synchronized (startedPages) {
			start = startedPages.remove(pageName);
		}
		log("page end " + pageName + (start != null ? " after " + (System.currentTimeMillis() - start) + " ms" : ""));
	}

	public static void onResume(Context context) {
		a(context, context.getClass().getName());
	}

	public static void onPause(Context context) {
		b(context, context.getClass().getName());
	}

	private static void log(String message) {
		if (StatConfig.isDebug()) {
			Log.d(TAG, message);
		}
	}
}
