/*
 * Builds app URLs: a zone-dependent rank icon URL, and absolute page URLs made from site-relative
 * paths, each of which passes through appendCommonParams to gain the channel, device and version
 * query parameters it lacks.
 */
package com.tencent.qt.sns.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.dsutils.misc.UriUtils;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.zone.ZoneManager;

import java.util.Map;

public class UrlUtil {
    public static String getDanIconUrl(int danId, int danLevel) {
        // Zone 1 shifts danId up by one: danId 3 and level 2 give dan4_2.png, zone 2 gives
        // dan3_2.png, and any other zone gives an empty string.
        if (danId == 0 && danLevel == 0)
            return "";
        String url = "";
        if (ZoneManager.getInstance().getCurrentZone() == 2)
            url = String.format("http://img.example/icons/rank/dan%s_%s.png", danId, danLevel);
        else if (ZoneManager.getInstance().getCurrentZone() == 1)
            url = String.format("http://img.example/icons/rank_cf/dan%s_%s.png", danId + 1, danLevel);
        return url;
    }

    public static String resolveUrl(String rawUrl) {
        return resolveUrlWithScheme(rawUrl, false);
    }

    public static String resolveUrlWithScheme(String rawUrl, boolean https) {
        if (!TextUtils.isEmpty(rawUrl)) {
            // Only slash-prefixed paths get a scheme and a host, picked by the https flag and
            // debug mode; a null or empty input becomes the empty string.
            if (rawUrl.startsWith("/")) {
                rawUrl = (https ? "https" : "http") + "://" + (AppConfig.isDebugMode() ? "test.app.example" : "app.example") + rawUrl;
            }
        } else {
            rawUrl = "";
        }
        return appendCommonParams(rawUrl);
    }

    public static String appendCommonParams(String rawUrl) {
        if (!TextUtils.isEmpty(rawUrl)) {
            Uri uri = Uri.parse(rawUrl);
            if (uri != null) {
                Uri.Builder b = uri.buildUpon();
                if (b != null) {
                    Map<String, String> map = UriUtils.parseQuery(uri.getEncodedQuery());
                    // Existing keys keep their values: "/a?channel=x" keeps channel=x and gains
                    // only device and version.
                    if (!map.containsKey("channel")) {
                        b.appendQueryParameter("channel", "android");
                    }
                    if (!map.containsKey("device")) {
                        b.appendQueryParameter("device", "android");
                    }
                    if (!map.containsKey("version")) {
                        b.appendQueryParameter("version", String.valueOf(9716));
                    }
                    rawUrl = b.build().toString();
                }
            }
        }
        return rawUrl;
    }
}
