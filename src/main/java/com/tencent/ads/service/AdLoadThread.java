/*
 * Runs AdService.requestAd for one request on its own thread; any Throwable it throws is caught
 * and dropped, so the thread just ends.
 */
package com.tencent.ads.service;

class AdLoadThread extends Thread {
	final AdService service;
	private final AdLoad request;

	AdLoadThread(AdService service, AdLoad request) {
		this.service = service;
		this.request = request;
	}

	public void run() {
		try {
			AdService.requestAd(service, request);
		} catch (Throwable t) {
		}
	}
}
