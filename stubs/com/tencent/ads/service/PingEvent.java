// Stand-in for the ad SDK piece com.tencent.ads.service.PingEvent: a report the landing page sends
// (URL, parameters, GET or POST).
package com.tencent.ads.service;

import java.util.Map;

public class PingEvent {
    private String url;
    private Map<String, String> params;
    private boolean post;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    String getUrl() {
        return url;
    }

    Map<String, String> getParams() {
        return params;
    }

    boolean isPost() {
        return post;
    }
}
