// Stand-in for the video player SDK's internal class "i" (com.tencent.qqlive.mediaplayer.config),
// which cannot be had: gives the application context the SDK was set up with.
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

public class i {

	public static Context a() {
		return TencentVideo.getApplicationContext();
	}
}
