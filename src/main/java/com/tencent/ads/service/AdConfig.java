/*
 * Holds the ad SDK's runtime settings as one shared instance backed by the SharedPreferences file
 * "ads.service.AdConfiguration". Server addresses are built once at class load from host suffixes
 * that a TV build can replace. getInstance creates the object and calls loadConfig, which parses
 * the stored strings into fields and falls back to built-in defaults for absent keys. startUpdate
 * hands a ConfigUpdateTask to a new thread; that task fetches an XML document and passes it to
 * updateFromXml. updateFromXml writes the values to the preferences, commits them and reloads the
 * fields through loadConfig, so fields are always read back from the stored preferences.
 */
package com.tencent.ads.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;
import com.tencent.ads.utility.XmlPathUtils;

import org.w3c.dom.Document;

/**
 * 广告配置信息
 */
public class AdConfig {
    //server domain
    private static String domain = ".adhost.example";
    //live server domain
    private static String liveDomain = ".l.adhost.example";
    //play server domain
    private static String videoDomain = ".video.adhost.example";
    //sec click server url (live domain)
    private static String secClickServerUrl = "http://t" + liveDomain;

    static {
        // tv版域名
        String chid = AdSetting.domain;
        if (AdSetting.getApp() == AdSetting.APP.TV && !TextUtils.isEmpty(chid)) {
            // A leading dot is added when missing so the host prefixes below join the suffix with
            // a separator.
            if (!chid.startsWith(".")) {
                chid = "." + chid;
            }
            domain = ".play" + chid;
            liveDomain = ".l" + chid;
            videoDomain = ".play" + chid;
            secClickServerUrl = "http://t-l" + domain;
        }
    }

    /**
     * Built after the static block, so on TV these use the replaced suffixes; they are never
     * reloaded from preferences.
     */
    private static final String liveServerUrl = "http://lives" + liveDomain;
    private static final String livePlayServerUrl = "http://livep" + liveDomain;
    private static final String adServerUrl = "http://dp3" + domain;
    private static final String vvServerUrl = "http://vv" + videoDomain;
    private static final String aidServerUrl = "http://aid" + videoDomain;

    /**
     * These act as defaults for the instance fields; loadConfig uses them whenever a key is absent
     * from the preferences.
     */
    private static final String defaultExceptionUrl = adServerUrl + "/exception/";
    private static final String defaultLogUrl = adServerUrl + "/qqvideo/?";
    private static final String defaultConfigUrl = adServerUrl + "/dynamic/?get_type=videosdk&platform=android";
    private static final String defaultConfStatUrl = adServerUrl + "/confstat/?setconf=videosdk";
    private static final String defaultUpdateUrl = adServerUrl + "/dynamic/?";
    private static final String defaultMmaConfigUrl = adServerUrl + "/dynamic/?get_type=videosdk&platform=android_static_mma";

    private static final String defaultOidUrl = liveServerUrl + "/livemsg?";
    private static final String defaultFreqUrl = livePlayServerUrl + "/livemsg?o=169";

    private static final String defaultSecClickUrl = secClickServerUrl + "/?t=s";
    private static final String defaultMediaHlsUrl = vvServerUrl + "/getvmind?";
    private static final String defaultAdIdUrl = aidServerUrl + "/fcgi-bin/aid?";

    /**
     * Created lazily by getInstance, since the constructor is private.
     */
    private static AdConfig instance = null;
    /**
     * Set by getInstance before loadConfig runs; every read and write of stored settings goes
     * through it.
     */
    private SharedPreferences prefs;
    private String version;
    private String feedbackUrl;
    private int cacheCount = 0;
    private int cacheSize = 10;
    private int cacheLimit = 50;
    private int cacheMaxAge = 100;
    private int vidPlayInterval = 600; // 点播广告时间间隔(秒)，默认10分钟
    private int liveVidPlayInterval = 600; // 直播广告时间间隔(秒)，默认10分钟
    private boolean adEnabled = true;
    private boolean clickEnabled = true;
    private boolean cacheEnabled = false;
    private boolean skipEnabled = true;
    private boolean useWebp = true;
    private String skipAdText = "";
    private String adId = defaultAdIdUrl;
    private String oidUrl = defaultOidUrl;
    private String mediaHlsUrl = defaultMediaHlsUrl;
    private String logUrl = defaultLogUrl;
    private String configUrl = defaultConfigUrl;
    private String exceptionUrl = defaultExceptionUrl;
    private String freqUrl = defaultFreqUrl;
    /**
     * Epoch milliseconds of the last accepted config document; 0 until one is accepted.
     */
    private long updateTime;
    /**
     * Epoch milliseconds stored by recordAdPlayTime.
     */
    private long adPlayTime;
    private int showTime = 1;
    private int reportRate = 100;
    private int frequency = 0;
    private String templateUrl = "http://b.imghost.example/";
    private boolean useLandingActivity = true; // 是否打开落地页面
    private int lviewAdaptor = 1; // 是否开启LviewAdaptor，默认打开

    /**
     * mmaConfigUrl, useMma and updateUrl are package-private because ConfigUpdateTask reads them
     * directly.
     */
    String mmaConfigUrl = defaultMmaConfigUrl;
    boolean useMma = true; // 是否使用MMA方案
    private boolean allNetworkAd = false; //是否支持所有网络全部开启广告

    private int expiredTime;
    private boolean fullScreen = false;
    private boolean testUser = false;
    private int adDuration; //广告播放时长
    String updateUrl; // 定时更新配置URL

    private String secClickUrl; //二级点击URL

    // 网络请求的超时控制
    private float perTimeout; // 每次请求时的超时时间(秒)
    private int totalTimeout; // 总共的超时次数

    private String extraInfo = "";

    private int trueViewSkipPos; //跳过广告位置
    private boolean trueViewAllowed = false; //是否支持百分百跳过
    private int trueViewThreshold; //显示跳过按钮的时机

    /**
     * Seeds fields that loadConfig overwrites straight after construction in getInstance.
     */
    private AdConfig() {
        this.feedbackUrl = defaultConfStatUrl;
        this.version = "";
        this.updateUrl = defaultUpdateUrl;
        this.secClickUrl = defaultSecClickUrl;
        this.expiredTime = 7200;
        this.perTimeout = 1.0f;
        this.totalTimeout = 3;
        this.templateUrl = "http://b.imghost.example/";
        this.adDuration = 180;
        this.trueViewAllowed = false;
        this.trueViewSkipPos = 5;
        this.trueViewThreshold = 180;
    }

    /**
     * Synchronized so that only one instance is created and loaded. The TV flag is set before
     * loadConfig because loadConfig uses the current allNetworkAd as the default when the
     * "allNetworkAd" key is absent, so a TV build defaults to true. Utils3.appContext must be set
     * before the first call.
     */
    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
            if (AdSetting.getApp() == AdSetting.APP.TV) {
                instance.allNetworkAd = true;
            }
            final Context context = Utils3.appContext;
            instance.prefs = context.getSharedPreferences("ads.service.AdConfiguration", Context.MODE_PRIVATE);
            instance.loadConfig();
        }
        return instance;
    }

    /**
     * Booleans are matched as strings. For "ad", "click", "cache" and "skip", only the exact text
     * "false" turns the flag off. For "usemma", "usewebp", "useLandingActivity" and
     * "trueViewAllowed", only "true" in any letter case turns the flag on. Numbers are parsed only
     * when Utils3.isNumeric accepts them; otherwise the field keeps its current value.
     */
    private void loadConfig() {
        // 点播广告时间间隔
        String value0 = prefs.getString("vidPlayInterval", "600");
        // 直播广告时间间隔
        String value1 = prefs.getString("liveVidPlayInterval", "600");
        // 广告开关
        String value2 = prefs.getString("ad", "true");
        // 广告点击开关
        String value3 = prefs.getString("click", "true");
        // 广告缓存开关
        String value4 = prefs.getString("cache", "false");
        // 广告跳过开关
        String value5 = prefs.getString("skip", "true");
        String value6 = prefs.getString("showtime", "1");
        String value7 = prefs.getString("report", "100");
        String value8 = prefs.getString("frequency", "0");
        String value9 = prefs.getString("duration", "180");

        String expiredtime = prefs.getString("expiredtime", "7200");
        String totaltimeout = prefs.getString("totaltimeout", "3");
        String pertimeout = prefs.getString("pertimeout", "1.0");

        skipAdText = prefs.getString("skipAdText", "");
        adId = prefs.getString("adid", defaultAdIdUrl);
        oidUrl = prefs.getString("oid", defaultOidUrl);
        mediaHlsUrl = prefs.getString("mediahls", defaultMediaHlsUrl);
        logUrl = prefs.getString("log", defaultLogUrl);
        configUrl = prefs.getString("config", defaultConfigUrl);
        freqUrl = prefs.getString("freqUrl", defaultFreqUrl);
        mmaConfigUrl = prefs.getString("mmaconfig", defaultMmaConfigUrl);
        exceptionUrl = prefs.getString("exceptionurl", defaultExceptionUrl);
        updateTime = prefs.getLong("updateTime", 0);
        adPlayTime = prefs.getLong("adplayTime", 0);

        String enableLviewAdaptor = prefs.getString("enableLviewAdaptor", "1");
        if (Utils3.isNumeric(enableLviewAdaptor)) {
            lviewAdaptor = Integer.parseInt(enableLviewAdaptor);
        }

        String usemma = prefs.getString("usemma", "true");
        useMma = "true".equalsIgnoreCase(usemma) ? true : false;
        String usewebp = prefs.getString("usewebp", "true");
        useWebp = "true".equalsIgnoreCase(usewebp) ? true : false;

        String allAD = prefs.getString("allNetworkAd", String.valueOf(allNetworkAd));
        // Unlike the other flags this comparison is case-sensitive, so a stored "TRUE" yields
        // false.
        allNetworkAd = "true".equals(allAD) ? true : false;

        String useLA = prefs.getString("useLandingActivity", "true");
        useLandingActivity = "true".equalsIgnoreCase(useLA) ? true : false;

        // The four flags are reset to on before the checks below, so a reload after a stored
        // "false" has been removed turns a flag back on.
        skipEnabled = true;
        cacheEnabled = true;
        clickEnabled = true;
        adEnabled = true;

        if (Utils3.isNumeric(value0)) {
            vidPlayInterval = Integer.parseInt(value0);
        }
        if (Utils3.isNumeric(value1)) {
            liveVidPlayInterval = Integer.parseInt(value1);
        }
        if (value2.equals("false")) {
            adEnabled = false;
        }
        if (value3.equals("false")) {
            clickEnabled = false;
        }
        if (value4.equals("false")) {
            cacheEnabled = false;
        }
        if (value5.equals("false")) {
            skipEnabled = false;
        }
        if (Utils3.isNumeric(value6)) {
            showTime = Integer.parseInt(value6);
        }
        if (Utils3.isNumeric(value7)) {
            reportRate = Integer.parseInt(value7);
        }
        if (Utils3.isNumeric(value8)) {
            frequency = Integer.parseInt(value8);
        }
        if (Utils3.isNumeric(value9)) {
            adDuration = Integer.parseInt(value9);
        }

        if (Utils3.isNumeric(expiredtime)) {
            expiredTime = Integer.parseInt(expiredtime);
        }

        if (Utils3.isNumeric(totaltimeout)) {
            totalTimeout = Integer.parseInt(totaltimeout);
        }

        // Parsed with a try because the value may be fractional; unparsable text falls back to 1.0
        // seconds.
        try {
            perTimeout = Float.parseFloat(pertimeout);
        } catch (NumberFormatException e) {
            perTimeout = Float.parseFloat("1.0");
        }

        // For "fullsreen" and "testuser", any stored text other than exactly "false" turns the
        // flag on.
        String value16 = prefs.getString("fullsreen", "false");
        if (value16.equals("false")) {
            fullScreen = false;
        } else {
            fullScreen = true;
        }

        String value17 = prefs.getString("testuser", "false");
        if (value17.equals("false")) {
            testUser = false;
        } else {
            testUser = true;
        }

        feedbackUrl = prefs.getString("feedback", defaultConfStatUrl);
        updateUrl = prefs.getString("updateurl", defaultUpdateUrl);
        secClickUrl = prefs.getString("secclick", defaultSecClickUrl);
        version = prefs.getString("version", "");
        templateUrl = prefs.getString("template", "http://b.imghost.example/");

        String trueViewAllowedString = prefs.getString("trueViewAllowed", String.valueOf(false));
        String trueViewSkipPosString = prefs.getString("trueViewSkipPos", String.valueOf(5));
        String trueViewThresholdString = prefs.getString("trueViewThreshold", String.valueOf(180));

        trueViewAllowed = "true".equalsIgnoreCase(trueViewAllowedString) ? true : false;
        if (Utils3.isNumeric(trueViewSkipPosString)) {
            trueViewSkipPos = Integer.parseInt(trueViewSkipPosString);
        }
        if (Utils3.isNumeric(trueViewThresholdString)) {
            trueViewThreshold = Integer.parseInt(trueViewThresholdString);
        }
    }

    /**
     * 从配置XML文档中获取配置信息，若为必须字段(控制开关/更新/广告过期)，则在为空时抛异常
     */
    private String getConfigValue(Document doc, String nodePath) {
        String nodeValue = XmlPathUtils.getTextByPath(doc, nodePath);
        // Only the three listed paths are required. When one is missing, the thrown
        // NullPointerException aborts updateFromXml before commit. Other paths return null as is.
        if (("/root/config/expiredtime".equals(nodePath) || "/root/controller/ad".equals(nodePath) || "/root/server/config".equals(nodePath))
                && nodeValue == null)
            throw new NullPointerException(nodePath + " is null");
        return nodeValue;
    }

    /**
     * commit writes synchronously, so the caller waits for the disk write.
     */
    private void saveSetting(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取mma配置文件地址
     */
    public String getMmaConfigUrl() {
        return mmaConfigUrl;
    }

    /**
     * 是否使用MMA方案
     */
    public boolean isUseMma() {
        return useMma;
    }

    /**
     * 是否支持所有网络全部开启广告
     */
    public boolean isAllNetworkAd() {
        return allNetworkAd;
    }

    /**
     * 广告是否支持100%跳过
     */
    public boolean isTrueViewAllowed() {
        return trueViewAllowed;
    }

    /**
     * 广告跳过时机
     */
    public int getTrueViewSkipPos() {
        return trueViewSkipPos;
    }

    /**
     * 显示跳过按钮的时机
     */
    public int getTrueViewThreshold() {
        return trueViewThreshold;
    }

    /**
     * 获取异常统计地址
     */
    public String getExceptionUrl() {
        return exceptionUrl;
    }

    /**
     * Updates without force, so a fetch happens only when the stored config has expired.
     */
    public void refresh() {
        update(false);
    }

    /**
     * Persisted at once so that loadConfig restores it later; updateFromXml never writes
     * "version".
     */
    public void setVersion(String version) {
        this.version = version;
        saveSetting("version", version);
    }

    /**
     * Stages every value on one editor and commits only after all reads succeed. A document
     * missing a required node leaves the stored config untouched and reports error 402 instead.
     * Putting a null string removes that key, so absent optional nodes make loadConfig fall back
     * to its defaults.
     */
    public void updateFromXml(Document doc) {
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString("expiredtime", getConfigValue(doc, "/root/config/expiredtime"));
            String updateurl = getConfigValue(doc, "/root/config/updateurl");
            // An invalid or missing update URL leaves the previously stored one in place.
            if (URLUtil.isValidUrl(updateurl)) {
                editor.putString("updateurl", updateurl);
            }
            editor.putString("feedback", getConfigValue(doc, "/root/config/feedback"));
            editor.putString("mmaconfig", getConfigValue(doc, "/root/config/mmaconfig"));

            editor.putString("vidPlayInterval", getConfigValue(doc, "/root/controller/vidPlayInterval"));
            editor.putString("liveVidPlayInterval", getConfigValue(doc, "/root/controller/liveVidPlayInterval"));
            editor.putString("ad", getConfigValue(doc, "/root/controller/ad"));
            editor.putString("useLandingActivity", getConfigValue(doc, "/root/controller/useLandingActivity"));
            editor.putString("click", getConfigValue(doc, "/root/controller/click"));
            editor.putString("skip", getConfigValue(doc, "/root/controller/skip"));
            editor.putString("skipAdText", getConfigValue(doc, "/root/controller/skipAdText"));
            editor.putString("cache", getConfigValue(doc, "/root/controller/cache"));
            editor.putString("report", getConfigValue(doc, "/root/controller/report"));
            editor.putString("showtime", getConfigValue(doc, "/root/controller/showtime"));
            editor.putString("frequency", getConfigValue(doc, "/root/controller/frequency"));
            editor.putString("enableLviewAdaptor", getConfigValue(doc, "/root/controller/enableLviewAdaptor"));
            editor.putString("fullsreen", getConfigValue(doc, "/root/controller/fullsreen"));
            editor.putString("testuser", getConfigValue(doc, "/root/controller/testuser"));
            editor.putString("pertimeout", getConfigValue(doc, "/root/controller/pertimeout"));
            editor.putString("totaltimeout", getConfigValue(doc, "/root/controller/totaltimeout"));
            editor.putString("duration", getConfigValue(doc, "/root/controller/duration"));
            editor.putString("usemma", getConfigValue(doc, "/root/controller/usemma"));
            editor.putString("usewebp", getConfigValue(doc, "/root/controller/usewebp"));
            editor.putString("featurelist", getConfigValue(doc, "/root/controller/featurelist"));
            editor.putString("usedownloaderSDK", getConfigValue(doc, "/root/controller/usedownloderSDK"));

            editor.putString("allNetworkAd", getConfigValue(doc, "/root/controller/allNetworkAd"));

            editor.putString("timestamp", getConfigValue(doc, "/root/server/timestamp"));
            editor.putString("mediahls", getConfigValue(doc, "/root/server/mediahls"));
            editor.putString("adid", getConfigValue(doc, "/root/server/adid"));
            editor.putString("oid", getConfigValue(doc, "/root/server/oid"));
            editor.putString("exceptionurl", getConfigValue(doc, "/root/server/exceptionurl"));
            editor.putString("log", getConfigValue(doc, "/root/server/log"));
            editor.putString("freqUrl", getConfigValue(doc, "/root/server/frequency"));
            editor.putString("hls", getConfigValue(doc, "/root/server/hls"));
            editor.putString("secclick", getConfigValue(doc, "/root/server/secclick"));
            editor.putString("template", getConfigValue(doc, "/root/server/template"));

            // Stamped among the staged edits, so updateTime changes only when the whole document
            // is accepted; startUpdate measures expiry from it.
            editor.putLong("updateTime", System.currentTimeMillis());

            //下发的参数
            editor.putString("trueViewAllowed", getConfigValue(doc, "/root/controller/trueViewAllowed"));
            editor.putString("trueViewSkipPos", getConfigValue(doc, "/root/controller/trueViewSkipPos"));
            editor.putString("trueViewThreshold", getConfigValue(doc, "/root/controller/trueViewThreshold"));

        } catch (Exception e) {
            SLog.log("AdConfig", "updateSharedPreferences throws Exception: " + e.getMessage());
            AdReporter.reportSoidError(extraInfo, 402);
            return;
        }

        // Commit must come before loadConfig because loadConfig reads from prefs, not from the
        // document.
        editor.commit();
        loadConfig();
    }

    public void update(boolean force) {
        startUpdate(force, false);
    }

    /**
     * updateConfig is true when force is set or the stored config is at least expiredTime seconds
     * old. For example, with expiredTime 7200 and updateTime 0 (never updated) the check always
     * passes, and after an update it stays false for 7,200,000 ms. An MMA refresh is allowed when
     * forced or when AppAdConfig allows ad skipping. The work runs on a new thread so the network
     * does not block the caller, and a failure to start the thread is reported rather than thrown.
     */
    public void startUpdate(boolean force, boolean forceUpdateMma) {
        final boolean updateMma = forceUpdateMma || AppAdConfig.getInstance().isSkipAdAllowed();
        final boolean updateConfig = System.currentTimeMillis() - getUpdateTime() >= getExpiredTime() * 1000 || force;
        Runnable runnable = new ConfigUpdateTask(this, updateConfig, updateMma, forceUpdateMma);
        try {
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Throwable e) {
            AdReporter.reportException(e, "update AdConfig");
        }
    }

    public String getLivePlayServerUrl() {
        return livePlayServerUrl;
    }

    /**
     * Kept in memory and sent along with the 402 report from updateFromXml.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        saveSetting("", extraInfo);
    }

    public int getVidPlayInterval() {
        return vidPlayInterval;
    }

    public int getLiveVidPlayInterval() {
        return liveVidPlayInterval;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public String getSkipAdText() {
        return skipAdText;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isTestUser() {
        return testUser;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getReportRate() {
        return reportRate;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getLviewAdaptor() {
        return lviewAdaptor;
    }

    public String getAdId() {
        return adId;
    }

    public String getOidUrl() {
        return oidUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    /**
     * Epoch milliseconds of the last accepted document, or 0 if there is none.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public long getAdPlayTime() {
        return adPlayTime;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public int getAdDuration() {
        return adDuration;
    }

    /**
     * In seconds; startUpdate multiplies it by 1000.
     */
    public int getExpiredTime() {
        return expiredTime;
    }

    public String getVersion() {
        return version;
    }

    public String getSecClickUrl() {
        return secClickUrl;
    }

    public float getPerTimeout() {
        return perTimeout;
    }

    public int getTotalTimeout() {
        return totalTimeout;
    }

    /** Seconds a request may take in all: the per-try timeout times the number of tries. */
    public int getDefaultRequestTimeout() {
        // For example, 1.5 s per try and 3 tries gives ceil(4.5) = 5; with the defaults of 1.0 and
        // 3 the result is 3.
        return (int) Math.ceil(perTimeout * totalTimeout);
    }

    /**
     * Stores the time both in the field and under "adplayTime", so loadConfig restores it after a
     * restart.
     */
    public void recordAdPlayTime() {
        adPlayTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("adplayTime", adPlayTime);
        editor.commit();
    }
}
