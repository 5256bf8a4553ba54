// Stand-in for the video player SDK's MediaPlayerConfig (com.tencent.qqlive.mediaplayer.config),
// which cannot be had: the player settings the app reads.
package com.tencent.qqlive.mediaplayer.config;

public class MediaPlayerConfig {

	public static class PlayerConfig {
		/** Whether an arm64 device loads the armv7 neon core instead of a 64-bit one. */
		public static boolean is_use_neonso_for_arch64 = false;
	}
}
