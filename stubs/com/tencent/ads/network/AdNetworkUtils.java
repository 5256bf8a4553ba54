// Stand-in for the ad SDK piece com.tencent.ads.network.AdNetworkUtils, the ad code's HTTP calls.
// The stand-in sends nothing to ad hosts: a ping reports "not sent" (false) and a config post
// answers no document. buildUrl does its real work.
package com.tencent.ads.network;

import android.text.TextUtils;

import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;

import java.util.Map;

import org.w3c.dom.Document;

public class AdNetworkUtils {
    public static boolean sendRequest(String url) {
        SLog.debug("AdNetworkUtils", "not sent: " + url);
        return false;
    }

    public static boolean sendRequest(String url, String postData) {
        SLog.debug("AdNetworkUtils", "not posted: " + url);
        return false;
    }

    public static Document postForDocument(String url, String body) {
        SLog.debug("AdNetworkUtils", "not posted: " + url);
        return null;
    }

    /** url, then params and extraParams as a query, then requestid when given. */
    public static String buildUrl(String url, Map<String, String> params, Map<String, String> extraParams,
            String requestId) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        char separator = sb.indexOf("?") >= 0 ? '&' : '?';
        if (!Utils3.isMapEmpty(params)) {
            sb.append(separator).append(Utils3.buildUrlQuery(params));
            separator = '&';
        }
        if (!Utils3.isMapEmpty(extraParams)) {
            sb.append(separator).append(Utils3.buildUrlQuery(extraParams));
            separator = '&';
        }
        if (!TextUtils.isEmpty(requestId)) {
            sb.append(separator).append("requestid=").append(requestId);
        }
        return sb.toString();
    }
}
