/*
 * Downloads a URL's text through Downloader, parses it into a JSONObject and hands it to a
 * LoadCallback. An int state gates requests: loadFromUrl moves it to 1, onStart to 2 and onFinish
 * to 3. New loads are accepted only at 0 or 3, so one download runs at a time per loader. The
 * result reaches the callback from a task given to TaskConsumer.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取JSON格式的数据相关操作
 */
public class JsonListLoader implements Downloader.Callback<String> {

    private String url;
    /**
     * 0 before any load or after a failed start, 1 after a request, 2 once downloading starts, 3
     * after a finish that was not cancelled.
     */
    private int state;
    private LoadCallback loadCallback;
    private Downloader downloader;

    public JsonListLoader(String url) {
        this.url = url;
        this.state = 0;
    }

    /**
     * 解析数据。将服务器返回的数据解析成{@link org.json.JSONObject}形式。
     *
     * @param content 服务器返回的数据
     * @return JSON对象
     */
    protected JSONObject parseJson(String content) {
        JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                jsonObj = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj;
    }

    /**
     * 加载数据。
     *
     * @param fromCacheFirst 是否优先从缓存中提取数据
     * @param loadCallback   返回异步加载的数据
     * @return true 成功
     */
    public boolean load(boolean fromCacheFirst, LoadCallback loadCallback) {
        // Set before the state check, so even a refused call replaces the callback that will
        // receive a pending result.
        this.loadCallback = loadCallback;

        if (state == 0 || state == 3) {
            return loadFromUrl(fromCacheFirst, this.url);
        }
        TLog.d("CompetitionListLoader", "illegal state");
        return false;
    }

    /**
     * 从指定的Url获取数据。
     *
     * @param fromCacheFirst 是否优先从缓存中提取数据
     * @param url            服务器上的文件地址
     * @return true 成功
     */
    public boolean loadFromUrl(boolean fromCacheFirst, String url) {
        boolean ret = false;

        if (state == 0 || state == 3) {
            if (!TextUtils.isEmpty(url)) {
                TLog.info("CompetitionListLoader", "url:" + url);
                // Set before starting the download so that a second call made meanwhile is
                // refused.
                state = 1;

                try {
                    downloader = Downloader.Factory.create(url, fromCacheFirst);
                    downloader.downloadString(this);
                    // True once the downloader has been created and started.
                    ret = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reset so that a later load can retry after Downloader creation or start
                    // fails.
                    state = 0;
                }
            } else {
                TLog.d("CompetitionListLoader", "url is empty!");
            }
        } else {
            TLog.d("CompetitionListLoader", "illegal state");
        }

        return ret;
    }


    private void notifyResult(final Downloader.ResultCode resultCode, final String content) {
        // Both cache and network results are parsed, but parseJson may still yield null for empty
        // or malformed content. Other result codes deliver null JSON.
        if ((resultCode == Downloader.ResultCode.FROM_LOCAL) || (resultCode == Downloader.ResultCode.SUCCESS)) {
            final JsonListLoader.LoadCallback callback = this.loadCallback;
            if (callback != null) {
                //服务器获取数据结果通过异步方式返回给callback
                callback.onLoaded(resultCode, parseJson(content));
            }
        } else {
            if (this.loadCallback != null) {
                this.loadCallback.onLoaded(resultCode, null);
            }
        }
    }

    /**
     * 下载回调。
     */
    @Override
    public void onStart(String url) {
        state = 2;
    }

    /**
     * 下载回调。
     */
    @Override
    public void onProgress(String url, float progress) {
    }

    /**
     * 下载完成回调。
     */
    @Override
    public void onFinish(final String url, final Downloader.ResultCode resultCode, final String content) {
        TLog.infoFormat("CompetitionListLoader", "onDownloadFinished url = %s", url);

        // A cancelled download leaves state unchanged and never notifies the callback.
        if (Downloader.ResultCode.CANCEL == resultCode) {
            return;
        }

        // Set before scheduling, so the callback itself can start another load.
        state = 3;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                notifyResult(resultCode, content);
            }
        };

        // notifyResult runs through TaskConsumer.execute rather than directly inside this
        // download callback.
        TaskConsumer.getInstance().execute(task);
    }


    /**
     * 设置接口用来异步返回服务器获取JSON数据结果
     */
    public interface LoadCallback {

        /**
         * @param resultCode  Downloader提供的数据获取结果
         * @param jsonContent 服务器返回的JSON数据。
         */
        void onLoaded(Downloader.ResultCode resultCode, JSONObject jsonContent);
    }
}
