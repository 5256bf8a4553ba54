// Stand-in for the ad SDK piece com.tencent.ads.data.AdRequestResult: the outcome of a preloaded ad
// request (response or error) that AdSessionManager caches for the request it was made for.
package com.tencent.ads.data;

import android.text.TextUtils;

import com.tencent.ads.service.AdResponse;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

public class AdRequestResult {
    private AdRequest request;
    private long startTime;
    private AdResponse adResponse;
    private ErrorCode errorCode;

    public void setRequest(AdRequest request) {
        this.request = request;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    /** A result serves a request for the same video (vid and cid) and the same ad type. */
    public boolean matches(AdRequest other) {
        if (request == null || other == null) {
            return false;
        }
        return TextUtils.equals(request.getVid(), other.getVid())
                && TextUtils.equals(request.getCid(), other.getCid())
                && request.getAdType() == other.getAdType();
    }

    @Override
    public String toString() {
        return "AdRequestResult[" + request + ", start=" + startTime + ", response=" + (adResponse != null)
                + ", error=" + errorCode + "]";
    }
}
