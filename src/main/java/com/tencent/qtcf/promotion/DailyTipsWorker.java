/*
 * Fetches the daily popup config as JSON through DefaultDownloader in USER_CACHE mode, parses it
 * into items keyed by type, and decides whether the popup is due. load stores a one-shot callback.
 * It answers false when the popup was shown within the last day or when download or parsing fails,
 * and true once the config is ready and a day has passed. configReady is set only by a successful,
 * non-empty parse and is never cleared, so later start calls skip the download, while downloading
 * stops overlapping downloads until onFinish runs.
 */
package com.tencent.qtcf.promotion;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.downloader.DefaultDownloader;
import com.tencent.common.downloader.Downloader;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.common2.GeneralListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日实况下载控制类
 */
public class DailyTipsWorker {
    private static final ALog.ALogger logger = new ALog.ALogger("CFPromotion", "DailyTipsWorker");

    private static final String DAILY_ITEM_LIST_URL = "http://ads.example/php_cgi/cf_app_ads/varcache_querycfadslist.php";

    private Map<String, DailyItem> itemMap;

    private GeneralListener<Boolean> callback;
    private boolean configReady;
    private boolean downloading;

    public DailyTipsWorker(Context context) {
    }

    public void start() {
        if (configReady) {
            logger.info("ignore start request, alreay prepared");
        } else {
            startDownload();
        }
    }

    private boolean isUpdateDue() {
        // Seconds since the epoch of the last show, as saved by saveUpdateTime. It is 0 if never
        // saved, which makes the first check due.
        long lastUpdate = PromotionUtils.getPreference().getLong("key_daily_update_time", 0L);
        long now = System.currentTimeMillis() / 1000;

        // 距上次显示超过一天（秒）
        return (now - lastUpdate > 86400L);
    }

    public void saveUpdateTime() {
        long now = System.currentTimeMillis() / 1000;
        PromotionUtils.getPreference().setLong("key_daily_update_time", now);
    }

    /**
     * If the popup is not due, the callback gets false at once and is cleared, so a download
     * started by start() later finishes with no one to notify. If it is due but the config is not
     * ready, the answer comes from the download callback.
     */
    public void load(GeneralListener<Boolean> callbak) {
        this.callback = callbak;
        start();

        if (!isUpdateDue()) {
            notifyCallback(false);
        } else if (configReady) {
            notifyCallback(true);
        }
    }

    private void startDownload() {
        downloadConfig();
    }

    private void downloadConfig() {
        if (downloading) {
            logger.info("already downloading");
            return;
        }
        // The flag is reset in onFinish whatever the result, so a failed download can be retried
        // by the next start.
        downloading = true;

        DefaultDownloader downloader = new DefaultDownloader(DAILY_ITEM_LIST_URL, DefaultDownloader.DownloadMode.USER_CACHE);
        downloader.download(downloadCallback);
    }

    private Downloader.Callback<String> downloadCallback = new Downloader.Callback<String>() {
        @Override
        public void onStart(String url) {
            logger.info("download daily config started!");
        }

        @Override
        public void onProgress(String resId, float progress) {
        }

        @Override
        public void onFinish(String model, Downloader.ResultCode result, String content) {
            downloading = false;
            // FROM_LOCAL content from the cache is accepted like a fresh download.
            if (result == Downloader.ResultCode.SUCCESS || result == Downloader.ResultCode.FROM_LOCAL) {
                onConfigDownloaded(content);
            } else {
                logger.error("download daily config failed!");
                notifyCallback(false);
            }
        }
    };

    private Map<String, DailyItem> parseConfig(String content) {
        Map<String, DailyItem> map = null;
        try {
            JSONObject root = new JSONObject(content);
            int version = root.getInt("version");
            final int currentVersion = 1;
            // A newer version only logs a warning, and parsing continues with the same fields.
            if (version > currentVersion) {
                logger.warn("current version greate then support version, version=" + version +
                        ", support version=" + currentVersion);
            }

            JSONArray array = root.getJSONArray("data");

            int length = array.length();
            logger.info("daily item number is: " + length);

            map = new HashMap<String, DailyItem>();
            for (int i = 0; i < length; ++i) {
                DailyItem item = new DailyItem();
                JSONObject object = array.getJSONObject(i);
                item.type = object.getString("type");
                item.title = object.getString("title");
                item.buttonName = object.getString("btnname");
                // Every field is read with a strict org.json getter, so one missing field in any
                // entry throws and discards the whole map.
                item.jumpUrl = object.getString("jump_url");
                JSONArray imageUrlsArray = object.getJSONArray("img_url");
                int urlsLength = imageUrlsArray.length();
                List<String> imageUrls = new ArrayList<String>();
                logger.info("image url number is: " + urlsLength);

                for (int index = 0; index < urlsLength; ++index) {
                    String imgUrl = imageUrlsArray.getString(index);
                    // URLs that are empty or at most 4 characters long are dropped, so imageUrls
                    // can be shorter than img_url.
                    if (!TextUtils.isEmpty(imgUrl) && imgUrl.length() > 4) {
                        imageUrls.add(imgUrl);
                    }
                }

                item.imageUrls = new String[imageUrls.size()];
                imageUrls.toArray(item.imageUrls);

                // A repeated type overwrites the earlier entry.
                map.put(item.type, item);
            }
        } catch (JSONException e) {
            logger.error("parson json error: " + e);
            map = null;
        }

        return map;
    }

    public Map<String, DailyItem> getItems() {
        return itemMap;
    }

    private void notifyCallback(boolean result) {
        if (callback != null) {
            callback.onResult(result);
            // The callback is cleared after one answer, so each load gets at most one result.
            callback = null;
        }
    }

    private void onConfigDownloaded(String content) {
        Map<String, DailyItem> map = parseConfig(content);
        // An empty list counts as failure and leaves configReady false, so the next start
        // downloads again.
        if (map == null || map.size() == 0) {
            logger.error("empty daily list");
            notifyCallback(false);
        } else {
            configReady = true;
            itemMap = map;
            notifyCallback(true);
        }
    }

}
