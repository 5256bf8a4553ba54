// Stand-in for the X5 web view SDK's CookieSyncManager (com.tencent.smtt.sdk), which cannot be had:
// a sync writes the cookies of android.webkit.CookieManager to storage.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

	private static CookieSyncManager instance;

	public static synchronized CookieSyncManager createInstance(Context context) {
		if (instance == null) {
			instance = new CookieSyncManager();
		}
		return instance;
	}

	public void sync() {
		android.webkit.CookieManager.getInstance().flush();
	}
}
