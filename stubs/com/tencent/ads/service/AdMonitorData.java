// Stand-in for the ad SDK piece com.tencent.ads.service.AdMonitorData: one queued ad report (ping):
// its URL, query parameters or POST body, and how often it was tried.
package com.tencent.ads.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdMonitorData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final long createTime = System.currentTimeMillis();
    private String url;
    private Map<String, String> params;
    private String postData;
    private boolean useParams;
    private boolean reportable;
    private int retryCount;
    public String requestId;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setUseParams(boolean useParams) {
        this.useParams = useParams;
    }

    /** The ad code's own reports (steps, exposure, pings) are reportable, and timestamped. */
    public void setReportable(boolean reportable) {
        this.reportable = reportable;
    }

    public boolean isTimestamped() {
        return reportable;
    }

    /** A timestamped report carries the time it was made ("ts", milliseconds). */
    public Map<String, String> getExtraParams() {
        if (!isTimestamped()) {
            return null;
        }
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("ts", String.valueOf(createTime));
        return extra;
    }

    public String getPostData() {
        return postData;
    }

    public void setBody(String body) {
        this.postData = body;
    }

    /** Called before each retry from the queue: counts it. */
    public void prepare() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public String toString() {
        return "AdMonitorData[" + id + ", " + url + (postData != null ? ", post" : "") + (useParams ? ", params" : "")
                + ", retry=" + retryCount + "]";
    }
}
