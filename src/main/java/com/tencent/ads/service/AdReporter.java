/*
 * Builds and enqueues ad tracking pings: exposure, step 100 errors, step 200, clicks, other
 * third-party pings, soid errors and exception reports. Each report becomes an AdMonitorData
 * carrying a URL plus either query parameters or a JSON body, and it is handed to AdManager's
 * queue, which does the sending. buildRequestParams and buildResponseParams supply the shared
 * parameter sets from global config and from the request or response. handlePing and doOtherPing
 * skip report items already flagged as pinged and flag the ones they send.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdType;
import com.tencent.ads.data.ReportClickItem;
import com.tencent.ads.data.ReportItem;
import com.tencent.ads.mma.sdk.MmaManager;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.CommonParams;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;
import com.tencent.ads.view.AdRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdReporter {
	/**
	 * Sends the item's plain other-report URLs, then its SDK report items signed by MmaManager,
	 * but only when MMA is enabled in config and skipping ads is allowed. time and ping gate only
	 * the SDK items: one is sent once time reaches its report time, or at once when ping forces
	 * it.
	 */
	private static void doOtherPing(AdItem adItem, int time, boolean ping) {
		AdMonitorData data;
		if (adItem == null) {
			SLog.error("doOtherPing adItem == null");
			return;
		}
		// 普通链接的上报
		ReportItem[] reportItems = adItem.getReportUrlOther();
		if (reportItems != null) {
			for (ReportItem item : reportItems) {
				if (item == null) {
					continue;
				}
				if (item.isPinged()) {
					continue;
				}

				// Plain other pings get an empty parameter map and carry only their URL.
				Map<String, String> map = new HashMap<String, String>();
				String url = item.getUrl();

				// Flagged before enqueue, so a later call skips this item even if sending it
				// fails.
				item.setPinged(true);

				data = new AdMonitorData();
				data.setUrl(url);
				data.setParams(map);
				SLog.info("onExposed! API " + data.getUrl());
				AdManager.getInstance().enqueue(data);
			}
		}

		// SDK的上报
		boolean isSdkReportable = false;
		if (AdConfig.getInstance().isUseMma() && AppAdConfig.getInstance().isSkipAdAllowed()) {
			isSdkReportable = true;
		}

		if (isSdkReportable) {
			ReportItem[] sdkReportItems = adItem.getReportSdkItem();
			if (sdkReportItems != null) {
				for (ReportItem item : sdkReportItems) {
					if (item == null) {
						continue;
					}
					if (item.isPinged()) {
						continue;
					}
					// Example: time 3, report time 5, ping false skips the item for now; it stays
					// unflagged, so a later call with time 5 or more can send it.
					if (time < item.getReportTime() && !ping) {
						continue;
					}

					item.setPinged(true);

					// An item with an empty URL is still flagged, so it is never examined again.
					if (TextUtils.isEmpty(item.getUrl())) {
						item.setPinged(true);
						continue;
					} else {
						SLog.info("onExposed! SDK " + item.getUrl());
						// MmaManager is initialised with the configured config URL before each
						// signing.
						MmaManager.getInstance().init(Utils3.appContext,
								AdConfig.getInstance().getMmaConfigUrl());
						String url = MmaManager.getInstance().signUrl(item.getUrl());
						data = new AdMonitorData();
						data.setUrl(url);
						AdManager.getInstance().enqueue(data);
					}
				}
			}
		}
	}

	/**
	 * Reports step 200 for the item at index, starting from the response params and overriding t
	 * to 0, step to 200, l to the index and real_adid to the response title. Returns early on a
	 * null item, request or response.
	 */
	public static void reportStep200(AdItem adItem, AdRequest request, int index) {
		SLog.info("Step200: " + index);
		if (adItem == null) {
			return;
		}
		if (request == null) {
			return;
		}
		AdResponse response = request.getAdResponse();
		if (response == null) {
			return;
		}
		Map<String, String> map = buildResponseParams(response, adItem.getLcount());
		map.put("t", "0");
		map.put("step", "200");
		map.put("l", String.valueOf(index));
		map.put("real_adid", response.getTitle());
		AdMonitorData data = new AdMonitorData();
		data.setUseParams(true);

		String url = adItem.getReportItem().getUrl();
		String l = String.valueOf(index);
		// Rewrites the l value already in the URL to the index. Example: for x?a=1&l=9&b=2 and
		// index 3, position finds &l=, end finds &b, giving x?a=1&l=3&b=2. If neither &l= nor ?l=
		// occurs, the URL is kept as it is.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(l)) {
			int position = url.indexOf("&l=");
			if (position < 0) {
				position = url.indexOf("?l=");
			}
			if (position >= 0) {
				int end = url.indexOf("&", position + 1);
				if (end < 0) {//后面没有其他参数
					url = url.substring(0, position + 3) + l;
				} else {
					url = url.substring(0, position + 3) + l + url.substring(end);
				}
			}
		}

		data.setUrl(url);
		data.setParams(map);
		data.setReportable(true);
		// requestId comes from the request here, while reportExposure and handlePing use the
		// response's vid.
		data.requestId = request.getRequestId();
		AdManager.getInstance().enqueue(data);
	}

	/**
	 * Enqueues the exposure ping to the item's report URL with the response params, then forces
	 * the item's other and SDK pings with time 0 and ping true. Does nothing when the response,
	 * item or report item is null.
	 */
	public static void reportExposure(AdResponse response, AdItem adItem) {
		if (response == null || adItem == null) {
			return;
		}

		ReportItem reportItem = adItem.getReportItem();
		if (reportItem == null) {
			return;
		}

		Map<String, String> params = buildResponseParams(response, adItem.getLcount());

		AdMonitorData data = new AdMonitorData();
		data.setUseParams(true);
		data.setUrl(reportItem.getUrl());
		data.setParams(params);
		data.setReportable(true);
		data.requestId = response.getVid();
		AdManager.getInstance().enqueue(data);

		doOtherPing(adItem, 0, true);
	}

	/**
	 * Reports a failed request as step 100 to the configured oid URL, with the error code in l and
	 * the page URL as real_adid. Codes 200, 201 and 605 are not reported.
	 */
	public static void reportStep100(AdRequest request, int errorCode) {
		SLog.info("Step100: " + request + "-" + errorCode);
		if (errorCode == 200 || errorCode == 201 || errorCode == 605) {
			return;
		}

		Map<String, String> params = buildRequestParams(request, false);
		params.put("l", String.valueOf(errorCode));
		params.put("oadid", "");
		params.put("step", "100");
		params.put("real_adid", request.getPageUrl());

		AdMonitorData data = new AdMonitorData();
		data.setUseParams(true);
		data.setParams(params);
		data.setUrl(AdConfig.getInstance().getOidUrl());
		data.setReportable(true);
		data.requestId = request.getRequestId();
		AdManager.getInstance().enqueue(data);
	}

	/**
	 * Sends the main report ping for the item at index once its report time is reached, when done
	 * is set, or when ping forces it. doOtherPing then runs, using the time as possibly raised.
	 * Returns early on a null request, a negative or out-of-range index, empty items or a null
	 * item.
	 */
	public static void handlePing(AdRequest request, int index, int time, boolean done,
			boolean ping) {
		if (request == null || index < 0) {
			SLog.error("request == null || index < 0");
			return;
		}
		AdResponse response = request.getAdResponse();
		if (response == null || Utils3.isArrayEmpty(response.getItems())
				|| index >= response.getItems().length) {
			SLog.error("handlePing response empty");
			return;
		}

		AdItem adItem = response.getItems()[index];
		if (adItem == null) {
			SLog.error("handlePing adItem == null");
			return;
		}

		ReportItem reportItem = adItem.getReportItem();

		// isPinged blocks the main ping after its first send, whatever the other flags say.
		if ((time >= reportItem.getReportTime() || done || ping) && !reportItem.isPinged()) {
			// A forced ping reports at least the item's report time. Example: time 2, report time
			// 5, ping true sends t=5 and passes 5 on to doOtherPing.
			if (ping && time < reportItem.getReportTime()) {
				time = reportItem.getReportTime();
			}
			SLog.info("doInnerPing:" + adItem);
			if (response != null) {
				reportItem.setPinged(true);

				AdMonitorData data = new AdMonitorData();
				data.setUseParams(true);

				Map<String, String> params = buildResponseParams(response,
						response.getItems()[index].getLcount());
				params.put("t", String.valueOf(time));

				data.setUrl(reportItem.getUrl());
				data.setParams(params);
				data.setReportable(true);
				data.requestId = response.getVid();
				AdManager.getInstance().enqueue(data);
			}
		}
		// Runs even when the main ping was skipped, so the other pings still get their own time
		// check.
		doOtherPing(adItem, time, ping);
	}

	/**
	 * Reports a soid error to the feedback URL with status=400 and confid=0 appended; the soid and
	 * the error type go as parameters.
	 */
	public static void reportSoidError(String soid, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("soid", soid);
		params.put("errortype", String.valueOf(type));

		AdMonitorData data = new AdMonitorData();
		data.setParams(params);
		data.setUrl(AdConfig.getInstance().getFeedbackUrl() + "&status=400&confid=0");
		AdManager.getInstance().enqueue(data);
	}

	/**
	 * Posts an exception report as a JSON body to the exception URL. It holds the class name,
	 * cause text, message with msg appended, stack frames, default query data, app name and
	 * pf=aphone. If building the JSON throws, postBody stays null and nothing is sent.
	 */
	public static void reportException(Throwable e, String msg) {
		String postBody = null;
		try {
			JSONObject params = new JSONObject();
			String reason = "";
			String message = "";
			if (e != null) {
				if (e.getClass() != null) {
					params.put("ex_name", e.getClass().getName());
				}
				if (e.getCause() != null) {
					reason = e.getCause().toString();
				}
				if (e.getMessage() != null) {
					message = e.getMessage();
				}
				StackTraceElement[] callStackSymbols = e.getStackTrace();
				if (callStackSymbols != null && callStackSymbols.length > 0) {
					JSONArray callStack = new JSONArray();
					// i counts only non-null frames, so the JSON array stays dense.
					int i = 0;
					for (StackTraceElement s : callStackSymbols) {
						if (s != null) {
							callStack.put(i++, s.toString());
						}
					}
					params.put("ex_callStackSymbols", callStack);
				}
			}
			// With no exception message, ex_msg becomes msg with a leading space, since message
			// starts empty.
			if (!TextUtils.isEmpty(msg)) {
				message += " " + msg;
			}
			if (!TextUtils.isEmpty(reason)) {
				params.put("ex_reason", reason);
			}
			if (!TextUtils.isEmpty(message)) {
				params.put("ex_msg", message);
			}
			params.put("data", Utils3.getDefaultQueryString());
			params.put("appname", CommonParams.getAppName());
			params.put("pf", "aphone");
			postBody = params.toString();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		if (!TextUtils.isEmpty(postBody)) {
			AdMonitorData data = new AdMonitorData();
			data.setUrl(AdConfig.getInstance().getExceptionUrl());
			data.setBody(postBody);
			AdManager.getInstance().enqueue(data);
		}
	}

	/**
	 * Sends click pings only for items with click type 1. Report type 1 goes straight to its URL
	 * when Utils3.isHttpUrl accepts it. Any other type is treated as SDK and signed by MmaManager,
	 * but only when MMA is enabled and skipping ads is allowed.
	 */
	public static void doClickPing(ReportClickItem[] reportItems) {
		if (reportItems != null && reportItems.length != 0) {
			boolean isSdkReportable = false;
			if (AdConfig.getInstance().isUseMma() && AppAdConfig.getInstance().isSkipAdAllowed()) {
				isSdkReportable = true;
			}

			for (ReportClickItem item : reportItems) {
				if (item == null || item.getClickType() != 1) {// only click
																// report
					continue;
				}

				if (item.getReportType() == 1) {// API
					SLog.info("doClickPing API: " + item.getUrl());
					String url = item.getUrl();
					if (!Utils3.isHttpUrl(url)) {
						continue;
					}
					AdMonitorData data = new AdMonitorData();
					data.setUrl(url);
					AdManager.getInstance().enqueue(data);
				} else {// SDK
					if (isSdkReportable) {
						SLog.info("doClickPing SDK: " + item.getUrl());
						MmaManager.getInstance().init(Utils3.appContext,
								AdConfig.getInstance().getMmaConfigUrl());
						String url = MmaManager.getInstance().signUrl(item.getUrl());
						AdMonitorData data = new AdMonitorData();
						data.setUrl(url);
						AdManager.getInstance().enqueue(data);
					}
				}
			}
		}
	}

	/**
	 * Collects the common request parameters from CommonParams, AdSetting and AdConfig, then adds
	 * the request's own fields. The request info map is merged after the fixed keys, so its
	 * entries override any with the same name. isLView adds dtype, defn and platform from the
	 * request, plus clip=1 and device.
	 */
	public static Map<String, String> buildRequestParams(AdRequest request, boolean isLView) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ty", "web");
		params.put("from", AdType.SOURCE);
		params.put("v", CommonParams.getVersion());
		params.put("pf", CommonParams.getPlatform());
		params.put("adaptor", String.valueOf(AdConfig.getInstance().getLviewAdaptor()));
		params.put("appversion", CommonParams.getAppVersion());
		params.put("chid", String.valueOf(AdSetting.getChannelId()));
		params.put("openudid", CommonParams.getOpenUdid());

		if (AdSetting.getAppType() == AdSetting.APP.MUSIC) {
			params.put("pt", "6");
		}

		if (request != null) {
			params.put("vid", request.getVid());
			params.put("pu", String.valueOf(request.getPlayUnit()));
			params.put("live", String.valueOf(request.getLive()));
			params.put("coverid", request.getCid());
			params.put("guid", request.getGuid());
			params.put("ad_type", Utils3.getTypeTag(request.getAdType(), false));
			if (request.isFullScreen()) {
				params.put("preload", "1");
			}
			if (request.getRequestInfoMap() != null) {
				params.putAll(request.getRequestInfoMap());
			}
			if (isLView) {
				params.put("dtype", request.getDtype());
				params.put("defn", request.getFmt());
				params.put("platform", request.getBaseUrl());
			}
		}

		if (isLView) {
			params.put("clip", "1");
			params.put("device", CommonParams.getDevice());
		}

		return params;
	}

	/**
	 * Builds the parameter set for pings about a response: common client values, lcount, the
	 * session guid, then response fields under report keys. The request's info map and then its
	 * report info map are merged last, so they override earlier keys, with report info winning
	 * over request info.
	 */
	public static Map<String, String> buildResponseParams(AdResponse response, int lcount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pf", CommonParams.getPlatform());
		params.put("lcount", String.valueOf(lcount));
		params.put("v", CommonParams.getVersion());
		params.put("ty", "web");
		params.put("openudid", CommonParams.getOpenUdid());
		params.put("appversion", CommonParams.getAppVersion());
		params.put("chid", String.valueOf(AdSetting.getChannelId()));
		// guid comes from the session here, while buildRequestParams takes it from the request.
		params.put("guid", AdSessionManager.getInstance().getGuid());

		if (response != null) {
			// dura carries the result code and l the title; reportStep200 overwrites l afterwards.
			params.put("dura", String.valueOf(response.getResultCode()));
			params.put("vid", response.getPageId());
			params.put("coverid", response.getChannelId());
			params.put("l", response.getTitle());
			params.put("oadid", response.getTip());
			params.put("tpid", response.getReportUrl());

			if (response.isHidden()) {
				params.put("preload", "1");
			}
			AdRequest request = response.getRequest();
			if (request != null) {
				if (request.getRequestInfoMap() != null) {
					params.putAll(request.getRequestInfoMap());
				}
				if (request.getReportInfoMap() != null) {
					params.putAll(request.getReportInfoMap());
				}
			}
		}

		return params;
	}
}
