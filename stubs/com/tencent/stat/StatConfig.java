// Stand-in for the statistics SDK's StatConfig (com.tencent.stat), which cannot be had: keeps the
// settings the app gives in memory; sends nothing. Member names are the ones the app calls.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

	private static String appKey;
	private static boolean debugEnabled;
	private static boolean autoExceptionCaught = true;
	private static int sessionTimeoutMinutes;
	private static String customUserId;
	private static boolean enableStatService = true;

	/** Sets the app key. */
	public static void e(String key) {
		appKey = key;
	}

	/** Turns debug logging on or off. */
	public static void a(boolean debug) {
		debugEnabled = debug;
	}

	/** Turns automatic exception capture on or off. */
	public static void c(boolean enabled) {
		autoExceptionCaught = enabled;
	}

	/** Sets the session timeout in minutes. */
	public static void a(int minutes) {
		sessionTimeoutMinutes = minutes;
	}

	/** Sets the user id reported with events. */
	public static void a(Context context, String userId) {
		customUserId = userId;
	}

	/** Turns the reporting of page views on or off. */
	public static void e(boolean enabled) {
		enableStatService = enabled;
	}

	/**
	 * Online configuration lookup: no configuration is served here, so the given default comes back.
	 */
	public static String a(String key, String defaultValue) {
		return defaultValue;
	}

	static boolean isDebug() {
		return debugEnabled;
	}

	static String getCustomUserId() {
		return customUserId;
	}
}
