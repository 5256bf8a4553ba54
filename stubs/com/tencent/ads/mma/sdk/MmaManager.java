// Stand-in for the ad SDK piece com.tencent.ads.mma.sdk.MmaManager, the third-party ad measurement
// signer. Nothing is signed here: a URL comes back as it went in.
package com.tencent.ads.mma.sdk;

import android.content.Context;

import com.tencent.ads.utility.SLog;

public class MmaManager {
    private static final MmaManager INSTANCE = new MmaManager();
    private String configUrl;

    private MmaManager() {
    }

    public static MmaManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String configUrl) {
        this.configUrl = configUrl;
    }

    public String signUrl(String url) {
        SLog.debug("MmaManager", "unsigned (config " + configUrl + "): " + url);
        return url;
    }
}
