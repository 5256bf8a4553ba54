/*
 * Loads the game news list, the user's collected news and recommendation ads over HTTP. It also
 * saves and deletes collected items and reports ad clicks. The paged list works like the gallery
 * loader: queryNewsList builds the URL from the page counter, loadNewsList starts a Downloader
 * with this object as callback, and handleResult parses the body, bumps page on fresh data and
 * reports through the stored LoadCallback. Collect, ads and click calls each use their own
 * Downloader, HTTP protocol or Uploader with anonymous callbacks. All collect results go to the
 * one listener set by setCollectListener.
 */
package com.tencent.qt.sns.activity.info.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.httpprotocol.RawJsonHttpProtocol;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.uploader.Uploader;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.qt.alg.crypt.MD5;
import com.tencent.qt.sns.activity.info.NewsEntry;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.db.news.NewsDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏资讯数据返回类
 */
public class NewsLoader implements Downloader.Callback<String> {

    /**
     * create_timestamp is the cache's last-modified time for FROM_LOCAL results and the current
     * time for network results.
     */
    public static interface LoadCallback {
        void onNewsLoaded(Downloader.ResultCode result_code, long create_timestamp, NewsResult newsResult);
    }

    /**
     * The list callback carries the server's next_start_timestamp as nextTimestamp. The save and
     * delete callbacks report success, plus a message on failure that may be null or empty.
     */
    public static interface OnNewsCollectListener {
        void onCollectListLoaded(Downloader.ResultCode result_code, long create_timestamp, List<NewsEntry> newsList, long nextTimestamp);

        void onCollectSaved(boolean success, String error);

        void onCollectDeleted(boolean success, String error);
    }

    public static interface GetAdsListListener {
        void onAdsLoaded(Downloader.ResultCode result_code, List<NewsAdsInfo> newsAdsList);
    }

    /**
     * Shared by all collect operations. Each callback reads it when the result arrives, so setting
     * it to null drops results that are still pending.
     */
    private OnNewsCollectListener collectListener;

    public void setCollectListener(OnNewsCollectListener collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * Set by each queryNewsList call, even when no request is sent, and read by handleResult.
     */
    LoadCallback callback;
    private Downloader downloader;
    /**
     * Next page to request, starting at 1; handleResult advances it after a fresh page that has
     * more.
     */
    private int page = 1;
    /**
     * Bound to the uin that was current when this loader was constructed, and passed to the list
     * parser in handleResult.
     */
    private NewsDao newsDao = null;

    /**
     * Field initialisers run before the constructor body, so this is already set when the
     * constructor passes it to NewsDao.
     */
    private Context context = CFContext.getContext();

    public NewsLoader() {
        newsDao = new NewsDao(context, AuthorizeSession.getInstance().getUin());
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * 查询收藏的资讯列表
     */
    public boolean queryCollectNewsList(boolean fromCache, long startTimestamp) {
        // Returns false only if building the URL or starting the download threw; the results
        // themselves come back through collectListener.
        boolean success = true;

        try {
            String urlTemplate = "/php_cgi/cf_news/php/collect.php?type=%s";
            String url = UrlUtil.resolveUrl(String.format(urlTemplate, "list"));

            // Paging cursor, appended after resolution; each parsed page carries the server's
            // next_start_timestamp as nextTimestamp.
            url += "&start_timestamp=" + startTimestamp;

            TLog.d("NewsLoader", "queryCollectNewsList url:" + url);
            Downloader downloader = Downloader.Factory.create(url, fromCache);
            CfUtil.fillCfCookies(downloader);
            String result = downloader.download(new Downloader.Callback<String>() {
                @Override
                public void onStart(String url) {

                }

                @Override
                public void onProgress(String url, float progress) {

                }

                @Override
                public void onFinish(String url, Downloader.ResultCode result_code, String result) {
                    TLog.d("NewsLoader", "queryCollectNewsList onDownloadFinished  code:" + result_code);
                    TLog.d("NewsLoader", "queryCollectNewsList onDownloadFinished:" + result);
                    // Cached copies are skipped here because the synchronous result below is
                    // delivered separately. For any other non-cancelled code, a failed parse or a
                    // non-zero errno still reaches the listener as a null list with zero
                    // timestamps.
                    if (Downloader.ResultCode.CANCEL != result_code && Downloader.ResultCode.FROM_LOCAL != result_code) {
                        CollectPage page = parseCollectList(result);
                        if (page != null && collectListener != null) {
                            collectListener.onCollectListLoaded(result_code, System.currentTimeMillis(), page.entries, page.nextTimestamp);
                        } else if (collectListener != null) {
                            collectListener.onCollectListLoaded(result_code, 0, null, 0);
                        }
                    }
                }
            });

            // When the cache is allowed, download returns a cached body at once. That body is
            // parsed on a TaskConsumer thread and delivered as FROM_LOCAL, stamped with the
            // cache's last-modified time. Unlike the network path, an unparseable cache is dropped
            // without notifying the listener.
            if (fromCache && !TextUtils.isEmpty(result)) {
                final long fetchTime = downloader.getLastModified().getTime();
                final String s = result;
                TaskConsumer.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        CollectPage page = parseCollectList(s);
                        if (page != null && collectListener != null) {
                            collectListener.onCollectListLoaded(Downloader.ResultCode.FROM_LOCAL, fetchTime, page.entries, page.nextTimestamp);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * A parsed collect page: its entries (null when the server list is empty) and the cursor for
     * the next page.
     */
    static class CollectPage {
        List<NewsEntry> entries;
        long nextTimestamp;
    }

    /**
     * Returns null for unparseable JSON, a missing field or a non-zero errno. For example,
     * {"errno":0,"next_start_timestamp":5,"list":""} gives nextTimestamp 5 and null entries.
     */
    public CollectPage parseCollectList(String result) {
        try {
            JSONObject response = new JSONObject(result);
            if (response != null && response.getInt("errno") == 0) {
                CollectPage page = new CollectPage();
                page.nextTimestamp = response.getLong("next_start_timestamp");
                String newsListStr = response.getString("list");
                if (!TextUtils.isEmpty(newsListStr)) {
                    page.entries = NewsUtils.parseNewsList(newsListStr);
                }
                return page;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 收藏资讯
     */
    public void collectNews(String id, int category) {
        // Sends a save request. The signature is the MD5 hex of the key, the news id and the
        // millisecond time string joined in that order, and the same time string is sent with it.
        // The outcome goes to collectListener.onCollectSaved.
        try {
            String urlTemplate = "/php_cgi/cf_news/php/collect.php?type=%s";
            String url = String.format(urlTemplate, "save");

            String key = "YOUR_COLLECT_SIGN_KEY";

            String time = String.valueOf(System.currentTimeMillis());
            String sign = MD5.md5Hex(key + id + time);

            // category, id, time and sign are appended to the resolved URL, in that order.
            url = UrlUtil.resolveUrl(url) + "&category=" + category + "&id=" + id + "&time=" + time + "&sign=" + sign;
            TLog.d("NewsLoader", "collectNews url:" + url);

            SimpleHttpReqParam reqParam = new SimpleHttpReqParam(url, null);

            new RawJsonHttpProtocol<>().request(reqParam, new CallbackOnUIThread<JSONObject>() {
                @Override
                public void handleSuccess(@NonNull JSONObject response) {
                    if (collectListener != null) {

                        int errno = -1;
                        try {
                            if (response != null) {
                                errno = response.getInt("errno");
                            }

                            // errno 0 means saved; any other value reports the server's msg. If
                            // reading errno or msg throws, as it does for a null response, the
                            // catch falls through to the plain failure below, so the listener is
                            // still notified.
                            if (errno == 0) {
                                collectListener.onCollectSaved(true, null);
                                return;
                            } else {
                                String errMsg = response.getString("msg");
                                collectListener.onCollectSaved(false, errMsg);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (collectListener != null) {
                        collectListener.onCollectSaved(false, null);
                    }
                }

                @Override
                public void handleFailure(int errorCode, String errorDesc) {
                    // Transport failures report failure with a null message.
                    if (collectListener != null) {
                        collectListener.onCollectSaved(false, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除收藏的资讯
     */
    public void deleteCollectNews(HashMap<String, NewsEntry> selectedMap) {
        // Only the keys of selectedMap are sent, as a JSON array in iteration order; the values
        // are ignored. The signature is the MD5 hex of the key, the array text and the time
        // string. For example, keys a and b send keys=["a","b"], signed over key + ["a","b"] +
        // time. An empty map still sends [].
        try {
            JSONArray keys = new JSONArray();
            for (Map.Entry<String, NewsEntry> entry : selectedMap.entrySet()) {
                keys.put(entry.getKey());
            }

            String urlTemplate = "/php_cgi/cf_news/php/collect.php?type=%s";
            String url = UrlUtil.resolveUrl(String.format(urlTemplate, "del"));
            Uploader imageUploader = Uploader.Builder.create(CFContext.getContext());

            // 15 * 1000 ms gives a 15-second timeout, with one retry.
            imageUploader.setTimeout(15 * 1000L);
            imageUploader.setRetryCount(1);

            String cookie = CfUtil.getFullCookieString();
            if (!TextUtils.isEmpty(cookie)) {
                imageUploader.setCookie(cookie);
            }

            String key = "YOUR_COLLECT_SIGN_KEY";

            String time = String.valueOf(System.currentTimeMillis());
            String keyStr = keys.toString();

            String sign = MD5.md5Hex(key + keyStr + time);

            imageUploader.addParam("keys", keyStr);
            imageUploader.addParam("time", time);
            imageUploader.addParam("sign", sign);

            TLog.d("NewsLoader", "deleteCollectNews url:" + url);

            imageUploader.upload(url, new Uploader.Listener() {
                int errno = -1;

                @Override
                public void onUploadStart() {

                }

                @Override
                public void onUploadSuccess(Map<String, String> header, String responseString) {
                    TLog.d("NewsLoader", "onUploadSuccess:" + responseString);
                    boolean success = false;
                    String msg = "";
                    JSONObject result;
                    // An empty body, unparseable JSON, a null errno or a missing msg all report
                    // failure with an empty message. A non-zero errno reports the server's msg.
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            result = new JSONObject(responseString);
                            if (result != null && !result.isNull("errno")) {

                                errno = result.getInt("errno");
                                if (errno == 0) {
                                    success = true;
                                } else {
                                    msg = result.getString("msg");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (collectListener != null) {
                        collectListener.onCollectDeleted(success, msg);
                    }
                }

                @Override
                public void onUploadFailure(Uploader.ErroCode code, int status) {
                    if (collectListener != null) {
                        collectListener.onCollectDeleted(false, "");
                    }
                }

                @Override
                public void onUploadProgress(float progress) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报点击广告的统计
     */
    public void reportAdsClick(NewsAdsInfo adsInfo) {
        try {
            // The ad's algo type, the current uin, recommend id, position, id and action id fill
            // the placeholders in that order. The response is only logged.
            String urlTemplate = "http://ads-api.example/cgi-bin/client_pop/daoju/Recommend.cgi?bid=cf&act_type=5&algo=%s&uin=%s&recommend_id=%s&loc=%s&id=%s&act_id=%s&table_type=2";

            long uin = AuthorizeSession.getInstance().getUin();

            String url = String.format(urlTemplate, adsInfo.algoType, uin, adsInfo.recommendId, adsInfo.posId, adsInfo.id, adsInfo.actionId);

            Downloader downloader = Downloader.Factory.create(url, false);
            downloader.download(new Downloader.Callback<String>() {
                @Override
                public void onStart(String url) {

                }

                @Override
                public void onProgress(String url, float progress) {

                }

                @Override
                public void onFinish(String url, Downloader.ResultCode result_code, String result) {
                    TLog.d("NewsLoader", "adsClickReport onDownloadFinished:" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询游戏资讯列表
     */
    public boolean queryNewsList(String channelId, boolean fromCache, LoadCallback callback) {
        // While a load is running (state 1 or 2), nothing is sent and true is still returned.
        // Otherwise the result of loadNewsList is returned.
        boolean success = true;
        this.callback = callback;
        TLog.d("NewsLoader", "queryNewsList");
        try {
            String urlTemplate = "/php_cgi/cf_news/php/varcache_getnews.php?id=%s&page=%s";
            // For example, channel "7" on page 2 gives varcache_getnews.php?id=7&page=2, which is
            // then resolved to an absolute URL.
            String url = UrlUtil.resolveUrl(String.format(urlTemplate, channelId, page));

            if (!TextUtils.isEmpty(url) && (state == 0 || state == 3)) {
                success = loadNewsList(fromCache, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public void queryAdsList(boolean fromCache, final GetAdsListListener listener) {
        String url = String.format("http://ads-api.example/client_pop/daoju/api.php?sence=1&start=1&end=10&uin=%d&pdName=cf&pos_id=mobile", AuthorizeSession.getInstance().getUin());
        try {
            Downloader downloader = Downloader.Factory.create(url, fromCache);
            // A non-cancelled, non-cached result reaches the listener. Only a SUCCESS body is
            // parsed; any other code comes with a null list.
            final String result = downloader.download(new Downloader.Callback<String>() {
                @Override
                public void onStart(String url) {

                }

                @Override
                public void onProgress(String url, float progress) {

                }

                @Override
                public void onFinish(String url, Downloader.ResultCode result_code, String result) {
                    if (Downloader.ResultCode.CANCEL != result_code && result_code != Downloader.ResultCode.FROM_LOCAL) {
                        TLog.d("NewsLoader", "result:" + result);
                        List<NewsAdsInfo> adsList = null;
                        if (result_code == Downloader.ResultCode.SUCCESS) {
                            adsList = NewsUtils.parseAdsList(result);
                        }
                        if (listener != null) {
                            listener.onAdsLoaded(result_code, adsList);
                        }
                    }
                }
            });
            // A non-empty cached body is also delivered, parsed on a TaskConsumer thread and
            // tagged FROM_LOCAL.
            if (!TextUtils.isEmpty(result) && fromCache) {
                final String s = result;
                TaskConsumer.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<NewsAdsInfo> adsList = NewsUtils.parseAdsList(s);
                        if (listener != null) {
                            listener.onAdsLoaded(Downloader.ResultCode.FROM_LOCAL, adsList);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0: 空闲, 1: 请求中, 2: 下载开始, 3: 结束
    int state = 0;

    /**
     * This method checks neither state nor an empty URL itself; queryNewsList does the state
     * check. If creating or starting the download throws, state goes back to idle and false is
     * returned.
     */
    public boolean loadNewsList(boolean fromCache, String url) {
        boolean success = true;
        TLog.d("NewsLoader", "loadNewsList url:" + url);
        state = 1;
        try {
            downloader = Downloader.Factory.create(url, fromCache);
            final String result = downloader.download(this);
            // The cached body is handled on a TaskConsumer thread as FROM_LOCAL, stamped with the
            // downloader's last-modified time.
            if (!TextUtils.isEmpty(result) && fromCache) {

                TaskConsumer.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        long fetchTime = downloader.getLastModified().getTime();
                        handleResult(Downloader.ResultCode.FROM_LOCAL, fetchTime, result);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            state = 0;
            success = false;
        }
        return success;
    }

    @Override
    public void onStart(String url) {
        // Marks the download as started; queryNewsList still treats this state as busy.
        state = 2;
    }

    @Override
    public void onProgress(String url, float progress) {
    }

    @Override
    public void onFinish(String url, Downloader.ResultCode result_code, String result) {
        TLog.d("NewsLoader", "onDownloadFinished url:" + url);
        // Ignores cancelled results, and FROM_LOCAL ones, which loadNewsList delivers itself. Any
        // other code finishes the request and is handed on with the current time.
        if (Downloader.ResultCode.CANCEL != result_code && result_code != Downloader.ResultCode.FROM_LOCAL) {
            state = 3;
            handleResult(result_code, System.currentTimeMillis(), result);
        }

    }

    /**
     * Only SUCCESS or FROM_LOCAL bodies are parsed, with newsDao passed to the parser. A parse
     * exception is swallowed and the callback still runs with a null result. Only a fresh SUCCESS
     * with hasMore moves page (for example from 1 to 2), so cached replays never advance it.
     */
    private void handleResult(Downloader.ResultCode result_code, long fetchTime, String result) {
        TLog.d("NewsLoader", "onResponse code:" + result_code + ";text:" + result);
        NewsResult newsResult = null;
        try {
            if (result_code == Downloader.ResultCode.FROM_LOCAL || result_code == Downloader.ResultCode.SUCCESS) {
                newsResult = NewsUtils.parseNewsResult(newsDao, result);

                if (newsResult != null && newsResult.hasMore && result_code == Downloader.ResultCode.SUCCESS) {
                    page++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onNewsLoaded(result_code, fetchTime, newsResult);
        }
    }
}
