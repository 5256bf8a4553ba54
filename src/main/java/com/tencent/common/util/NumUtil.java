package com.tencent.common.util;

import android.text.TextUtils;

/**
 * Parses numbers and booleans from strings, falling back to a default (0 or false) when the
 * text is empty or does not parse.
 */
public class NumUtil {

    public static int toInt(String value) {
        return toIntOrDefault(value, 0);
    }

    public static int toIntOrDefault(String value, int defaultValue) {
        return NumberUtils.parseIntOr(value, defaultValue);
    }

    public static long toLong(String value) {
        return NumberUtils.parseLong(value, 0L);
    }

    /** True for "true" (any case) and for a number other than 0. */
    public static boolean toBoolean(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String text = value.trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        return NumberUtils.parseLong(text, 0L) != 0;
    }
}
