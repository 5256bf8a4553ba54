/*
 * Fetches paged lists and single articles of picture-gallery news from one of two server path
 * families, chosen by the channel type given to the constructor. List loads go through loadUrl,
 * which creates a Downloader with this object as its callback. onStart and onFinish move the
 * shared state field. A cached body and a network body both end in handleResult, which parses the
 * page, advances the page counter after a fresh successful load and hands the result to the stored
 * LoadCallback. Detail loads use their own Downloader and anonymous callback, and leave state and
 * page untouched.
 */
package com.tencent.qt.sns.activity.info.data;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.sns.utils.UrlUtil;

public class ImageNewsLoader implements Downloader.Callback<String> {

    /**
     * Number of items asked for per list page, sent as the pagenum query value.
     */
    private static final int PAGE_SIZE = 10;

    public static interface ImageNewsDetailListener {
        void onDetailLoaded(Downloader.ResultCode result_code, ImageNewsDetail detail);
    }

    public static interface LoadCallback {
        void onImageNewsLoaded(Downloader.ResultCode result_code, ImageNewsResult newsResult);
    }
    /**
     * Set by each loadImageNews call and read by handleResult, so a later call replaces the
     * listener for any request still in flight.
     */
    LoadCallback callback;
    private Downloader downloader;
    /**
     * Page number of the next list request, starting at 1. handleResult increments it after a
     * fresh successful page that reports hasMore, and setPage lets callers move it.
     */
    private int page = 1;

    /**
     * Only 1 and 2 select a URL family below. Any other value yields empty templates, so list
     * loads return false and detail queries do nothing.
     */
    private int channelType = 0;

    public ImageNewsLoader(int channelType) {
        this.channelType = channelType;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Returns the relative list template for the channel type, or an empty string for unknown
     * types. Its three placeholders take the channel id, page and page size, in that order.
     */
    private String buildListUrl() {
        String urlTemplate = "";
        switch (channelType) {
            case 1:
                urlTemplate = "/php_cgi/cf_news/php/varcache_getpic.php?channel=%s&page=%d&pagenum=%d";
                break;
            case 2:
                urlTemplate = "/php_cgi/cfmobile_news/php/varcache_getpic.php?channel=%s&page=%d&pagenum=%d";
                break;
            default:
                break;
        }
        return urlTemplate;
    }

    /**
     * Same selection as buildListUrl, but for the single-article endpoint, whose only placeholder
     * is the article id.
     */
    private String buildDetailUrl() {
        String urlTemplate = "";
        switch (channelType) {
            case 1:
                urlTemplate = "/php_cgi/cf_news/php/varcache_getpic_article.php?id=%s";
                break;
            case 2:
                urlTemplate = "/php_cgi/cfmobile_news/php/varcache_getpic_article.php?id=%s";
                break;

            default:
                break;
        }
        return urlTemplate;
    }

    /**
     * 加载图集资讯列表
     */
    public boolean loadImageNews(String channelId, boolean fromCache, LoadCallback callback) {
        boolean success = false;
        // Stored before the URL is built, so it replaces the previous listener even when no
        // request is sent.
        this.callback = callback;
        try {
            String urlTemplate = buildListUrl();
            // An empty template skips the request and leaves success false. Otherwise the
            // formatted path is resolved to an absolute URL; for example, channel "x" on page 3
            // gives the query channel=x&page=3&pagenum=10.
            if (!TextUtils.isEmpty(urlTemplate)) {
                String url = UrlUtil.resolveUrl(String.format(urlTemplate, channelId, page, PAGE_SIZE));
                success = loadUrl(fromCache, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public void queryImageNewsDetail(String id, final ImageNewsDetailListener listener, boolean fromCache) {
        String urlTemplate = buildDetailUrl();
        // For an unknown channel type no request is made and the listener is never called.
        if (!TextUtils.isEmpty(urlTemplate)) {
            String url = UrlUtil.resolveUrl(String.format(urlTemplate, id));
            TLog.d("ImageNewsLoader", "queryImageNewsDetail url:" + url);
            // A local Downloader is used, so detail queries do not change the state field, do not
            // block a list load, and are not stopped by cancel.
            Downloader downloader = Downloader.Factory.create(url, fromCache);
            downloader.download(new Downloader.Callback<String>() {
                @Override
                public void onStart(String url) {

                }

                @Override
                public void onProgress(String url, float progress) {

                }

                @Override
                public void onFinish(String url, Downloader.ResultCode result_code, String result) {
                    TLog.d("ImageNewsLoader", "queryImageNewsDetail onDownloadFinished  code:" + result_code);
                    TLog.d("ImageNewsLoader", "queryImageNewsDetail onDownloadFinished:" + result);
                    // Only cancelled downloads are dropped. Every other code, failures included,
                    // is passed to NewsUtils.parseImageNewsDetail and delivered with that code, so
                    // the listener should check the code before using the detail.
                    if (Downloader.ResultCode.CANCEL != result_code) {
                        ImageNewsDetail detail = NewsUtils.parseImageNewsDetail(result);
                        if (listener != null) {
                            listener.onDetailLoaded(result_code, detail);
                        }
                    }
                }
            });
        }
    }

    // 0: 空闲, 1: 请求中, 2: 下载开始, 3: 结束或已取消
    int state = 0;

    /**
     * Acts only while a list request is pending (state 1 or 2). It cancels and drops the current
     * Downloader and marks the loader finished, so the next loadUrl is accepted. A CANCEL result
     * that follows is ignored by onFinish.
     */
    public void cancel() {
        if (state != 0 && state != 3) {
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
            state = 3;
        }
    }

    /**
     * Starts a list download only when idle or finished, so an overlapping list request is refused
     * with false. download returns any cached body at once. When fromCache is set and that body is
     * non-empty, it is parsed on a TaskConsumer thread as FROM_LOCAL, while the network result
     * comes later through onFinish. A caller can therefore get a cached result and then a fresh
     * one.
     */
    public boolean loadUrl(boolean fromCache, String url) {
        boolean success = false;
        TLog.d("ImageNewsLoader", "loadNewsList url:" + url);
        if (state == 0 || state == 3) {
            if (!TextUtils.isEmpty(url)) {
                // Marked busy before the Downloader is created, so another loadUrl during the
                // request is refused.
                state = 1;
                try {
                    downloader = Downloader.Factory.create(url, fromCache);
                    final String s = downloader.download(this);
                    if (!TextUtils.isEmpty(s) && fromCache) {
                        TaskConsumer.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                handleResult(Downloader.ResultCode.FROM_LOCAL, s);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                success = true;
            }
        }
        return success;
    }

    @Override
    public void onStart(String url) {
        // The download has begun; loadUrl and cancel still treat this state as busy.
        state = 2;
    }

    @Override
    public void onProgress(String url, float progress) {
    }

    @Override
    public void onFinish(String url, Downloader.ResultCode result_code, String result) {
        TLog.d("ImageNewsLoader", "onDownloadFinished url:" + url);
        // Cancelled results are ignored. FROM_LOCAL results are skipped because loadUrl already
        // delivers the cached body itself. Every other code finishes the request and is passed on,
        // failures included.
        if (Downloader.ResultCode.CANCEL != result_code && result_code != Downloader.ResultCode.FROM_LOCAL) {
            state = 3;
            handleResult(result_code, result);
        }
    }

    /**
     * Only SUCCESS and FROM_LOCAL bodies are parsed; for other codes the callback gets a null
     * result. Only a fresh SUCCESS page with hasMore advances page. For example, when page 1 is
     * served from cache and then from the network with hasMore true, page goes from 1 to 2 exactly
     * once.
     */
    private void handleResult(Downloader.ResultCode result_code, String result) {
        TLog.d("ImageNewsLoader", "onResponse code:" + result_code);
        ImageNewsResult imageResult = null;

        if (result_code == Downloader.ResultCode.FROM_LOCAL || result_code == Downloader.ResultCode.SUCCESS) {
            imageResult = NewsUtils.parseImageNewsResult(result);
            if (imageResult != null && imageResult.hasMore && result_code == Downloader.ResultCode.SUCCESS) {
                page++;
            }
        }
        // For cached data this runs on the TaskConsumer worker, not on the thread that called
        // loadImageNews.
        if (callback != null) {
            callback.onImageNewsLoaded(result_code, imageResult);
        }
    }
}
