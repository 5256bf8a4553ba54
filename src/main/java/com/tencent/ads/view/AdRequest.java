/*
 * Holds the parameters of one video ad request and keeps two other objects in step with them.
 * Setting the vid or play unit also updates this request's own AdStatReporter, while setting uin,
 * guid, login cookie or login token writes into the AdSessionManager instance from getInstance,
 * which all requests share. The constructor fixes ad type, vid and cid, applies defaults, then
 * creates a request id that is also handed to the reporter as its url. Several setters normalize
 * or ignore input, and the final play mode depends on the order of setNormalMode and setPlayMode
 * calls.
 */
package com.tencent.ads.view;

import android.text.TextUtils;

import com.tencent.ads.data.AdType;
import com.tencent.ads.service.AdReporter;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.AdSessionManager;
import com.tencent.ads.service.AdStatReporter;
import com.tencent.ads.utility.CommonParams;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 广告请求 <br>
 * 该类用来缓存视频广告的请求参数。
 */
public class AdRequest {
    private String vid;  //视频id
    private String cid;  //专辑id
    private String fmt;  //视频码率
    private String requestId;  //请求id，随机生成，用来做唯一性的标识
    private String dtype; //视频类型
    private int adType;  //广告类型
    private String sessionTag;  //该广告所属的会话标示
    private String uin;  //请求用户id
    private String guid; //请求用户guid
    private String loginCookie; //请求用户登录后产生的cookie信息
    private int playUnit;  //请求的广告位
    private int live; //是否直播，默认0
    private int playMode;  //请求视频的播放方式，1：默认，2：NORMAL，3：CONTROL
    private Map<String, String> requestInfoMap;  //请求用户信息map
    private Map<String, String> reportInfoMap;   //上报信息map
    private Map<String, Object> appInfoMap;    //app侧传入的请求参数集合
    private int videoDuration;  //视频时长
    /**
     * Stored as 1 or 0 by setOffline; isLongTimeout treats any nonzero value as offline.
     */
    private int offline;
    private int offlineDuration;
    private int userStatus;
    /**
     * Starts at -1 and keeps it until setVideoIndex is called; toString prints it as is.
     */
    private int videoIndex = -1;
    private int videoType;
    private String clientInfo;
    private String playId;
    private String flowId;
    private boolean fullScreen = false;
    private String extraData;  // 额外数据
    private String baseUrl; //baseUrl

    /**
     * 广告回来后缓存的广告信息
     */
    private AdResponse adResponse;
    /**
     * 播放上报使用的reporter
     */
    private AdStatReporter reporter = new AdStatReporter();
    /**
     * 自定义触发广告index
     */
    private int zcIndex = -1;
    /**
     * 自定义触发广告时间
     */
    private int zcTime = -1;
    /**
     * 是否为正常模式的广告请求
     */
    private boolean normalMode;

    /**
     * 页面是否自动播放广告
     */
    private boolean autoPlay;

    /**
     * 落地页url
     */
    private String pageUrl;

    private AdListener listener;

    public String getRequestId() {
        return requestId;
    }

    /**
     * 设置广告位
     */
    public void setPlayUnit(int playUnit) {
        this.playUnit = playUnit;
        // Keeps the reporter's play unit equal to this request's.
        reporter.setPlayUnit(playUnit);
    }

    public void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestInfoMap(Map<String, String> requestInfoMap) {
        this.requestInfoMap = requestInfoMap;
    }

    /**
     * Ad type is fixed here and has no setter; vid and cid go through their setters so the
     * reporter update and the null rule for cid apply from the start.
     */
    public AdRequest(String vid, String cid, int adType) {
        this.adType = adType;
        // The reporter already exists here because field initializers run before the constructor
        // body, so setVid can forward the vid to it.
        this.setVid(vid);
        this.setCid(cid);
        // initDefaults leaves vid and cid alone, so calling it after them loses nothing; it writes
        // playUnit directly, so the reporter is not told about the default -1.
        initDefaults();

        try {
            requestId = UUID.randomUUID().toString();
        } catch (Throwable e) {
            // Fallback id when UUID generation throws: current millis, device id and Math.random()
            // joined by underscores, shaped like millis_deviceId_0.123, with the failure reported
            // under that id.
            requestId = new StringBuilder().append(System.currentTimeMillis()).append("_").append(CommonParams.getDeviceId()).append("_").append(String.valueOf(Math.random())).toString();
            AdReporter.reportException(e, requestId);
        }

        // Both branches assign requestId, so the reporter always receives a non-null id.
        reporter.setUrl(requestId);
    }

    /**
     * Splits a cookie string of name=value pairs and pushes five of its values into the shared
     * AdSessionManager; nothing on this object is written. A null cookie skips parsing but still
     * writes empty strings to all five session fields.
     */
    public static void parseLoginCookie(String loginCookie) {
        String skey = "";
        String openid = "";
        String oauth_consumer_key = "";
        String appid = "";
        String uin = "";

        if (loginCookie != null) {
            // Example: "a=1; p_skey=K; uin=U" yields the pairs "a=1", " p_skey=K" and " uin=U";
            // names keep their leading spaces, which the suffix match below tolerates.
            String[] values = loginCookie.split(";");
            for (String str : values) {
                String[] pair = str.split("=");
                // A pair with an empty value ("a=") splits into one part and one with a second '='
                // ("a=b=c") into three, so both are dropped.
                if (pair.length == 2 && pair[0] != null) {
                    // Names are matched by suffix, so " p_skey" counts as skey and " uin" as uin;
                    // when a name appears twice the later pair wins.
                    if (pair[0].endsWith("skey")) {
                        skey = pair[1];
                    } else if (pair[0].endsWith("openid")) {
                        openid = pair[1];
                    } else if (pair[0].endsWith("oauth_consumer_key")) {
                        oauth_consumer_key = pair[1];
                    } else if (pair[0].endsWith("appid")) {
                        appid = pair[1];
                    } else if (pair[0].endsWith("uin")) {
                        uin = pair[1];
                    }
                }
            }
        }
        // Mapping: uin goes to setVid, skey to setCoverId, openid to setDefinition,
        // oauth_consumer_key to setPlatform and appid to setSourceUrl; any name not found stays an
        // empty string.
        AdSessionManager.getInstance().setVid(uin);
        AdSessionManager.getInstance().setCoverId(skey);
        AdSessionManager.getInstance().setDefinition(openid);
        AdSessionManager.getInstance().setPlatform(oauth_consumer_key);
        AdSessionManager.getInstance().setSourceUrl(appid);
    }

    /**
     * Called once from the constructor; later setters replace these values, while setBaseUrl and
     * setFmt keep them when given empty input.
     */
    private void initDefaults() {
        this.fmt = "hd";
        this.dtype = "1";
        this.playUnit = -1;
        this.live = 0;
        this.playMode = 1;
        this.baseUrl = AdType.DEFAULT_BASE_URL;
        this.pageUrl = "";
        this.guid = "";
        this.normalMode = false;
    }

    public String getVid() {
        return vid;
    }

    public void setLive(int live) {
        this.live = live;
    }

    /**
     * 设置视频id
     * 
     * @param vid
     *            视频id
     */
    public void setVid(String vid) {
        this.vid = vid;
        reporter.setMvid(vid);
    }

    public void setReportInfoMap(Map<String, String> reportInfoMap) {
        this.reportInfoMap = reportInfoMap;
    }

    public void setAutoPlay(boolean flag) {
        this.autoPlay = flag;
    }

    public String getCid() {
        return cid;
    }

    public void setVideoDuration(int millis) {
        SLog.verbose("setVideoDura: "+millis);
        videoDuration = millis;
    }

    /**
     * 设置专辑id，可能为空值
     * 
     * @param cid
     *            专辑id
     */
    public void setCid(String cid) {
        if (cid == null) {
            // Null becomes an empty string, so getCid never returns null.
            this.cid = "";
        } else {
            this.cid = cid;
        }
    }
    /**
     * 设置app侧传入的请求参数
     * @param map 参数集合
     */
    public void setAppInfoMap(Map<String, Object> map) {
        // The same map instance is reused and cleared, so each call replaces all earlier entries
        // instead of merging with them.
        if(null == appInfoMap){
            appInfoMap = new HashMap<String, Object>();
        }else{
            appInfoMap.clear();
        }
        // An argument that Utils3.isMapEmpty reports as empty leaves the map empty, and getAppInfo
        // then answers null for every key.
        if (!Utils3.isMapEmpty(map)) {
            try {
                // putAll copies the mappings, so later changes to the caller's map are not seen; a
                // Throwable during copying is swallowed and may leave the map partly filled.
                appInfoMap.putAll(map);
            } catch (Throwable ignore) {
            }
        }
    }
    
    public void setNormalMode(boolean flag) {
        normalMode = flag;
        // Only upgrades the default mode 1 to 2; modes 2 and 3 are kept, and passing false does
        // not revert playMode. Example: setPlayMode("NORMAL") before this call gives 1, then this
        // call with true moves it to 2.
        if (flag && playMode == 1) {
            playMode = 2;
        }
    }

    public String getFmt() {
        return fmt;
    }

    public void setZcIndex(int index) {
        SLog.debug("setZCIndex: "+index);
        zcIndex = index;
    }

    /**
     * 设置视频分辨率，比如"hd"
     * 
     * @param fmt
     *            分辨率
     */
    public void setFmt(String fmt) {
        if (!TextUtils.isEmpty(fmt)) {
            // Null or empty input keeps the current format (hd by default); "mp4" in any case is
            // stored as "hd", and other values are stored unchanged, e.g. "SD" stays "SD".
            if (fmt.equalsIgnoreCase("mp4")) {
                fmt = "hd";
            }
            this.fmt = fmt;
        }
    }

    public String getDtype() {
        return dtype;
    }

    public void setZcTime(int millis) {
        SLog.debug("setZCTime: "+millis);
        zcTime = millis;
    }

    /**
     * 设置用户id
     * 
     * @param uin
     *            用户id
     */
    public void setUin(String uin) {
        this.uin = uin;
        // Also written to the AdSessionManager instance, which is shared across requests rather
        // than held by this object.
        AdSessionManager.getInstance().setVid(uin);
    }

    public int getAdType() {
        return adType;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
        // The raw cookie becomes the session key before parsing overwrites the session manager's
        // other fields from it; a null cookie still runs the parse and sets those fields to empty
        // strings.
        AdSessionManager.getInstance().setSessionKey(loginCookie);
        parseLoginCookie(this.loginCookie);
    }

    public int getPlayUnit() {
        return playUnit;
    }

    public void setPlayMode(String playMode) {
        if (!TextUtils.isEmpty(playMode)) {
            // "NORMAL" maps to 2 only when setNormalMode(true) ran earlier; otherwise it, like any
            // unknown or empty value, gives 1, so this call can undo an earlier upgrade, e.g.
            // setNormalMode(true) then setPlayMode("LIVE") ends at 1. "CONTROL" in any case always
            // gives 3.
            if (playMode.equalsIgnoreCase("NORMAL") && this.normalMode) {
                this.playMode = 2;
            } else if (playMode.equalsIgnoreCase("CONTROL")) {
                this.playMode = 3;
            } else {
                this.playMode = 1;
            }
        } else {
            this.playMode = 1;
        }
    }

    public int getLive() {
        return this.live;
    }

    public void setLoginToken(String loginToken) {
        if (loginToken != null) {
            // A null token leaves the session manager unchanged; any other value is passed to its
            // setAdType.
            AdSessionManager.getInstance().setAdType(loginToken);
        }
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setSessionTag(String tag) {
        sessionTag = tag;
    }

    public String getSessionTag() {
        return sessionTag;
    }
    /**
     * 设置额外数据
     */
    public void setExtraData(String extraData){
    	this.extraData = extraData;
    }

    /**
     * 设置是否使用全屏展示视频广告。
     * 
     * @param fullScreen
     *            是否
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
    
    public boolean isFullScreen() {
        return this.fullScreen;
    }
    
    public void setBaseUrl(String url) {
        // Empty input keeps the current url, which starts as AdType.DEFAULT_BASE_URL.
        if (!TextUtils.isEmpty(url)) {
            this.baseUrl = url;
        }
    }
    
    public String getBaseUrl() {
        return this.baseUrl;
    }
    
    public void setPageUrl(String pageUrl) {
    	this.pageUrl = pageUrl;
    }

    public String getPageUrl() {
    	return pageUrl;
    }

    /**
     * 获取app侧设置的广告信息
     * 
     * @param key
     *            key
     * @return 获取相应的内容
     */
    public Object getAppInfo(String key) {
        // Returns null when Utils3.isMapEmpty reports the map empty or when the key is absent.
        return Utils3.isMapEmpty(appInfoMap) ? null : appInfoMap.get(key);
    }
    
    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    /** A request for an offline (downloaded) play waits the long timeout. */
    public boolean isLongTimeout() {
        return this.offline != 0;
    }

    public void setOffline(boolean offline) {
        // Stored as 1 or 0 so toString prints it as a number.
        this.offline = offline ? 1 : 0;
    }

    public void setOfflineDuration(int seconds) {
        this.offlineDuration = seconds;
    }

    /** 0: not logged in, 1: logged in, 2: VIP. */
    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }
    
    public AdResponse getAdResponse() {
        return adResponse;
    }

    /**
     * 设置广告请求用户信息
     * 
     * @param guid
     *            guid
     */
    public void setGuid(String guid) {
        this.guid = guid;
        AdSessionManager.getInstance().setGuid(guid);
    }

    public AdStatReporter getReporter() {
        return reporter;
    }

    public Map<String, String> getRequestInfoMap() {
        return requestInfoMap;
    }

    public Map<String, String> getReportInfoMap() {
        return reportInfoMap;
    }

    /**
     * 获取播放策略
     * 
     * @return 播放策略
     */
    public String getPlayStrategy() {
        // Reads the PLAY_STRATEGY entry set through setAppInfoMap; only a String equal to one of
        // the listed names is passed through.
        Object strategyObj = this.getAppInfo("PLAY_STRATEGY");
        if (strategyObj instanceof String) {
            String strategy = String.valueOf(strategyObj);
            // Comparison is case-sensitive: "VR_VIDEO" is returned as is, while "vr_video", a
            // non-String value or a missing key all fall back to "NORMAL".
            if (strategy.equals("SHORT_VIDEO")
                    || strategy.equals("LONG_VIDEO")
                    || strategy.equals("WHY_ME_DETAIL_VIDEO")
                    || strategy.equals("TV_NBA") 
                    || strategy.equals("VERTICAL_VIDEO") 
                    || strategy.equals("VR_VIDEO")
                    || strategy.equals("MULTI_CAMERA_VIDEO")
                    || strategy.equals("HOT_SPOT_LIVE") 
                    || strategy.equals("HOT_SPOT_NORMAL")) {
                return strategy;
            }
        }
        return "NORMAL";
    }
    
    public String getGuid() {
        return guid;
    }

    @Override
    public String toString() {
        // Lists the request fields for logging; the maps print through their own toString, and
        // null fields print as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("AdRequest[");
        sb.append("vid=").append(vid);
        sb.append(",cid=").append(cid);
        sb.append(",fmt=").append(fmt);
        sb.append(",id=").append(requestId);
        sb.append(",dtype=").append(dtype);
        sb.append(",adType=").append(adType);
        sb.append(",uin=").append(uin);
        sb.append(",guid=").append(guid);
        sb.append(",loginCookie=").append(loginCookie);
        sb.append(",pu=").append(playUnit);
        sb.append(",live=").append(live);
        sb.append(",playMode=").append(playMode);
        sb.append(",vDura=").append(videoDuration);
        sb.append(",offline=").append(offline);
        sb.append(",offlineDura=").append(offlineDuration);
        sb.append(",userStatus=").append(userStatus);
        sb.append(",videoIndex=").append(videoIndex);
        sb.append(",videoType=").append(videoType);
        sb.append(",clientInfo=").append(clientInfo);
        sb.append(",playId=").append(playId);
        sb.append(",flowId=").append(flowId);
        sb.append(",appInfoMap=").append(appInfoMap);
        sb.append(",requestInfoMap=").append(requestInfoMap);
        sb.append(",reportInfoMap=").append(reportInfoMap);
        sb.append("]");
        return sb.toString();
    }
}
