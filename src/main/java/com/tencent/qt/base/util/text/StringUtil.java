/*
 * Delegates to TextUtils.isEmpty, so null and zero-length text both count as empty.
 */
package com.tencent.qt.base.util.text;

import android.text.TextUtils;

/**
 * Null-safe string tests.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
