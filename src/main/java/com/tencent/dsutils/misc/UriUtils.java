package com.tencent.dsutils.misc;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits and joins URI query strings.
 */
public class UriUtils {

    /**
     * The name/value pairs of an encoded query ("a=1&b=x%20y"), decoded, in order. A name
     * without "=" gets "". A null or empty query gives an empty map.
     */
    public static Map<String, String> parseQuery(String encodedQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (TextUtils.isEmpty(encodedQuery)) {
            return result;
        }
        for (String pair : encodedQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(Uri.decode(name), Uri.decode(value));
        }
        return result;
    }

    /** The encoded query of the pairs, in the map's order. */
    public static String buildQuery(Map<String, String> query) {
        StringBuilder builder = new StringBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(Uri.encode(entry.getKey())).append('=')
                        .append(Uri.encode(entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        return builder.toString();
    }
}
