/*
 * Null-tolerant string helpers: emptiness tests that treat null as empty, and byte decoding that
 * falls back to a default given by the caller.
 */
package com.tencent.qt.base.share.utils;

public final class StringUtil {

    public static boolean isNotEmpty(String s) {
        return (s != null && s.length() > 0);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String decode(byte[] bytes, String decodeWay, String defVal) {
        String ret;
        // Any failure, such as an unknown charset name or null bytes, yields defVal instead of
        // throwing.
        try {
            ret = new String(bytes, decodeWay);
        } catch (Exception e) {
            ret = defVal;
        }
        return ret;
    }

    public static String decodeUtf8(byte[] bytes, String defVal) {
        return decode(bytes, "utf8", defVal);
    }

    public static String defaultIfNull(String s, String defaultValue) {
        return (s == null) ? defaultValue : s;
    }

    public static String nullToEmpty(String str) {
        // Maps null to "" and returns every other string unchanged.
        return defaultIfNull(str, "");
    }

}
