// Stand-in for the video player SDK's PlayerParams (com.tencent.qqlive.mediaplayer.logic), which cannot
// be had: the platform and source ids that go into play requests (the system properties
// "tvk.platform" and "tvk.sdtfrom" of the run, "" without them), the app key the SDK was set up
// with, and whether download hosts are collected (off).
package com.tencent.qqlive.mediaplayer.logic;

public class PlayerParams {

	public static boolean collectDownloadInfo = false;

	private static volatile String appKey = "";

	public static String getPlatform() {
		return System.getProperty("tvk.platform", "");
	}

	public static String getSdtfrom() {
		return System.getProperty("tvk.sdtfrom", "");
	}

	public static void setAppKey(String key) {
		appKey = key == null ? "" : key;
	}

	public static String getAppKey() {
		return appKey;
	}
}
