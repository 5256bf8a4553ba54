// Stand-in for the video player SDK's MediaPlayerConfig (com.tencent.qqlive.mediaplayer.config),
// which cannot be had: the player settings the app reads, and the advertisement settings of a
// program (cid); nothing changes them here, so every program has the defaults (ads on).
package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayerConfig {

	public static class PlayerConfig {
		/** Whether an arm64 device loads the armv7 neon core instead of a 64-bit one. */
		public static boolean is_use_neonso_for_arch64 = false;
		/** Whether videos play through the download proxy; the stand-in player plays them straight. */
		public static boolean use_proxy = false;
	}

	/** The advertisement settings of one program. */
	public static class AdConfig {
		public boolean use_ad = true;
		public boolean ivb_use_ad = true;
		public boolean super_ivb_use_ad = true;

		public void printAdConfig() {
			Logger2.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "ad config: use_ad = " + use_ad + ", ivb_use_ad = " + ivb_use_ad
					+ ", super_ivb_use_ad = " + super_ivb_use_ad);
		}
	}

	private static final Map<String, AdConfig> adConfigs = new HashMap<String, AdConfig>();

	public static synchronized AdConfig getAdConfig(String cid) {
		String key = cid == null ? "" : cid;
		AdConfig config = adConfigs.get(key);
		if (config == null) {
			config = new AdConfig();
			adConfigs.put(key, config);
		}
		return config;
	}
}
