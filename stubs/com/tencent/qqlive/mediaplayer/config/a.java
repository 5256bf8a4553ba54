// Stand-in for the video player SDK's internal config store "a" (com.tencent.qqlive.mediaplayer.config),
// which cannot be had: keeps the download proxy's configuration (a JSON text, b/a) and the P2P
// configuration (c/b with a text) in the app's preferences.
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;

public class a {

	private static final String PREFS = "tvk_download_config";
	private static final String KEY_HTTPPROXY = "httpproxy_config";
	private static final String KEY_P2P = "p2p_config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Stores the download proxy configuration. */
	public static void a(Context context, String config) {
		prefs(context).edit().putString(KEY_HTTPPROXY, config).commit();
	}

	/** The stored download proxy configuration, "" when none. */
	public static String b(Context context) {
		return prefs(context).getString(KEY_HTTPPROXY, "");
	}

	/** Stores the P2P configuration. */
	public static void b(Context context, String config) {
		prefs(context).edit().putString(KEY_P2P, config).commit();
	}

	/** The stored P2P configuration, "" when none. */
	public static String c(Context context) {
		return prefs(context).getString(KEY_P2P, "");
	}
}
