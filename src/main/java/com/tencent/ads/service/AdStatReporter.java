/*
 * Collects statistics for one ad play into a string map and turns them, together with per-media
 * landing stats and skip data, into one JSON report. Setters fill params as play events happen.
 * reset starts timing a new ad, and toJson builds the report from whatever has been set, adding
 * config version, platform, app version and channel. markReported lets callers test-and-set
 * whether this report was already sent.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.CommonParams;
import com.tencent.ads.utility.Utils3;
import com.tencent.ads.view.ErrorCode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告统计
 */
public class AdStatReporter {
    private String url;
    private String encodedUrl; // 编码后的url
    private long adStartTime;

    /**
     * A Hashtable, so each put is synchronized and a null key or value throws; several string
     * setters skip empty input before putting.
     */
    private Map<String, Object> params = new Hashtable<String, Object>();
    // 直播媒体切片统计
    private LandingStats[] mediaItems;
    // 外部最大的媒体切片个数
    private int maxMediaItems;
    // 视频开始播放的时间
    private long videoStartTime;

    // 离线标识
    private String offlineFlag = "0";
    // 是否已经上报过
    private boolean reported;
    // 开发者额外参数
    private Map<String, String> extraParams;
    // 百分百跳过统计
    public TrueViewStat trueView = new TrueViewStat();

    /**
     * Restarts the ad clock and drops media items, but leaves params, videoStartTime and the
     * reported flag unchanged.
     */
    public void reset() {
        adStartTime = System.currentTimeMillis();
        mediaItems = null;
        maxMediaItems = 0;
    }

    public void setPlayUnit(int pu) {
        params.put("pu", String.valueOf(pu));
    }

    public void setAdType(int comStyle, boolean interactStyle) {
        String adType = Utils3.getTypeTag(comStyle, interactStyle);
        if (!TextUtils.isEmpty(adType)) {
            params.put("adtype", adType);
        }
    }

    public void setVid2Aid(long vid2aid) {
        params.put("vid2aid", String.valueOf(vid2aid));
    }

    public void setErrorCode(ErrorCode errorCode) {
        params.put("errorcode", String.valueOf(errorCode.getCode()));
    }

    /**
     * Keeps the raw URL and its query-string encoding, which toJson sends as "data"; if encoding
     * throws, the previous encodedUrl stays.
     */
    public void setUrl(String url) {
        this.url = url;
        try {
            encodedUrl = Utils3.buildQueryString(url);
        } catch (Throwable e) {
        }
    }

    /**
     * A null map keeps any earlier one; the map is held as given and copied only in toJson.
     */
    public void putParams(Map<String, String> extraParams) {
        if (extraParams != null) {
            this.extraParams = extraParams;
        }
    }

    public void setMediaItems(LandingStats[] mediaItems) {
        this.mediaItems = mediaItems;
    }

    /**
     * Returns the previous flag and stores force. For example, the first markReported(true)
     * returns false and later ones return true, so only the first caller sees false.
     */
    public synchronized boolean markReported(boolean force) {
        boolean hasReported = reported;
        reported = force;
        return hasReported;
    }

    public void markVideoStart() {
        this.videoStartTime = System.currentTimeMillis();
    }

    public void setMaxMediaItems(int max) {
        maxMediaItems = max;
    }

    public void setAid2Oid(long aid2oid) {
        params.put("aid2oid", String.valueOf(aid2oid));
    }

    public void setSoid(String soid) {
        if (!TextUtils.isEmpty(soid)) {
            params.put("soid", soid);
        }
    }

    public void setSkipped(boolean isSkipped) {
        if (isSkipped) {
            params.put("isskip", "1");
        } else {
            params.put("isskip", "0");
        }
    }

    /**
     * Records time to first frame at most once: only after markVideoStart has set a start time,
     * and only while "videofbt" is absent.
     */
    public void recordVideoFbt() {
        if (videoStartTime > 0l && !params.containsKey("videofbt")) {
            params.put("videofbt", String.valueOf(System.currentTimeMillis() - videoStartTime));
        }
    }

    public void setOid2Url(long oid2url) {
        params.put("oid2url", String.valueOf(oid2url));
    }

    public void setMerged(String merged) {
        if (!TextUtils.isEmpty(merged)) {
            params.put("merged", merged);
        }
    }

    public void setPreload(boolean preload) {
        if (preload) {
            params.put("preload", "1");
        } else {
            params.put("preload", "0");
        }
    }

    /**
     * Returns null if building fails. Media items are added only when present. Each non-null item
     * whose index is up to and including maxMediaItems adds its values to comma lists and its JSON
     * to mediaItemsStat. For example, two items with total times 15 and 30 give videott "15,30".
     * These lists are written into params, so they persist after the call.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // 直播媒体切片统计
            JSONArray mediaItemsArray = null;
            if (mediaItems != null && mediaItems.length > 0) {
                mediaItemsArray = new JSONArray();

                StringBuilder videott = new StringBuilder();
                StringBuilder videopt = new StringBuilder();
                StringBuilder pageviewcost = new StringBuilder();
                StringBuilder pageloadcost = new StringBuilder();
                StringBuilder vid = new StringBuilder();

                int index = 0;
                for (LandingStats item : mediaItems) {
                    if (item != null && index <= maxMediaItems) {
                        videott.append(item.getTotalTime()).append(",");
                        videopt.append(item.getPlayTime()).append(",");
                        pageviewcost.append(item.getPageViewCost()).append(",");
                        // Page load cost is written as 0 for every item.
                        pageloadcost.append(0).append(",");
                        vid.append(item.getVid()).append(",");

                        JSONObject obj = item.toJson();
                        if (obj != null) {
                            mediaItemsArray.put(obj);
                        }
                    }
                    index++;
                }
                // Drops the trailing comma left by the loop.
                if (videott.length() > 0) {
                    videott.deleteCharAt(videott.length() - 1);
                }
                if (videopt.length() > 0) {
                    videopt.deleteCharAt(videopt.length() - 1);
                }
                if (pageviewcost.length() > 0) {
                    pageviewcost.deleteCharAt(pageviewcost.length() - 1);
                }
                if (pageloadcost.length() > 0) {
                    pageloadcost.deleteCharAt(pageloadcost.length() - 1);
                }
                if (vid.length() > 0) {
                    vid.deleteCharAt(vid.length() - 1);
                }

                params.put("videopt", videopt.toString());
                params.put("videott", videott.toString());
                params.put("pageviewcost", pageviewcost.toString());
                params.put("pageloadcost", pageloadcost.toString());
                params.put("vid", vid.toString());
            }

            // 离线标识
            params.put("offline", offlineFlag);
            // Adaptor
            params.put("adaptor", AdConfig.getInstance().getLviewAdaptor());
            // 将Map中的参数转为JSON
            JSONObject adStat = null;
            // Locking params blocks Hashtable puts from other threads while the copy is made.
            synchronized (params) {
                adStat = new JSONObject(new HashMap<String, Object>(params));
            }

            JSONObject extra=new JSONObject();
            // 百分百跳过统计
            if (trueView.active) {
                JSONObject trueViewObj = new JSONObject();
                trueViewObj.put("user_close", trueView.userClose?"Y":"N");
                trueViewObj.put("oid", trueView.oid);
                trueViewObj.put("adDuration", String.valueOf(trueView.adDuration));
                trueViewObj.put("playDuration", String.valueOf(trueView.playDuration));
                extra.put("trueView", trueViewObj);
            }
            // extra is always present, and stays empty unless trueView is active.
            adStat.put("extra", extra);
            if (mediaItemsArray != null && mediaItemsArray.length() > 0) {
                jsonObject.put("mediaItemsStat", mediaItemsArray);
            }
            jsonObject.put("adStat", adStat);
            jsonObject.put("data", encodedUrl);
            jsonObject.put("configversion", AdConfig.getInstance().getVersion());
            jsonObject.put("pf", CommonParams.getPlatform());
            jsonObject.put("appversion", CommonParams.getAppVersion());
            jsonObject.put("chid", AdSetting.getChid());
            // 发送开发者额外的参数
            if (extraParams != null) {
                HashMap<String, String> eParams = new HashMap<String, String>(extraParams);
                // The null key is dropped before the map is turned into JSON.
                if (eParams.containsKey(null)) {
                    eParams.remove(null);
                }
                if (eParams.size() > 0) {
                    jsonObject.put("appExtParam", new JSONObject(eParams));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public void setVideoDuration(long duration) {
        params.put("videoDuration", String.valueOf(duration));
    }

    public void setAdId(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            params.put("adid", adId);
        }
    }

    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    public void setMvid(String mvid) {
        if (!TextUtils.isEmpty(mvid)) {
            params.put("mvid", mvid);
        }
    }

    /**
     * Total ad time in ms, measured from the start set by reset or setAdStartTime. For example, a
     * start of 1000 and an end of 6500 give adtt 5500.
     */
    public void setAdTotalTime(long end) {
        long adtt = (end - adStartTime);
        params.put("adtt", String.valueOf(adtt));
    }

    public void setTpid(String tpid) {
        if (!TextUtils.isEmpty(tpid)) {
            params.put("tpid", tpid);
        }
    }

    /**
     * Builds a comma list in call order; for example, "11" then "22" gives "11,22".
     */
    public void appendOid(String oid) {
        Object oids = params.get("oid");
        if (oids != null) {
            params.put("oid", oids + "," + oid);
        } else {
            params.put("oid", oid);
        }
    }

    /**
     * Inner class; toJson reads these fields only when active is true and writes userClose as "Y"
     * or "N".
     */
    public class TrueViewStat{

        public boolean active = false; //是否记录百分百跳过统计
        public boolean userClose; //用户是否跳过
        public String oid; //广告ID
        public long adDuration; //广告总时长
        public long playDuration; //广告播放时长

    }

}
