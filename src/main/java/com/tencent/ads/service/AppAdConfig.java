/*
 * Holds app-supplied ad settings in one lazily created singleton read by other service classes.
 * Numeric settings start at -99, which readers treat as unset: AdLoad then skips its
 * minimum-duration check, and AdService falls back to AdConfig's default timeout and skips its
 * interval and daily-count limits. Boolean switches default to enabled except skipAdAllowed,
 * useLocalCache and loggingEnabled. setAdBlocklist and setChannelId store nothing here; they
 * forward to AdSessionManager and AdSetting.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.SLog;

import java.util.List;

public class AppAdConfig {
    private boolean autoPlay;
    /**
     * AdService.checkAdInterval compares this against PlayedAdStore's played count; -99 means no
     * cap.
     */
    private int maxAdFrequencyPerDay;
    /**
     * Minimum seconds between played ads; -99 means no minimum.
     */
    private int minAdInterval;
    private int vipAdInterval;
    private int maxAdRetries;
    /**
     * Defaults to "" and cannot become null or empty through its setter.
     */
    private String configChannel;
    private boolean adsEnabled;
    private int preloadDuration;
    private int defaultPlayMode;
    private int maxAdCount;
    /**
     * In seconds; AdLoad rejects type-1 ads whose positive duration is below this with 605.
     */
    private int minVideoDuration;
    /**
     * In seconds; -99 makes AdService use AdConfig's default, and AdService raises anything lower
     * to 2.
     */
    private int requestTimeout;
    private boolean preloadEnabled;
    private boolean skipAdAllowed;
    private boolean useLocalCache;
    private boolean interruptAllowed;
    private boolean loggingEnabled;
    private String appKey;
    
    private boolean pauseAdEnabled;
    private boolean fullscreenAdEnabled;
    private boolean bannerAdEnabled;
    private boolean pauseAdVisible;
    private boolean closeAdEnabled;
    private boolean replayAdEnabled;
    
    private static AppAdConfig instance = null;
    
    private AppAdConfig(){
        autoPlay = true;
        maxAdFrequencyPerDay = -99;
        minAdInterval = -99;
        vipAdInterval = -99;
        maxAdRetries = -99;
        configChannel ="";
        adsEnabled = true;
        preloadDuration = -99;
        defaultPlayMode = 1;
        maxAdCount = -99;
        minVideoDuration = -99;
        requestTimeout = -99;
        preloadEnabled = true;
        skipAdAllowed = false;
        useLocalCache = false;
        interruptAllowed = true;
        loggingEnabled = false;
        appKey = null;
        
        pauseAdEnabled = true;
        fullscreenAdEnabled = true;
        bannerAdEnabled = true;
        pauseAdVisible = true;
        closeAdEnabled = true;
        replayAdEnabled = true;        
    }
    
    /**
     * Created on the first call; synchronized so only one instance is ever built.
     */
    public static synchronized AppAdConfig getInstance(){
        if(instance==null)
            instance = new AppAdConfig();
        return instance;
    }
    
    public void setMaxAdFrequencyPerDay(int maxAdFrequencyPerDay) {
        this.maxAdFrequencyPerDay = maxAdFrequencyPerDay;
    }
    
    public void setConfigChannel(String configChannel) {
        // Null or empty input is ignored and the previous value kept.
        if(!TextUtils.isEmpty(configChannel))
            this.configChannel = configChannel;
    }
    
    /**
     * The list and its flag are handed to AdSessionManager; nothing is stored here.
     */
    public void setAdBlocklist(List<String> idList, boolean isInWhiteList) {
        AdSessionManager.getInstance().setIdList(idList, isInWhiteList);
    }
    
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }
    
    /**
     * All six switches are replaced together on every call.
     */
    public void setAdSwitches(boolean pauseAdEnabled, boolean fullscreenAdEnabled, boolean bannerAdEnabled, 
            boolean pauseAdVisible, boolean closeAdEnabled, boolean replayAdEnabled) {
        this.pauseAdEnabled = pauseAdEnabled;
        this.fullscreenAdEnabled = fullscreenAdEnabled;
        this.bannerAdEnabled = bannerAdEnabled;
        this.pauseAdVisible = pauseAdVisible;
        this.closeAdEnabled = closeAdEnabled;
        this.replayAdEnabled = replayAdEnabled;
    }

    public int getMaxAdFrequencyPerDay() {
        return maxAdFrequencyPerDay;
    }

    public void setMinAdInterval(int minAdInterval) {
        this.minAdInterval = minAdInterval;
    }

    public void setChannelId(String channelId) {
        // Passed to AdSetting and logged; this class keeps no copy.
        AdSetting.setChannelId(channelId);
        SLog.a("set chid: " + channelId);
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public int getMinAdInterval() {
        return minAdInterval;
    }

    public void setVipAdInterval(int vipAdInterval) {
        this.vipAdInterval = vipAdInterval;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSkipAdAllowed(boolean skipAdAllowed) {
        this.skipAdAllowed = skipAdAllowed;
    }

    public int getVipAdInterval() {
        return vipAdInterval;
    }

    public void setMaxAdRetries(int maxAdRetries) {
        this.maxAdRetries = maxAdRetries;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getMaxAdRetries() {
        return maxAdRetries;
    }

    public void setPreloadDuration(int preloadDuration) {
        this.preloadDuration = preloadDuration;
    }

    public void setInterruptAllowed(boolean interruptAllowed) {
        this.interruptAllowed = interruptAllowed;
    }

    public String getConfigChannel() {
        return configChannel;
    }

    public void setDefaultPlayMode(int defaultPlayMode) {
        this.defaultPlayMode = defaultPlayMode;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;        
    }

    public void setMaxAdCount(int maxAdCount) {
        this.maxAdCount = maxAdCount;
    }

    public void setUseLocalCache(boolean useLocalCache) {
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public int getPreloadDuration() {
        return preloadDuration;
    }

    /**
     * Setting -99 turns the minimum-duration check back off.
     */
    public void setMinVideoDuration(int minVideoDuration) {
        this.minVideoDuration = minVideoDuration;
    }

    public int getDefaultPlayMode() {
        return defaultPlayMode;
    }

    /**
     * Setting -99 restores the AdConfig default at request time.
     */
    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public int getMaxAdCount() {
        return maxAdCount;
    }

    public int getMinVideoDuration() {
        return minVideoDuration;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public boolean isSkipAdAllowed() {
        return skipAdAllowed;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public boolean isInterruptAllowed() {
        return interruptAllowed;
    }

    public boolean isPauseAdEnabled() {
        return pauseAdEnabled;
    }

    public boolean isFullscreenAdEnabled() {
        return fullscreenAdEnabled;
    }

    public boolean isBannerAdEnabled() {
        return bannerAdEnabled;
    }

    public boolean isPauseAdVisible() {
        return pauseAdVisible;
    }

    public boolean isCloseAdEnabled() {
        return closeAdEnabled;
    }

    public boolean isReplayAdEnabled() {
        return replayAdEnabled;
    }

    public String getAppKey() {
        return appKey;
    }
}
