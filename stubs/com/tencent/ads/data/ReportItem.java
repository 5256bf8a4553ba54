// Stand-in for the ad SDK piece com.tencent.ads.data.ReportItem: one report URL of an ad item, due at
// a play time (seconds), sent once.
package com.tencent.ads.data;

public class ReportItem {
    private final String url;
    private final int reportTime;
    private boolean pinged;

    public ReportItem(String url, int reportTime) {
        this.url = url;
        this.reportTime = reportTime;
    }

    public String getUrl() {
        return url;
    }

    public int getReportTime() {
        return reportTime;
    }

    public boolean isPinged() {
        return pinged;
    }

    public void setPinged(boolean pinged) {
        this.pinged = pinged;
    }

    @Override
    public String toString() {
        return "ReportItem[" + url + "@" + reportTime + (pinged ? ",pinged" : "") + "]";
    }
}
