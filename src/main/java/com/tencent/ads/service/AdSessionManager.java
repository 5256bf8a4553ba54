/*
 * Keeps process-wide ad session state. It holds the last load result as a one-entry cache, a
 * request count limit, and the current video, cover, definition, platform, source URL, ad type,
 * session key, guid and id list. getInstance creates the single instance lazily under the class
 * lock, but the setters and getters are not synchronized. AdLoadListener writes the cache and
 * AdReporter reads the guid.
 */
package com.tencent.ads.service;

import com.tencent.ads.data.AdRequestResult;
import com.tencent.ads.view.AdRequest;

import java.util.List;

public class AdSessionManager {

	private static AdSessionManager instance = null;

	private boolean ready;
	private boolean forceRefresh;
	/**
	 * Static, so the value belongs to the class rather than the instance; it starts at 1.
	 */
	private static int maxRequestCount = 1;

	private String vid = "";
	private String coverId = "";
	private String definition = "";
	private String platform = "";
	private String sourceUrl = "";
	/**
	 * sessionKey and guid start null, while the other strings start empty.
	 */
	private String sessionKey;
	private String guid;

	private List<String> idList;
	/**
	 * Holds one result only; each setCachedAd replaces the previous one.
	 */
	private AdRequestResult cachedAd = null;
	private String adType = "";

	private AdSessionManager() {

	}

	public synchronized static AdSessionManager getInstance() {
		if (instance == null) {
			instance = new AdSessionManager();
		}
		return instance;
	}

	/**
	 * Returns the cached result only if it matches the request, otherwise null; hasCachedAd relies
	 * on this.
	 */
	public AdRequestResult getCachedAd(AdRequest request) {
		if ((cachedAd != null) && (cachedAd.matches(request))) {
			return cachedAd;
		}
		return null;
	}

	public void setMaxRequestCount(int amount) {
		maxRequestCount = amount;
	}

	public void setCachedAd(AdRequestResult result) {
		cachedAd = result;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setIdList(List<String> idList, boolean forceRefresh) {
		this.idList = idList;
		this.forceRefresh = forceRefresh;
	}

	public int getMaxRequestCount() {
		return maxRequestCount;
	}

	public void setCoverId(String coverId) {
		this.coverId = coverId;
	}

	public boolean hasCachedAd(AdRequest request) {
		return (getCachedAd(request) != null);
	}

	public String getVid() {
		return vid;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getDefinition() {
		return definition;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public List<String> getIdList() {
		return idList;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public boolean getForceRefresh() {
		return forceRefresh;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getAdType() {
		return adType;
	}

	public boolean getReady() {
		return ready;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getGuid() {
		return guid;
	}
}
