// Stand-in for the ad SDK piece com.tencent.ads.mma.sdk.config.MmaManager, which fetched the
// measurement signer's configuration. The stand-in fetches nothing from ad hosts.
package com.tencent.ads.mma.sdk.config;

import android.content.Context;

import com.tencent.ads.utility.SLog;

public class MmaManager {
    private static final MmaManager INSTANCE = new MmaManager();

    private MmaManager() {
    }

    public static MmaManager getInstance() {
        return INSTANCE;
    }

    public void updateConfig(Context context, String configUrl) {
        SLog.info("MmaManager", "config not fetched: " + configUrl);
    }
}
