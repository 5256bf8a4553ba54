// Stand-in for the video player SDK's Utils (com.tencent.qqlive.mediaplayer.utils), which cannot be
// had: reading numbers from texts with a fallback, and a definition's display name from the name the
// server gives (trimmed).
package com.tencent.qqlive.mediaplayer.utils;

public class Utils {

	public static int optInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	public static long optLong(String text, long fallback) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	public static double optDouble(String text, double fallback) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	public static String toDefnName(String name) {
		return name == null ? "" : name.trim();
	}
}
