// Stand-in for the ad SDK piece com.tencent.ads.data.AdDataLoader, which fetched and parsed the ad
// server's answer for a request. The stand-in contacts no ad server and serves no ad: every load
// answers "no ad" (empty title and tip, no items), which AdLoad turns into its empty-ad error.
package com.tencent.ads.data;

import com.tencent.ads.utility.SLog;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

public class AdDataLoader {
    public AdDataLoader(AdRequest request) {
        SLog.info("AdDataLoader", "no ad served for " + (request == null ? null : request.getVid()));
    }

    /** Null: the load itself did not fail, it found no ad. */
    public ErrorCode getErrorCode() {
        return null;
    }

    public String getTitle() {
        return "";
    }

    public String getTip() {
        return "";
    }

    public String getDuration() {
        return "";
    }

    public String getTicker() {
        return "";
    }

    public String getShareUrl() {
        return "";
    }

    public String getTpid() {
        return "";
    }

    public String getVid2Aid() {
        return "";
    }

    public String getOid() {
        return "";
    }

    public String getMerged() {
        return "";
    }

    public String getCodeFormat() {
        return "";
    }

    public String getCodeRate() {
        return "";
    }

    public String getStreamingUrl() {
        return "";
    }

    public AdItem[] getItems() {
        return new AdItem[0];
    }
}
