/*
 * Sends one AdMonitorData a single time: a POST when it has post data, otherwise a GET to the URL
 * built from its parameters and request id. On failure it is put on AdManager's ping queue,
 * onPingFailed is notified and the drainer is started to retry it.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.network.AdNetworkUtils;
import com.tencent.ads.utility.SLog;

class PingTask implements Runnable {
	final AdManager service;
	private final AdMonitorData request;

	PingTask(AdManager service, AdMonitorData request) {
		this.service = service;
		this.request = request;
	}

	public void run() {
		boolean result = false;
		if (request != null) {
			SLog.info("InternetService", "start ping, url:" + request.getUrl());
			// POST
			if (!TextUtils.isEmpty(request.getPostData())) {
				result = AdNetworkUtils.sendRequest(request.getUrl(),
						request.getPostData());
			} else {
				// GET
				String url = AdNetworkUtils.buildUrl(request.getUrl(),
						request.getParams(), request.getExtraParams(),
						request.requestId);
				// When the GET fails, the built URL replaces the stored one before the ping is
				// queued.
				if (!AdNetworkUtils.sendRequest(url))
					request.setUrl(url);
				else {
					result = true;
				}
			}

			if (!result) {
				service.pingQueue.offer(request);
				AdManager.onPingFailed(service, request);
				service.startDrainer();
			}
		}
	}
}
