/*
 * Both tests delegate to TextUtils.isEmpty, so null and zero-length text count as empty, and
 * isNotEmpty is its exact negation.
 */
package com.tencent.qt.base.util.text;

import android.text.TextUtils;

/**
 * Null-safe text tests.
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }
}
