// Stand-in for the video player SDK's TencentVideo (com.tencent.qqlive.mediaplayer.config), which
// cannot be had: the application context the SDK was set up with (TVK_SDKMgr.initSdk) and this
// device's statistics GUID, made once and kept in the app's preferences; and the free data plan the
// user is on (none here: no original upc, no request parameters).
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public class TencentVideo {

	private static final String PREFS = "tvk_sta_guid";
	private static final String KEY_GUID = "guid";

	public static String mOriginalUpc = "";
	public static Map<String, String> mFreeNetFlowRequestMap = null;

	private static volatile Context applicationContext;
	private static String staGuid;

	public static void setApplicationContext(Context context) {
		if (context != null) {
			applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/** The GUID of this device, the same in every run once the SDK has a context. */
	public static synchronized String getStaGuid() {
		if (staGuid == null) {
			Context context = applicationContext;
			if (context == null) {
				return "";
			}
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			staGuid = prefs.getString(KEY_GUID, null);
			if (staGuid == null) {
				staGuid = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_GUID, staGuid).commit();
			}
		}
		return staGuid;
	}
}
