/*
 * Builds a request URL by appending URL-encoded query parameters to a fixed base URL, fetches it
 * as gzip-enabled text through the downloader, and reports the parsed JSON back through a
 * callback. Every postReq overload funnels into reqNet, filling in a null map, a null callback or
 * caching off as needed. The downloader carries login cookies built for the base URL's domain.
 * Results are handed to the UI thread and dropped if the callback's enclosing UI component is
 * already destroyed. A JSON object body goes to the map callback and a JSON array body to the list
 * callback, while any other body or failed download goes to onFailed.
 */
package com.tencent.wegame.common.protocol.commonhttp;

import android.net.Uri;

import com.tencent.common.log.TLog;
import com.tencent.wegame.common.component.R;
import com.tencent.wegame.common.context.ContextHolder;
import com.tencent.wegame.common.downloader.DefaultDownloader;
import com.tencent.wegame.common.downloader.Downloader;
import com.tencent.wegame.common.protocol.SafeCallbackHelper;
import com.tencent.wegame.common.thread.MainLooper;
import com.tencent.wegame.common.utils.JsonUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于通用url的请求，不加密，不发统计
 */
public class CommonHttpProtocol {

    private static final String TAG = CommonHttpProtocol.class.getSimpleName();

    /**
     * May be null, in which case buildRequestUrl returns null. It is also the only source of the
     * domain used to pick cookies.
     */
    private final String mBaseUrl;

    public CommonHttpProtocol(String baseUrl) {
        this.mBaseUrl = baseUrl;

    }

    public void postReq() {
        this.postReq(null, null);
    }

    public void postReq(Map<String, Object> paramMap) {
        this.postReq(paramMap, null);
    }

    public void postReq(CommonHttpProtocolCallback callback) {
        this.postReq(null, callback);
    }

    public void postReq(Map<String, Object> paramMap,
                        final CommonHttpProtocolCallback callback) {

        this.postReq(paramMap, callback, false);
    }

    /**
     * 发送http请求
     *
     * @param paramMap 入参
     * @param callback 回调
     * @param isCache 是否读取从本地取缓存
     */
    public void postReq(Map<String, Object> paramMap,
                        final CommonHttpProtocolCallback callback, boolean isCache) {

        this.reqNet(paramMap, callback, isCache);
    }

    public static String getDomainFromUrl(String url) {
        String ret = "";
        try {
            URI uri = new URI(url);
            ret = uri.getHost();
            // URI without a parsable host
            if (ret == null) {
                ret = "";
            }
            if (ret.startsWith("www.")) {
                ret = ret.substring(4);
            }
        } catch (URISyntaxException e) {
            TLog.printStackTrace(e);
        }
        return ret;
    }

    private void reqNet(Map<String, Object> paramMap,
                        final CommonHttpProtocolCallback callback, boolean isCache) {
        // The same isCache flag fills both cache-related factory arguments, so one switch controls
        // them together.
        Downloader downloader = Downloader.Factory.create(buildRequestUrl(paramMap), isCache, isCache);
        ((DefaultDownloader) downloader).setGzipTransfer(true);
        // Cookies are chosen from the base URL's host, so the appended query parameters never
        // affect which p_skey is sent.
        downloader.setCookies(CookieHelper.buildCookieString(getDomainFromUrl(mBaseUrl)));

        downloader.downloadAsText(new Downloader.Callback<String>() {
            @Override
            public void onStartDownload(String url) {
                TLog.d(TAG, "CommonHttpProtocol.onStartDownload:url=" + url);
            }

            @Override
            public void onDownloadProgressChanged(String url, float rate) {
                TLog.d(TAG, "CommonHttpProtocol.onDownloadProgressChanged:url=" + url + " rate=" + rate);
            }

            @Override
            public void onDownloadFinished(final String url, final Downloader.ResultCode code, final String text) {

                TLog.i(TAG, "CommonHttpProtocol.onDownloadFinished:url=" + url + " code=" + code);

                // Switches to the UI thread before touching the callback, so callback code can
                // update views directly.
                MainLooper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SafeCallbackHelper.isEnclosingUIComponentDestroyed(callback)) {
                            TLog.d(TAG, "ui container is released, callback " + callback);
                            return;
                        }

                        // FROM_LOCAL counts as success and is passed on as isFromCache=true. A
                        // null code falls through to the failure branch.
                        if (code != null && (code == Downloader.ResultCode.SUCCESS || code == Downloader.ResultCode.FROM_LOCAL)) {

                            parseResponseAndCallback(text, code == Downloader.ResultCode.FROM_LOCAL, callback);
                            TLog.d(TAG, "onDownloadFinished parseResponseAndCallback");

                        } else {
                            if (callback != null) {
                                // NO_NET maps to -5, and every other failure, including a null
                                // code, maps to -1, both with the same localized network error
                                // text.
                                callback.onFailed(code == Downloader.ResultCode.NO_NET ? -5 : -1, ContextHolder.getApplicationContext().getResources().getString(R.string.network_error_prompt));
                            }
                        }
                    }
                });
            }

        }, null);
    }

    private String buildRequestUrl(Map<String, Object> paramMap) {
        String requestUrl;

        if (mBaseUrl != null && paramMap != null && paramMap.size() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(mBaseUrl);

            if (!mBaseUrl.contains("?")) {
                sb.append("?");
            } else {
                sb.append("&");
            }

            Object[] keys = paramMap.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                if (i != 0) {
                    sb.append("&");
                }
                sb.append(keys[i]);
                sb.append("=");
                sb.append(Uri.encode(String.valueOf(paramMap.get(keys[i]))));
            }
            requestUrl = sb.toString();
        } else {
            requestUrl = mBaseUrl;
        }

        return requestUrl;
    }

    // Tries the response as a JSON object first, then as a JSON array
    private void parseResponseAndCallback(String responseContent, boolean isFromCache, CommonHttpProtocolCallback callback) {
        if (callback == null) {
            return;
        }

        Map<String, Object> resultMap;
        try {
            // Any exception here, including valid JSON that is not an object, falls through to the
            // array attempt.
            resultMap = JsonUtils.jsonObjToMap(new JSONObject(responseContent));
        } catch (Exception e) {
            try {
                List resultsList = JsonUtils.jsonArrayToList(new JSONArray(responseContent));
                callback.onSucceeded(resultsList, isFromCache);
            } catch (JSONException e2) {
                TLog.printStackTrace(e);
                // Reached only when the body is neither a JSON object nor a JSON array. It reports
                // -1 with no message.
                callback.onFailed(-1, null);
            }
            return;
        }
        callback.onSucceeded(resultMap, isFromCache);
    }

}
