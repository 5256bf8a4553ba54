// Stand-in for the ad SDK piece com.tencent.ads.utility.AdSetting: which host app the ad code runs
// in, its channel id and the optional server domain. This app is a plain video host (APP.VIDEO).
package com.tencent.ads.utility;

public class AdSetting {
    public enum APP {
        VIDEO, TV, MUSIC
    }

    /** Server domain of a TV host; empty here, so AdConfig keeps its own domains. */
    public static String domain = "";

    private static APP app = APP.VIDEO;
    private static String channelId = "";

    public static APP getApp() {
        return app;
    }

    public static APP getAppType() {
        return app;
    }

    public static void setChannelId(String id) {
        channelId = (id == null) ? "" : id;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getChid() {
        return channelId;
    }
}
