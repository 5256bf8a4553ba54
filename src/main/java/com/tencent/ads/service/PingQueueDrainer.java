/*
 * Drains AdManager's ping queue in one pass when the network is available. It resends each queued
 * ping and requeues failures up to a retry limit.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.network.AdNetworkUtils;
import com.tencent.ads.utility.CommonParams;

class PingQueueDrainer implements Runnable {
	final AdManager service;

	PingQueueDrainer(AdManager service) {
		this.service = service;
	}

	public void run() {
		if (CommonParams.isNetworkAvailable()) {
			// Only the entries present at the start are processed, so pings requeued during this
			// pass wait for a later run.
			int count = service.pingQueue.size();
			if (count == 0) {
				AdManager.onQueueEmpty(service);
			}
			while (count-- > 0) {
				AdMonitorData data = (AdMonitorData) service.pingQueue.poll();
				if (data == null) {
					continue;
				}

				data.prepare();
				String url = data.getUrl();
				boolean result = false;

				if (!TextUtils.isEmpty(data.getPostData())) {
					result = AdNetworkUtils.sendRequest(url, data.getPostData());
				} else {
					if (data.isTimestamped() && (data.getRetryCount() > 0)) {
						// Timestamped GET retries carry the retry count as rt. Example: retry
						// count 2 appends &rt=2.
						url = url + "&rt=" + data.getRetryCount();
					}
					result = AdNetworkUtils.sendRequest(url);
				}
				if (!result) {
					// Under 5 retries, a failed ping goes back on the queue and onRetry runs; from
					// 5 on, it is dropped through onFinished.
					if (data.getRetryCount() < 5) {
						service.pingQueue.offer(data);
						AdManager.onRetry(service, data);
					} else {
						AdManager.onFinished(service, data.getId());
					}
				} else {
					AdManager.onFinished(service, data.getId());
				}
			}
		}
	}
}
