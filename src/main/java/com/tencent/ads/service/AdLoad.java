/*
 * Runs one ad fetch for a request and turns the loader's output into an AdResponse, or into an
 * AdException that carries an ErrorCode. load creates the response first and attaches it to the
 * request. It then builds an AdDataLoader, timing its construction as the lview call, and copies
 * the title, tip, ticker, share URL and tpid onto the response, the request and the stat reporter.
 * Validation errors are collected and thrown only after the item array is checked. A cancel flag
 * set from another thread makes load return null. Only ad type 1 gets per-item AdVideoItem objects
 * and a non-null result. AdService wraps the load in an AdLoadCallable on a worker thread and
 * reads the listener and request through the accessors here.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.data.AdDataLoader;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public class AdLoad {
    private AdStatReporter adStatReporter;
    private AdRequest adRequest;
    /**
     * Copied from the request at construction; only type 1 makes load return the response instead
     * of null.
     */
    private int adType;
    private AdRequestListener listener;
    /**
     * Set by cancel(); load looks at it once, after the fetch and all validation, not during the
     * fetch.
     */
    private boolean cancelled = false;
    /**
     * While true, cancel() has no effect and the 200/201 empty-ad codes are never produced.
     */
    private boolean canCancel;
    private String vid;
    private String pageId;
    
    /**
     * Takes one snapshot of vid, cid (kept as pageId), ad type and reporter, so later changes to
     * the request do not reach these fields; adRequest must be non-null.
     */
    public AdLoad(AdRequest adRequest){
        this.adRequest = adRequest;
        this.vid = adRequest.getVid();
        this.pageId = adRequest.getCid();
        this.adType = adRequest.getAdType();
        this.adStatReporter = adRequest.getReporter();
    }
    
    /**
     * Load ad from server.
     * @return AdResponse, or null if cancelled or the ad type is not 1
     */
    public AdResponse load(){
        adStatReporter.setMvid(adRequest.getVid());
        // The response exists before any fetch, so even a thrown error leaves it reachable from
        // the request; adType is passed in as its playOrder.
        AdResponse response = new AdResponse(adRequest, null, null, adType);
        adRequest.setAdResponse(response);
        adRequest.setAutoPlay(true);
        // Stays -1 unless the fetch time is recorded, which happens on a loader error or after a
        // valid, uncancelled result.
        adStatReporter.setAid2Oid(-1L);
        ErrorCode errorCode = null;
        
        // get ad materials
        long lViewStart = System.currentTimeMillis();
        AdDataLoader adDataLoader = new AdDataLoader(adRequest);
        long lViewEnd = System.currentTimeMillis();
       
        // handle lview error
        errorCode = adDataLoader.getErrorCode();
        // On a loader error, record the fetch time and the session-tag report URL, then abort
        // before any field is parsed.
        if(errorCode!=null){
            adStatReporter.setAid2Oid(lViewEnd - lViewStart);
            response.setReportUrl(this.adRequest.getSessionTag());
            throw new AdException(errorCode);
        }
        
        // lview
        String adId = adDataLoader.getTitle();
        String tip = adDataLoader.getTip();
        String duration = adDataLoader.getDuration();
        String ticker = adDataLoader.getTicker();
        String shareUrl = adDataLoader.getShareUrl();
        String tpid = adDataLoader.getTpid();
        
        response.setTitle(adId);
        response.setTip(tip);
        // The report URL starts as the current session tag and is replaced below by tpid when one
        // is present.
        response.setReportUrl(this.adRequest.getSessionTag());
        response.setTicker(ticker);
        response.setShareUrl(shareUrl);
        
        // A non-empty tpid becomes the request's new session tag, so later reads of getSessionTag
        // return it.
        if(!TextUtils.isEmpty(tpid)){
            adRequest.setSessionTag(tpid);
            adStatReporter.setTpid(tpid);
            response.setReportUrl(tpid);
        }
        
        adRequest.setPageUrl(adId);
        adStatReporter.setAdId(adId);
        
        boolean isEmpty = false;
        // Only when both title and tip are empty does the result count as empty; one of them alone
        // is enough to avoid it.
        if(TextUtils.isEmpty(adId)&&TextUtils.isEmpty(tip)){
            isEmpty = true;
        }
        
        // no ad returned
        if (!canCancel) {
            if (isEmpty) {
                boolean isException = false;
                if (adRequest != null) {
                    if (adRequest.getPlayUnit() == 2 || adRequest.getPlayUnit() == 6) {
                        isException = true;
                    }
                }
                if (isException) {
                    errorCode = new ErrorCode(200, "");
                } else {
                    errorCode = new ErrorCode(201, "");
                }
            }
        }
        
        // parse results
        int videoDuration = 0;
        int minVideoDuration = AppAdConfig.getInstance().getMinVideoDuration();
        SLog.a("MinVideoDuration: " + minVideoDuration);
        
        // An empty or non-numeric duration leaves 0, which also skips the minimum-duration check
        // because that check needs a positive value.
        if (Utils3.isNumeric(duration)) {
            videoDuration = Integer.parseInt(duration);
        }
        
        // The parsed duration in seconds is what the response keeps as its result code.
        response.setResultCode(videoDuration);
        adStatReporter.setVideoDuration(videoDuration);
        
        // Example: with minimum 15 and duration 10, 605 is set; with duration 20, or a minimum of
        // -99 (unset), it is not. An earlier 200/201 wins because errorCode must still be null.
        if (adType == 1 && minVideoDuration != -99 && videoDuration > 0
                && videoDuration < minVideoDuration && errorCode == null) {
            errorCode = new ErrorCode(605, "");
        }
        
        if (!"21".equals(adId)) {
            if (Utils3.isNumeric(adDataLoader.getVid2Aid())) {
                adStatReporter.setVid2Aid(Long.parseLong(adDataLoader.getVid2Aid()));
            }
        }
        
        // get ad code and video
        AdItem[] adItems = adDataLoader.getItems();
        response.setItems(adItems);
        
        // A null item array gives 202 even when another error is pending; an empty array passes
        // this check.
        if (adItems == null) {
            throw new AdException(new ErrorCode(202, ""));
        }else if (errorCode != null) {
            response.setItems(adItems);
            throw new AdException(errorCode);
        }
        // A cancelled load comes back as null, but errors found before this point are still thrown
        // even when it was cancelled.
        if(isCancelled()){
            SLog.a("cancel after Lview");
            return null;
        }
        
        // On success the fetch time in milliseconds replaces the initial -1.
        adStatReporter.setAid2Oid(lViewEnd - lViewStart);
        
        adStatReporter.setMerged(String.valueOf(adDataLoader.getMerged()));
        // soid is read from the "soid" query parameter of the first item's report URL; an empty
        // array skips this step.
        if (adItems.length > 0) {
            adStatReporter.setSoid(Utils3.getUrlParamValue(adItems[0].getReportItem().getUrl(), "soid"));
        }
        
        // Only type 1 returns the response; any other type falls through to null, with the items
        // already set but no video items built.
        if (adType == 1) {
            // oid2Url is the parsed numeric oid; otherwise it is 0 when the lview adaptor is 3,
            // and -1 in every other case.
            if (Utils3.isNumeric(adDataLoader.getOid())) {
                adStatReporter.setOid2Url(Long.parseLong(adDataLoader.getOid()));
            } else if(AdConfig.getInstance().getLviewAdaptor()==3){
                adStatReporter.setOid2Url(0L);
            }else{
                adStatReporter.setOid2Url(-1L);
            }
           
            String fmt = adRequest.getFmt();
            String codeFormat = adDataLoader.getCodeFormat();
            String codeRate = adDataLoader.getCodeRate();
            // Format and rate stay 0 when the loader's values are not numeric.
            int format = 0;
            int rate = 0;
            
            if(Utils3.isNumeric(codeFormat)){
                format = Integer.parseInt(codeFormat);
            }
            if(Utils3.isNumeric(codeRate)){
                rate = Integer.parseInt(codeRate);
            }
            // Streaming is decided once for all items: the list holds the single streaming URL,
            // and every item receives this same list instance.
            boolean isStreaming = !TextUtils.isEmpty(adDataLoader.getStreamingUrl());
            List<String> streamingUrlList = new ArrayList<String>();
            streamingUrlList.add(adDataLoader.getStreamingUrl());

            // multiple vid
            for(AdItem adItem:adItems){
                // Null items and items without a vid are skipped and get no AdVideoItem.
                if(adItem!=null){
                    String vid = adItem.getVid();
                    if(vid!=null){
                        AdVideoItem adVideoItem = new AdVideoItem(vid, fmt);
    
                        adVideoItem.setDuration(adItem.getDuration());
                        adVideoItem.setFileSize(adItem.getFileSize());
                        // Every built video item starts with an empty save path and is marked as
                        // not cached.
                        adVideoItem.setSavePath("");
                        if(isStreaming){
                            adVideoItem.setUrlList(streamingUrlList);
                        }else{
                            adVideoItem.setUrlList(adItem.getUrlList());
                        }
                        adVideoItem.setCodeFormat(format);
                        adVideoItem.setCodeRate(rate);
                        adVideoItem.setIsCache(false);
                        adVideoItem.setIsStreaming(isStreaming);
                        
                        adItem.setAdVideoItem(adVideoItem);
                    }
                }
            }
            return response;
        } 
        return null;
    }
    
    public void setListener(AdRequestListener listener) {
        this.listener = listener;
    }
    
    public AdRequestListener getListener() {
        return listener;
    }
    
    /**
     * Only raises the flag; a running fetch is not interrupted, and the flag takes effect at
     * load's cancellation check.
     */
    public void cancel(){
        if(!canCancel){
            cancelled  = true;
        }
    }
    
    public boolean isCancelled(){
        return cancelled;
    }
    
    public String getVid(){
        return vid;
    }
    
    public AdRequest getRequest() {
        return adRequest;
    }
    
}
