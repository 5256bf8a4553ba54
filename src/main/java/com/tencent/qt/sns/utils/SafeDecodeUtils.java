/*
 * Parses decimal longs without throwing. Null, empty, malformed or out-of-range text gives the
 * default, which parseLong sets to 0.
 */
package com.tencent.qt.sns.utils;

import android.text.TextUtils;

public class SafeDecodeUtils {

    public static long parseLongOrDefault(String value, long defaultValue) {
        long result = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Long.valueOf(value);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static long parseLong(String value) {
        return parseLongOrDefault(value, 0L);
    }
}
