/*
 * A Callback whose methods do nothing, so subclasses override only the events they need, as the
 * https retry does with onFinish.
 */
package com.tencent.common.downloader;

public class SimpleDownloadCallback<T> implements Downloader.Callback<T> {
    @Override
    public void onStart(String url) {

    }

    @Override
    public void onProgress(String url, float fraction) {

    }

    @Override
    public void onFinish(String url, Downloader.ResultCode resultCode, T result) {

    }
}
