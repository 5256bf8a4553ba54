package com.tencent.common.util;

import okio.ByteString;

/**
 * Converts between protocol ByteString fields and strings, null-safe.
 */
public class ByteStringUtils {

    /** The UTF-8 text of the bytes, or "" for null. */
    public static String utf8OrEmpty(ByteString bytes) {
        return utf8OrDefault(bytes, "");
    }

    public static String utf8OrDefault(ByteString bytes, String defaultValue) {
        return bytes == null ? defaultValue : bytes.utf8();
    }

    /** The UTF-8 text of the bytes, or null for null. */
    public static String toUtf8(ByteString bytes) {
        return bytes == null ? null : bytes.utf8();
    }

    /** The UTF-8 bytes of the text; an empty ByteString for null. */
    public static ByteString encodeUtf8(String text) {
        return text == null ? ByteString.EMPTY : ByteString.encodeUtf8(text);
    }

    public static ByteString utf8(String text) {
        return encodeUtf8(text);
    }
}
