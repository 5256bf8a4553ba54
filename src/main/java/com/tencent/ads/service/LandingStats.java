/*
 * Landing-page statistics for one media item, identified by vid and oid: play and total times plus
 * a list of AdQuality records. AdStatReporter.toJson reads the times and page-view cost into comma
 * lists and adds this object's JSON to its mediaItemsStat array.
 */
package com.tencent.ads.service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 落地页面统计
 */
public class LandingStats {
    private long playTime;
    private long totalTime;
    private ArrayList<AdQuality> qualities = new ArrayList<AdQuality>();
    private String vid;
    private long oid;

    public LandingStats() {
    }

    public LandingStats(String vid, long oid) {
        this.vid = vid;
        this.oid = oid;
    }

    public String getVid() {
        return vid;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /**
     * Null qualities are ignored.
     */
    public void addQuality(AdQuality quality) {
        if (quality != null) {
            qualities.add(quality);
        }
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setTotalTime(long duration) {
        this.totalTime = duration;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * 获取落地页面总耗时
     */
    public long getPageViewCost() {
        // Sums getLpTotalDuration over all qualities, giving 0 when the list is empty.
        long totalCost = 0;
        for (AdQuality quality : qualities) {
            if (quality != null) {
                totalCost += quality.getLpTotalDuration();
            }
        }
        return totalCost;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (AdQuality quality : qualities) {
            if (quality != null) {
                JSONObject objQuality = quality.toJson();
                array.put(objQuality);
            }
        }
        JSONObject stat = null;
        // Returns null when there are no qualities, and AdStatReporter then leaves this item out
        // of mediaItemsStat.
        if (array.length() > 0) {
            stat = new JSONObject();
            stat.put("vid", vid);
            stat.put("oid", oid);
            stat.put("landingStats", array);
        }
        return stat;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Lists vid, oid and the qualities' own toString output.
        builder.append("vid=").append(vid).append(",oid=").append(oid).append("#").append(qualities);
        return builder.toString();
    }
}
