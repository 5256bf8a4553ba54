/*
 * Runs one HTTP list request. request builds the URL, lets the CookieGetter supply cookies,
 * creates a Downloader and calls download. download screens the result code and hands the body to
 * onRawJsonGot, which runs the subclass's parseRawJson and posts success or failure to the main
 * looper. Subclasses supply parseRawJson and may replace buildUrl, isCacheEnabled, download or
 * cookieGetter; every callback in this file is posted through MainLooper.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.VersionUtil;

public abstract class HttpBaseGetInfoItemListProxy<T extends GetInfoItemListProxy.Param> extends GetInfoItemListProxy<T> {

    /**
     * Default getter: it calls back at once with null, so request goes straight on to download
     * with no tag set.
     */
    private static class NoopCookieGetter implements CookieGetter {

        @Override
        public void fetchCookies(CookieGetterCallback callback) {
            callback.onCookiesReady(null);
        }
    }

    protected CookieGetter cookieGetter = new NoopCookieGetter();

    /**
     * Appends "version" from VersionUtil and "last_timestamp" set to the Param's cursor, e.g.
     * cursor 0 adds last_timestamp=0. Any exception while building yields null.
     */
    protected String buildUrl(T param) {
        String url = null;
        if (param != null) {
            try {
                Uri.Builder builder = Uri.parse(GetInfoItemListProxy.UrlBuilder.getUrl(param.extra, null)).buildUpon()
                        .appendQueryParameter("version", Integer.toString(VersionUtil.getVersionCode()))
                        .appendQueryParameter("last_timestamp", Integer.toString(param.cursor));
                url = builder.build().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Passed to Downloader.Factory.create; a subclass may return false to turn off the
     * downloader's cache.
     */
    protected boolean isCacheEnabled(T param) {
        return true;
    }

    @Override
    public void request(final T param, final InfoItemBuilder itemBuilder, final ProtocolCallback<T> callback) {
        String url = buildUrl(param);
        logInfo(String.format("[postReq] url=%s, param=%s", url, param));

        // Without a URL no download starts, but the failure is still posted to the main looper, so
        // this path also calls back asynchronously.
        if (TextUtils.isEmpty(url)) {
            logError(String.format("[postReq] build request url failed, notify callback fail. param=%s", param));
            MainLooper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(-1, "未知错误");
                }
            });
            return;
        }
        // The downloader is created before cookies are fetched, and download starts only inside
        // onCookiesReady, so a getter that never calls back leaves the request pending.
        final Downloader downloader = Downloader.Factory.create(url, isCacheEnabled(param));
        if (cookieGetter != null) {
            cookieGetter.fetchCookies(new CookieGetterCallback() {
                @Override
                public void onCookiesReady(String cookies) {
                    // Cookies reach the downloader through setTag; null or empty cookies leave the
                    // tag untouched.
                    if (!TextUtils.isEmpty(cookies)) {
                        downloader.setTag(cookies);
                        logDebug(String.format("[postReq] #cookies=%s", cookies.length()));
                    }
                    download(downloader, param, itemBuilder, callback);
                }
            });
        } else {
            download(downloader, param, itemBuilder, callback);
        }
    }

    /**
     * Returns null for a null src or a negative maxLength. Otherwise it cuts to maxLength
     * characters plus "...", e.g. a 150-character body with 100 becomes its first 100 characters
     * followed by "...".
     */
    protected static String truncate(String src, int maxLength) {
        String ret = null;
        if (src != null && maxLength >= 0) {
            if (src.length() <= maxLength) {
                ret = src;
            } else {
                ret = String.format("%s...", src.substring(0, maxLength));
            }
        }
        return ret;
    }

    /**
     * Parsing runs on the calling thread before the post; only the result check and the callback
     * run on the main looper. Success requires parseRawJson to have set param.result to 0.
     * Otherwise errMsg is overwritten with "error" and result is passed as the failure code.
     */
    protected void onRawJsonGot(final T param, String body, boolean isFromLocal, final InfoItemBuilder itemBuilder, final ProtocolCallback<T> callback) {
        parseRawJson(param, body, itemBuilder);
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (param.result == 0) {
                    logInfo(String.format("[onRawJsonGot] notify callback suc. param=%s", param));
                    callback.onSuccess(param);
                } else {
                    param.errMsg = "error";
                    logError(String.format("[onRawJsonGot] parse json failed, notify callback fail. param=%s", param));
                    callback.onFailure(param.result, param.errMsg);
                }
            }
        });
    }

    protected abstract void parseRawJson(T param, String body, InfoItemBuilder itemBuilder);

    protected void download(Downloader downloader, final T param, final InfoItemBuilder itemBuilder, final ProtocolCallback<T> callback) {
        downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
                // ignore
            }

            @Override
            public void onProgress(String url, float progress) {
                // ignore
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode downloadRet, String result) {
                logInfo(String.format("[onDownloadFinished] url=%s, code=%s, #result=%s(%s)", url, downloadRet, result == null ? null : result.length(), truncate(result, 100)));

                // a failed download that still returned content is treated as a local result
                if (downloadRet == Downloader.ResultCode.ERROR && !TextUtils.isEmpty(result)) {
                    downloadRet = Downloader.ResultCode.FROM_LOCAL;
                }
                // After that remap, only SUCCESS or FROM_LOCAL with a non-null body continue; an
                // empty but non-null body still goes to parseRawJson.
                if (downloadRet == null || (downloadRet != Downloader.ResultCode.SUCCESS && downloadRet != Downloader.ResultCode.FROM_LOCAL) || result == null) {
                    logError(String.format("[onDownloadFinished] download failed, notify callback fail. param=%s", param));
                    MainLooper.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, "未知错误");
                        }
                    });
                    return;
                }

                onRawJsonGot(param, result, downloadRet == Downloader.ResultCode.FROM_LOCAL, itemBuilder, callback);
            }
        });
    }

    /**
     * Receives the cookie string from a CookieGetter; request treats null and empty the same way.
     */
    public interface CookieGetterCallback {
        public void onCookiesReady(String cookies);
    }

    public interface CookieGetter {
        public void fetchCookies(CookieGetterCallback callback);
    }
}
