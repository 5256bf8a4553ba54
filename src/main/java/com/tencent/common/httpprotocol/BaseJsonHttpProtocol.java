/*
 * Sends an HTTP request described by an HttpReqParam and turns the text reply into a typed result
 * for a Callback. postRequest first checks the parameter and the URL, then waits for
 * AccountPreparer.buildCookieParams to emit a map. Each emitted map attaches cookies and headers
 * to a Downloader and starts a download. The downloaded text, or a replacement string from the
 * caller, goes through parseResponse, which trims it to the outermost braces with extractJson and
 * passes it to the subclass's parseBody. Every failure path ends in callback.onFailure(-1, ...),
 * and success needs a non-null parsed result.
 */
package com.tencent.common.httpprotocol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.dslist.Callback;
import com.tencent.qt.sns.activity.info.AccountPreparer;
import com.tencent.qt.sns.utils.UrlUtil;

import io.reactivex.functions.Consumer;

import java.util.Map;

/**
 * 封装了http请求的基本实现
 * <p>
 *
 * @param <P> 请求参数类型
 * @param <R> 响应结果类型
 */
public abstract class BaseJsonHttpProtocol<P extends HttpReqParam, R> {

    /**
     * Prefix for every log line of this instance; both constructors assign it, so it is never
     * null.
     */
    @NonNull
    protected final String logTag;

    public BaseJsonHttpProtocol(@Nullable String logTag) {
        if (!TextUtils.isEmpty(logTag)) {
            // With logTag "Feed" on a subclass named NewsProtocol this gives "Feed|NewsProtocol";
            // getClass() reports the runtime subclass, not this base class.
            this.logTag = String.format("%s|%s", logTag, getClass().getSimpleName());
        } else {
            this.logTag = getClass().getSimpleName();
        }
    }

    public BaseJsonHttpProtocol() {
        this(null);
    }

    // region request
    public void request(P param, Callback<R> callback) {
        // A null rspStr means the downloaded body is used as is.
        postRequest(param, callback, null);
    }

    /**
     * When rspStr is non-null it replaces whatever body the download returns, but the download
     * still runs and its result code still decides success or failure. callback may be null, and
     * every branch checks it before use.
     */
    public void postRequest(final P param, final Callback<R> callback, final String rspStr) {
        if (param == null) {
            TLog.e(logTag, "[postReq] invalid arguments: param is null");
            if (callback != null)
                callback.onFailure(-1, "未知错误");
            return;
        }

        String url = param.getUrl();
        // Common parameters are appended before the empty check, so the check sees the final URL.
        url = UrlUtil.appendCommonParams(url);
        TLog.debug(logTag, String.format("[postReq] url=%s", url));
        if (TextUtils.isEmpty(url)) {
            TLog.e(logTag, "[postReq] invalid arguments: url is null");
            if (callback != null)
                callback.onFailure(-1, "未知错误");
            return;
        }

        final String cacheKey = param.getCacheKey();
        TLog.debug(logTag, String.format("[postReq] cacheKey=%s", cacheKey));
        // A null or empty cache key turns caching off, as HttpReqParam describes.
        final boolean cacheValid = !TextUtils.isEmpty(cacheKey);
        final Downloader downloader = Downloader.Factory.create(url, cacheValid);
        if (cacheValid) {
            // The cache key reaches the downloader through setUserAgent, and only when caching is
            // on.
            downloader.setUserAgent(cacheKey);
        }

        // Runs once for each map that buildCookieParams emits, and the download starts only from
        // here, so no request goes out until cookie parameters exist; each emission starts its own
        // download.
        Consumer<Map<String, String>> callbackConsumer =
                new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Map<String, String> stringStringMap) {
                        handleCookies(stringStringMap);
                    }

                    public void handleCookies(@io.reactivex.annotations.NonNull Map<String, String> stringStringMap) {
                        String cookies = stringStringMap.get("cookie");
                        // cookie 属于敏感信息，日志中只记录长度
                        TLog.debug(logTag, String.format("[postReq] #cookies=%s", cookies == null ? null : cookies.length()));
                        if (!TextUtils.isEmpty(cookies)) {
                            // A missing or empty "cookie" entry leaves the downloader's tag unset.
                            downloader.setTag(cookies);
                        }

                        Map<String, String> extraHttpHeaders = param.getHeaders();
                        TLog.debug(logTag, String.format("[postReq] extraHttpHeaders=%s", extraHttpHeaders));
                        // Headers are read from the param only once cookies are ready, and they
                        // may be null.
                        downloader.setHeaders(extraHttpHeaders);

                        downloader.download(new Downloader.Callback<String>() {
                            @Override
                            public void onStart(String url) {
                                TLog.debug(logTag, String.format("[postReq] [onStartDownload] url=%s", url));
                            }

                            @Override
                            public void onProgress(String url, float progress) {
                                // nothing
                            }

                            @Override
                            public void onFinish(final String url, final Downloader.ResultCode code, String rspBody) {
                                // 若指定了 rspStr，则以其代替下载得到的内容
                                if (rspStr != null) {
                                    rspBody = rspStr;
                                }
                                TLog.debug(logTag, String.format("[postReq] [onDownloadFinished] url=%s, code=%s, #text=%s(%s)", url, code, (rspBody == null ? null : rspBody.length()), truncate(rspBody, 100)));
                                // FROM_LOCAL counts as success alongside SUCCESS, and fromLocal is
                                // passed down to parseResponse; any other code, or a null body,
                                // skips parsing.
                                if (code != null && (code == Downloader.ResultCode.SUCCESS || code == Downloader.ResultCode.FROM_LOCAL) && rspBody != null) {
                                    boolean fromLocal = code == Downloader.ResultCode.FROM_LOCAL;
                                    R response = parseResponse(param, rspBody, fromLocal);
                                    TLog.debug(logTag, String.format("[postReq] [onDownloadFinished] result=%s", response));
                                    // A null parse result falls through to the shared failure call
                                    // below instead of reaching onSuccess.
                                    if (response != null) {
                                        if (callback != null) {
                                            callback.onSuccess(response);
                                        }
                                        return;
                                    }
                                }
                                if (callback != null) {
                                    callback.onFailure(-1, "未知错误");
                                }
                            }
                        });
                    }
                };

        // If building cookie parameters fails, no download starts and the caller gets onFailure
        // with the same -1 code.
        AccountPreparer.buildCookieParams().subscribe(callbackConsumer,
                new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(@io.reactivex.annotations.NonNull Throwable throwable) {
                        TLog.e(logTag, String.format("[postReq] build cookie params failed: %s", throwable));
                        if (callback != null) {
                            callback.onFailure(-1, "未知错误");
                        }
                    }
                });
    }

    /**
     * Examples: truncate("abcdef", 3) gives "abc...", truncate("abcdef", 10) gives "abcdef", and a
     * negative maxLength is clamped to 0, so truncate("ab", -1) gives "...".
     */
    protected static String truncate(String s, int maxLength) {
        if (s == null) return null;
        boolean truncateInd = false;
        maxLength = clamp(maxLength, 0, s.length());
        if (maxLength < s.length()) {
            truncateInd = true;
        }
        s = s.substring(0, maxLength);
        return truncateInd ? s + "..." : s;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Returns null without calling parseBody when extractJson yields null or an empty string, so
     * parseBody only ever sees non-empty text.
     */
    protected R parseResponse(P param, String rspBody, boolean fromLocal) {
        rspBody = extractJson(param, rspBody, fromLocal);
        return TextUtils.isEmpty(rspBody) ? null : parseBody(param, rspBody, fromLocal);
    }

    /**
     * Keeps the text from the first "{" through the last "}": "cb({\"a\":1});" becomes
     * "{\"a\":1}". "[1,2]" and "}{" stay unchanged, but "[{\"a\":1},{\"b\":2}]" becomes
     * "{\"a\":1},{\"b\":2}".
     */
    protected String extractJson(P param, String text, boolean fromLocal) {
        if (!TextUtils.isEmpty(text)) {
            int left_index = text.indexOf("{");
            int right_index = text.lastIndexOf("}");

            if (left_index >= 0 && left_index < right_index) {
                text = text.substring(left_index, right_index + 1);
            }
        }
        return text;
    }

    /**
     * Subclass hook; returning null makes postRequest report failure.
     */
    protected abstract R parseBody(P param, String rspBody, boolean fromLocal);

    // endregion

}
