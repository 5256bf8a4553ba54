// Stand-in for the video player SDK's AppInfo (com.tencent.qqlive.mediaplayer.appinfo), which cannot
// be had: the app id the player SDK was given; none here.
package com.tencent.qqlive.mediaplayer.appinfo;

public class AppInfo {

	public static String getAppId() {
		return "";
	}
}
