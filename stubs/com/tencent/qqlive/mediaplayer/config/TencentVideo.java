// Stand-in for the video player SDK's TencentVideo (com.tencent.qqlive.mediaplayer.config), which
// cannot be had: the application context the SDK was set up with (TVK_SDKMgr.initSdk) and this
// device's statistics GUID (the one GlobalInfo keeps); and the free data plan the
// user is on (none here: no original upc, no request parameters).
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

import com.tencent.moduleupdate.GlobalInfo;

import java.util.Map;

public class TencentVideo {

	public static String mOriginalUpc = "";
	public static Map<String, String> mFreeNetFlowRequestMap = null;

	private static volatile Context applicationContext;

	public static void setApplicationContext(Context context) {
		if (context != null) {
			applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/** The GUID of this device, the same in every run once the SDK has a context. */
	public static String getStaGuid() {
		Context context = applicationContext;
		return context == null ? "" : GlobalInfo.getGuid(context);
	}
}
