/*
 * Runs each download first through the delegate, which keeps the original https URL. This object
 * is itself a DefaultDownloader set to the http form of that URL, network only. A CallbackWrapper
 * forwards start and progress; on ERROR with fallback enabled, its attempt() reruns the same
 * download through super on the http URL. The retry's finish is reported under the delegate's URL,
 * so the caller only ever sees the original address.
 */
package com.tencent.common.downloader;

import android.text.TextUtils;

import com.tencent.common.log.TLog;

import java.io.File;

/**
 * 先用原地址下载，https 地址下载出错时改用对应的 http 地址重试
 */
public class HttpsFail2HttpDownloader extends DefaultDownloader {

    private static String toHttpUrl(DefaultDownloader downloader) {
        String url = downloader.url;
        return TextUtils.isEmpty(url) || !url.toLowerCase().startsWith("https:") ?
                url : "http:" + url.substring("https:".length(), url.length());
    }

    private Downloader delegate;
    private boolean fallbackToHttp;

    public HttpsFail2HttpDownloader(DefaultDownloader delegate) {
        // The retry always skips the cache mode but copies cacheEnabled and charset.
        super(toHttpUrl(delegate), DownloadMode.ONLY_FROM_NET, delegate.cacheEnabled, delegate.charset);
        this.delegate = delegate;
        fallbackToHttp = !TextUtils.isEmpty(getUrl()) && getUrl().startsWith("http://");
    }

    @Override
    public String downloadTo(final Callback<String> callback, final File file) {
        // The returned string comes from the delegate's call, and the retry's return value is not
        // passed back.
        return delegate.downloadTo(new CallbackWrapper<String>(callback) {
            void attempt() {
                // The retry callback drops start and progress and forwards only finish. It doesn't
                // go through CallbackWrapper, so there is at most one retry.
                HttpsFail2HttpDownloader.super.downloadTo(new SimpleDownloadCallback<String>() {
                    @Override
                    public void onFinish(String url, ResultCode resultCode, String result) {
                        if (callback != null) {
                            callback.onFinish(delegate.getUrl(), resultCode, result);
                        }
                    }
                }, file);
            }
        }, file);
    }

    @Override
    public void downloadFileResumable(final File file, final boolean resume, final Callback<File> callback) {
        delegate.downloadFileResumable(file, resume, new CallbackWrapper<File>(callback) {
            void attempt() {
                HttpsFail2HttpDownloader.super.downloadFileResumable(file, resume, new SimpleDownloadCallback<File>() {
                    @Override
                    public void onFinish(String url, ResultCode resultCode, File result) {
                        if (callback != null) {
                            callback.onFinish(delegate.getUrl(), resultCode, result);
                        }
                    }
                });
            }
        });
    }

    private abstract class CallbackWrapper<T> implements Callback<T> {
        final Callback<T> callback;

        public CallbackWrapper(Callback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart(String url) {
            if (callback != null) {
                callback.onStart(url);
            }
        }

        @Override
        public void onProgress(String url, float fraction) {
            if (callback != null) {
                callback.onProgress(url, fraction);
            }
        }

        @Override
        public void onFinish(String url, ResultCode resultCode, T result) {
            // Only ERROR triggers the retry, while TIMEOUT, NO_NET, CANCEL and FROM_LOCAL go
            // straight to the caller.
            if (resultCode == ResultCode.ERROR && fallbackToHttp) {
                // getUrl here is this object's http URL.
                TLog.d("HttpsFail2HttpDownloader", "Https fail try http with url:" + getUrl());
                attempt();
            } else {
                if (callback != null) {
                    callback.onFinish(url, resultCode, result);
                }
            }
        }

        abstract void attempt();
    }

}
