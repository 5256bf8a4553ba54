/*
 * Delivers the result of one ad load to the ad view. A response goes to handleResponse; an error
 * is stored in mErrorCode and fired as a failure event. Both paths first mark the view finished.
 */
package com.tencent.ads.view;

import com.tencent.ads.service.AdLoad;
import com.tencent.ads.service.AdRequestListener;
import com.tencent.ads.service.AdReporter;
import com.tencent.ads.service.AdResponse;

class AdRequestHandler implements AdRequestListener {
    final AdView adView;
    private final AdLoad adLoad;

    AdRequestHandler(AdView adView, AdLoad adLoad) {
        this.adView = adView;
        this.adLoad = adLoad;
    }

    @Override
    public void onResponse(AdResponse adResponse) {
        // Results from a cancelled load are dropped, so the view is neither marked finished nor
        // changed.
        if (adLoad.isCancelled()) {
            return;
        }
        adView.mFinished = true;
        // Exceptions from handleResponse are reported under the tag onResponse instead of reaching
        // the caller.
        try {
            adView.handleResponse(adResponse);
        } catch (Exception e) {
            AdReporter.reportException(e, "onResponse");
        }
    }

    @Override
    public void onError(ErrorCode errorCode) {
        if (adLoad.isCancelled()) {
            return;
        }
        adView.mFinished = true;
        adView.mErrorCode = errorCode;
        adView.fireFailedEvent();
    }
}
