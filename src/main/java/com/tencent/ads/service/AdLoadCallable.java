/*
 * Wraps one AdLoad as a Callable, so an executor can run it; call returns whatever the request's
 * load produces.
 */
package com.tencent.ads.service;

import java.util.concurrent.Callable;

class AdLoadCallable implements Callable {
	final AdService service;
	private final AdLoad request;

	AdLoadCallable(AdService service, AdLoad request) {
		this.service = service;
		this.request = request;
	}

	public AdResponse loadResponse() {
		return request.load();
	}

	public Object call() {
		return loadResponse();
	}
}
