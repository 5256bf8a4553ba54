/*
 * A null string reads as the empty string, so nullToEmpty(null) and notNull(null) both return "".
 */
package com.tencent.qt.base.util;

import android.text.TextUtils;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String notNull(String text) {
        return nullToEmpty(text);
    }

    /**
     * False for null and for "".
     */
    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
