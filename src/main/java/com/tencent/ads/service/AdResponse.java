/*
 * Holds the result of one ad load: the request, its item array and the text fields that AdLoad
 * copies from the loader. pageId and channelId are fixed in the constructor from the request, and
 * the rest are set through plain setters.
 */
package com.tencent.ads.service;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.view.AdRequest;

public class AdResponse {
    private AdItem[] items;
    /**
     * AdLoad passes its ad type into this field.
     */
    private int playOrder;
    private boolean hidden;
    /**
     * AdLoad sets this to the parsed video duration, or 0 when there is none.
     */
    private int resultCode;
    private String pageId;
    private String channelId;
    private String title;
    private String tip;
    private String ticker;
    private String shareUrl;
    private String reportUrl;
    private AdRequest request;
    
    /**
     * pageId takes the request's vid and channelId its cid; both stay null when the request is
     * null, and hidden starts false.
     */
    public AdResponse(AdRequest request, String title, String tip, int playOrder){
        this.hidden = false;
        this.request = request;
        if(request != null){
            this.pageId = request.getVid();
            this.channelId = request.getCid();
        }
        this.title = title;
        this.tip = tip;
        this.playOrder = playOrder;
        this.request = request;
    }

    public AdRequest getRequest(){
        return this.request;
    }
    
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setItems(AdItem[] items) {
        this.items = items;
    }

    /**
     * Returns the request's request id, not pageId, and null when there is no request.
     */
    public String getVid(){
        return request!=null?request.getRequestId():null;
    }
    
    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getPageId() {
        return pageId;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getTip() {
        return tip;
    }

    /**
     * A null array is replaced by an empty one and kept, so callers never see null.
     */
    public AdItem[] getItems() {
        if(items==null)
            items = new AdItem[0];
        return items;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getPlayOrder() {
        return this.playOrder;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

}
