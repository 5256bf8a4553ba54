// Stand-in for the ad SDK piece com.tencent.ads.data.AdItem: one ad of a response, with its video,
// click target and report URLs. The stand-in loader (AdDataLoader) serves no ad, so none is made at
// run time; the type carries what AdLoad, AdReporter and AdView read.
package com.tencent.ads.data;

import java.util.List;

public class AdItem {
    private final String vid;
    private final int duration;
    private final long fileSize;
    private final List<String> urlList;
    private final String clickUrl;
    private final int lcount;
    private final ReportItem reportItem;
    private final ReportItem[] reportUrlOther;
    private final ReportItem[] reportSdkItem;
    private final ReportClickItem[] reportClickItems;
    private AdVideoItem adVideoItem;

    public AdItem(String vid, int duration, long fileSize, List<String> urlList, String clickUrl, int lcount,
            ReportItem reportItem, ReportItem[] reportUrlOther, ReportItem[] reportSdkItem,
            ReportClickItem[] reportClickItems) {
        this.vid = vid;
        this.duration = duration;
        this.fileSize = fileSize;
        this.urlList = urlList;
        this.clickUrl = clickUrl;
        this.lcount = lcount;
        this.reportItem = reportItem;
        this.reportUrlOther = reportUrlOther;
        this.reportSdkItem = reportSdkItem;
        this.reportClickItems = reportClickItems;
    }

    public String getVid() {
        return vid;
    }

    public int getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getLcount() {
        return lcount;
    }

    public ReportItem getReportItem() {
        return reportItem;
    }

    public ReportItem[] getReportUrlOther() {
        return reportUrlOther;
    }

    public ReportItem[] getReportSdkItem() {
        return reportSdkItem;
    }

    public ReportClickItem[] getReportClickItems() {
        return reportClickItems;
    }

    public void setAdVideoItem(AdVideoItem adVideoItem) {
        this.adVideoItem = adVideoItem;
    }

    public AdVideoItem getAdVideoItem() {
        return adVideoItem;
    }

    @Override
    public String toString() {
        return "AdItem[vid=" + vid + ", duration=" + duration + ", lcount=" + lcount + "]";
    }
}
