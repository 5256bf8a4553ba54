// Stand-in for the push SDK's XGPushConfig (com.tencent.android.tpush), which cannot be had: keeps
// the access id/key and the device token of this stand-in in the app's preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

	static final String PREFS = "xg_push_stand_in";
	static final String KEY_TOKEN = "token";
	private static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}

	public static void setAccessId(Context context, long accessId) {
		prefs(context).edit().putLong("access_id", accessId).apply();
	}

	public static void setAccessKey(Context context, String accessKey) {
		prefs(context).edit().putString("access_key", accessKey).apply();
	}

	/** The token of this device once registered, else null. */
	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static boolean isDebug() {
		return debug;
	}
}
