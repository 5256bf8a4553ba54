/*
 * Interface for downloading a URL into a string or file. A Callback reports start, progress and
 * finish with a ResultCode. The Factory builds a DefaultDownloader and, for https URLs, wraps it
 * in HttpsFail2HttpDownloader so that an error is retried over http.
 */
package com.tencent.common.downloader;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * 文件下载器接口
 */
public interface Downloader {

    String getUrl();

    void downloadFileResumable(File file, boolean isExpectedMd5, Callback<File> callback);

    void cancel();

    abstract class Factory {
        /**
         * A true userCache maps to USER_CACHE, and false maps to ONLY_FROM_NET. Caching is enabled
         * and the charset is null.
         */
        public static Downloader create(String url, boolean userCache) {
            return create(url, userCache, null);
        }

        public static Downloader create(String url, boolean userCache, String charset) {
            return create(url, userCache ? DefaultDownloader.DownloadMode.USER_CACHE : DefaultDownloader.DownloadMode.ONLY_FROM_NET, true, charset);
        }

        public static Downloader create(String url, boolean userCache, boolean cacheEnabled) {
            return create(url, userCache ? DefaultDownloader.DownloadMode.USER_CACHE : DefaultDownloader.DownloadMode.ONLY_FROM_NET, cacheEnabled, null);
        }

        public static Downloader create(String url, DefaultDownloader.DownloadMode downloadMode,
                                        boolean cacheEnabled, String charset) {
            final Downloader downloader = new DefaultDownloader(url, downloadMode, cacheEnabled, charset);
            return TextUtils.isEmpty(url) || !url.toLowerCase().startsWith("https:") ?
                    downloader : new HttpsFail2HttpDownloader((DefaultDownloader) downloader);
        }
    }

    @Deprecated
    String download(Callback<String> callback);

    public String downloadTo(Callback<String> callback, File file);


    enum ResultCode {
        SUCCESS, TIMEOUT, NO_NET, ERROR, CANCEL, FROM_LOCAL
    }

    public Date getLastModified();

    interface Callback<T> {
        void onStart(String url);

        void onProgress(String url, float fraction);

        void onFinish(String url, ResultCode resultCode, T result);
    }

    void downloadFile(File file, Callback<File> callback);

    void setUserAgent(String userAgent);

    void setHeader(String key, String value);

    void setHeaders(Map<String, String> headers);

    void downloadString(Callback<String> callback);

    final class Config {

        public static void clearCache(Context context, File dir) {
            CacheManager.clearCache(dir);
        }
    }

    void setTag(String tag);
}
