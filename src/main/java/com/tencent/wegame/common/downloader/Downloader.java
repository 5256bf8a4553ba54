package com.tencent.wegame.common.downloader;

/**
 * Fetches the text of a URL with GET or POST, on a worker thread. A downloader made with the
 * cache on answers from the last good reply stored under its cache key when the network fails.
 */
public interface Downloader {

    enum ResultCode {
        SUCCESS, TIMEOUT, NO_NET, ERROR, CANCEL, FROM_LOCAL
    }

    interface Callback<T> {
        void onStartDownload(String url);

        void onDownloadProgressChanged(String url, float rate);

        void onDownloadFinished(String url, ResultCode code, T result);
    }

    class Factory {
        /**
         * @param useCache     answer from the stored reply when the request fails
         * @param cacheEnabled store good replies
         */
        public static Downloader create(String url, boolean useCache, boolean cacheEnabled) {
            return new DefaultDownloader(url, useCache, cacheEnabled);
        }
    }

    String getUrl();

    void setCookies(String cookies);

    /** The key replies are stored under; the URL when null. */
    void setCacheKey(String key);

    /** GETs the URL's text, decoded in the charset (UTF-8 when null). */
    void downloadAsText(Callback<String> callback, String charset);

    void downloadTextPost(Callback<String> callback, String body);
}
