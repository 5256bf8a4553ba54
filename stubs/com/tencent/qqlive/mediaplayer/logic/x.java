// Stand-in for the video player SDK's internal class "x" (com.tencent.qqlive.mediaplayer.logic), which
// cannot be had: the platform (b), the source id for online play (c) and the app's key (f), as
// PlayerParams holds them.
package com.tencent.qqlive.mediaplayer.logic;

public class x {

	public static String b() {
		return PlayerParams.getPlatform();
	}

	public static String c() {
		return PlayerParams.getSdtfrom();
	}

	public static String f() {
		return PlayerParams.getAppKey();
	}
}
