/*
 * Prepares one promotion poster on first use. It restores saved state from a preference store,
 * asks PromotionManager for the general promotion config, stores the config's detail url and sub
 * id, and downloads the poster into the public Downloads directory. The download lands in a temp
 * file and is then renamed into place, after which the bitmap can be read. A show query is
 * answered at once when a new promotion and its poster are both ready; otherwise it is held and
 * answered from the download callback.
 */
package com.tencent.qtcf.promotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.common.downloader.DefaultDownloader;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qtcf.common2.GeneralListener;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.configuration.BoundPreference;
import com.tencent.qtcf.step.CFContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralPromotionWorker
{
    private boolean initialized;

    private BoundPreference preference;
    private File postFile;
    private File tempFile;
    private String url;
    private String subId;
    private boolean hasNewPromotion;
    private boolean pendingShow;
    private boolean postDownloaded;
    private Bitmap cachedBitmap;
    private GeneralListener<Void> showListener;


    /**
     * Runs when the poster download ends. A null result leaves every flag unchanged, so a pending
     * show request waits for a later successful download.
     */
    private Downloader.Callback<File> downloadCallback = new Downloader.Callback<File>() {
        @Override
        public void onStart(String url)
        {
            TLog.debug("GeneralPromotionWorker", "download started: url=" + url);
        }

        @Override
        public void onProgress(String url, float progress)
        {

        }

        @Override
        public void onFinish(String url, Downloader.ResultCode resultCode, File result)
        {
            TLog.info("GeneralPromotionWorker", "download finished: url=" + url + ", file=" + result);
            if (result == null) {
                TLog.e("GeneralPromotionWorker", "download post failed!");
                return;
            }
            // The post is marked downloaded even if this rename fails; isPostReady still checks
            // that postFile exists.
            if (!tempFile.renameTo(postFile)) {
                TLog.info("GeneralPromotionWorker", "error rename");
            }

            postDownloaded = true;
            // Dropping the cache makes readBitmap decode the new file on its next call.
            cachedBitmap = null;
            preference.setBoolean("is_post_downloaded", true);

            // pendingShow is only set by queryNeedShow, so showListener is assigned when this
            // runs; the request is answered once and then cleared.
            if (pendingShow && hasNewPromotion) {
                TLog.info("GeneralPromotionWorker", "answer to the pending show request after download");
                showListener.onResult(null);
                pendingShow = false;
            }
        }
    };

    /**
     * True only when the downloaded flag, possibly restored from preferences, is set and the
     * poster file is still on disk.
     */
    public boolean isPostReady()
    {
        initIfNeeded();
        return postDownloaded && postFile.exists();
    }

    /**
     * The new-promotion flag is reread from preferences, so values written by setHasNewPromotion
     * or applyConfig count. Only the latest listener is kept, and a second call replaces the
     * first.
     */
    public void queryNeedShow(GeneralListener<Void> listener)
    {
        TLog.info("GeneralPromotionWorker", "in queryNeedShowPromotion: hasNewPromotion=" + hasNewPromotion);
        initIfNeeded();

        showListener  = listener;
        hasNewPromotion = preference.getBoolean("has_new_promotion", false);

        if (hasNewPromotion && isPostReady()) {
            TLog.info("GeneralPromotionWorker", "queryNeedShowPromotion: already prepared, show popup tips" + ", isPostDownloaded=" + postDownloaded);
            showListener.onResult(null);
        } else {
            TLog.info("GeneralPromotionWorker", "queryNeedShowPromotion: haven't prepared, pend popup tips");
            pendingShow = true;
        }
    }

    /**
     * Keeps the field and the stored has_new_promotion flag in step. The pop control sets it to
     * true when the popup shows, and the tips page clears it on either click.
     */
    void setHasNewPromotion(boolean hasNew)
    {
        this.hasNewPromotion = hasNew;
        preference.setBoolean("has_new_promotion", hasNew);
    }

    public void prepare()
    {
        initIfNeeded();
    }

    /**
     * The preference and files must exist before requestConfig, because PromotionManager may
     * answer synchronously and applyConfig then writes preferences and downloads to tempFile. The
     * flag is set after both, so later calls do nothing.
     */
    private void initIfNeeded()
    {
        if (!initialized) {
            initFiles();
            requestConfig();
            initialized = true;
        }
    }

    /**
     * Returns null before a poster is downloaded. If decoding fails, the cache stays null and the
     * next call tries the file again.
     */
    public Bitmap readBitmap()
    {
        initIfNeeded();
        if (!postDownloaded) {
            TLog.e("GeneralPromotionWorker", "haven't prepared when receiver readBitmap");
            return null;
        }
        if (cachedBitmap == null) {
            TLog.info("GeneralPromotionWorker", "read bitmap out from filesystem");
            cachedBitmap = BitmapFactory.decodeFile(postFile.getAbsolutePath());
        }
        return cachedBitmap;
    }

    String getEncodedUrl()
    {
        initIfNeeded();

        return Utils2.buildLoginUrl(url);
    }

    String getPostUrl()
    {
        initIfNeeded();

        return url;
    }

    String getSubId()
    {
        initIfNeeded();

        return subId;
    }

    /**
     * The url goes through getEncodedUrl, so building the intent also triggers lazy
     * initialisation.
     */
    Intent createDetailIntent()
    {
        Intent intent = new Intent("com.tencent.qt.sns.intent.web");
        intent.putExtra("url", getEncodedUrl());
        intent.putExtra("customTitle", "活动详情");

        intent.putExtra("isShowBottom", false);

        return intent;
    }

    /**
     * Preferences load first so stored state is available. The second file receives downloads
     * before they are renamed onto the first.
     */
    private void initFiles()
    {
        preference = CFContext.getPreferenceManager().getPreference("general_promotion_info");
        loadPreferences();

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        postFile = new File(downloadDir, "genenal_promotion_post1.png");
        tempFile = new File(downloadDir, "genenal_promotion_post2.png");
    }

    private void loadPreferences()
    {
        url = preference.getString("genenal_promotion_url", null);
        postDownloaded = preference.getBoolean("is_post_downloaded", false);
        hasNewPromotion = preference.getBoolean("has_new_promotion", false);
        subId = preference.getString("genenal_promotion_sub_id", null);
    }


    private void requestConfig()
    {
        PromotionManager.getInstance().requestPromotion(PromotionIDs.GENERAL_PROMOTION_ID, new GeneralListener<Promotion>() {
            @Override
            public void onResult(Promotion result)
            {
                TLog.info("GeneralPromotionWorker", "received config result");
                applyConfig(result);
            }
        });
    }

    /**
     * A missing key raises JSONException and an empty value returns early; in both cases this
     * happens before any state changes or a download starts.
     */
    private void applyConfig(Promotion promotion)
    {
        if (promotion == null) {
            TLog.e("GeneralPromotionWorker", "null promotion configuration");
            return;
        }

        JSONObject extend = promotion.extend;

        try {

            String subId = extend.getString("subid");
            String postUrl = extend.getString("detail_url");
            String url = extend.getString("post_url");

            TLog.info("GeneralPromotionWorker", "promotion extend item: subid=" + subId + ", postUrl=" + postUrl + ", detailUrl=" + url);

            if (TextUtils.isEmpty(postUrl) || TextUtils.isEmpty(url) || TextUtils.isEmpty(subId)) {
                TLog.e("GeneralPromotionWorker", "null require item: subid=" + subId + ", postUrl=" + postUrl + ", detailUrl=" + url);
                return;
            }

            this.url = url;
            preference.setString("genenal_promotion_url", url);

            this.subId = subId;
            preference.setString("genenal_promotion_sub_id", this.subId);

            // The sub id itself is the preference key, so each sub id raises the new-promotion
            // flag once. The first config with sub id s and control "opened" sets
            // has_new_promotion and key s to true. Later configs with s skip this block but still
            // download the poster again.
            boolean hasRecorded = preference.getBoolean(subId, false);
            TLog.debug("GeneralPromotionWorker", "hasRecorded:"+hasRecorded+" for subid:" + subId);

            if (! hasRecorded) {
                if (PromotionManager.PROMOTION_CONTROL_OPEN.equals(promotion.control)) {
                    TLog.info("GeneralPromotionWorker", "Found new promotion");
                    hasNewPromotion = true;
                    preference.setBoolean("has_new_promotion", true);
                    preference.setBoolean(subId, true);
                    TLog.debug("GeneralPromotionWorker", "subid set true:"+subId);
                }
            }

            startDownload(postUrl);

        } catch (JSONException exception) {
            TLog.e("GeneralPromotionWorker", "parse extend error, wrong format: " + exception);
        }
    }

    private void startDownload(String url)
    {
        DefaultDownloader downloader = new DefaultDownloader(url, DefaultDownloader.DownloadMode.USER_CACHE);
        downloader.downloadFileInBackground(tempFile, downloadCallback);
    }
}
