// Stand-in for the ad SDK piece com.tencent.ads.data.ReportClickItem: a report URL sent when an ad is
// clicked. clickType 1 is a click report; reportType 1 is a plain URL, any other needs signing.
package com.tencent.ads.data;

public class ReportClickItem {
    private final String url;
    private final int clickType;
    private final int reportType;

    public ReportClickItem(String url, int clickType, int reportType) {
        this.url = url;
        this.clickType = clickType;
        this.reportType = reportType;
    }

    public String getUrl() {
        return url;
    }

    public int getClickType() {
        return clickType;
    }

    public int getReportType() {
        return reportType;
    }
}
