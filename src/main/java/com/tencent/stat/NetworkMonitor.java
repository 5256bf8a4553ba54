/*
 * Holds one network probe result, filled in through setters and turned into short-keyed JSON by
 * toJson.
 */
package com.tencent.stat;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitor {
    private String domain = "";
    private String remoteIp = "";
    private int pingType = 0;
    private int status = 0;
    private long timestamp = 0;

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPingType(int pingType) {
        this.pingType = pingType;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException stops the filling, and the partly built object is still returned.
        try {
            json.put("tm", this.timestamp);
            json.put("st", this.status);
            // Fields start as empty strings, but the setters accept null; a null domain or
            // remoteIp is left out rather than written.
            if (this.domain != null) {
                json.put("dm", this.domain);
            }
            json.put("pt", this.pingType);
            if (this.remoteIp != null) {
                json.put("rip", this.remoteIp);
            }
            // "ts" is the time of serialisation in whole seconds, separate from the caller-set
            // "tm".
            json.put("ts", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
        }
        return json;
    }
}
