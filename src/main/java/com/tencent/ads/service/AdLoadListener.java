/*
 * Receives the outcome of one AdLoad and stores it as the session's cached ad, unless the request
 * was cancelled in the meantime.
 */
package com.tencent.ads.service;

import com.tencent.ads.data.AdRequestResult;
import com.tencent.ads.view.ErrorCode;

class AdLoadListener implements AdRequestListener {
	final AdService service;
	private final AdLoad request;
	private final AdRequestResult result;

	AdLoadListener(AdService service, AdLoad request, AdRequestResult result) {
		this.service = service;
		this.request = request;
		this.result = result;
	}

	@Override
	public void onResponse(AdResponse response) {
		if (!request.isCancelled()) {
			// A response stored here is marked hidden, which later makes buildResponseParams add
			// preload=1 to the pings reported for it.
			response.setHidden(true);
			result.setAdResponse(response);
			AdSessionManager.getInstance().setCachedAd(result);
		}
	}

	@Override
	public void onError(ErrorCode errorCode) {
		if (!request.isCancelled()) {
			result.setErrorCode(errorCode);
			AdSessionManager.getInstance().setCachedAd(result);
		}
	}
}
