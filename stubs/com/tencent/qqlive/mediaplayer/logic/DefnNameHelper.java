// Stand-in for the video player SDK's DefnNameHelper (com.tencent.qqlive.mediaplayer.logic), which
// cannot be had: the display name of a definition key, as the app's own cache settings screen names
// them (fhd 1080P, shd 720P, hd 360P, sd 270P); another key is shown as it is.
package com.tencent.qqlive.mediaplayer.logic;

public class DefnNameHelper {

	public static String getDefnName(String defn) {
		if (defn == null) {
			return "";
		}
		switch (defn.toLowerCase()) {
		case "fhd":
			return "1080P";
		case "shd":
			return "720P";
		case "hd":
			return "360P";
		case "sd":
			return "270P";
		default:
			return defn;
		}
	}
}
