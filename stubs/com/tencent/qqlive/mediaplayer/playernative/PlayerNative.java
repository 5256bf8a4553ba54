// Stand-in for the video player SDK's PlayerNative (com.tencent.qqlive.mediaplayer.playernative),
// which cannot be had: the stand-in player has no native core, so its versions are "V0.0.0.0".
package com.tencent.qqlive.mediaplayer.playernative;

public class PlayerNative {

	public static String getPlayerVersion() {
		return "V0.0.0.0";
	}

	public static String getPlayerHWDecVersion() {
		return "V0.0.0.0";
	}
}
