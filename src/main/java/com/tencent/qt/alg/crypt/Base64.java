/*
 * Passes each call straight to android.util.Base64 with the same flags, so results match that
 * class exactly.
 */
package com.tencent.qt.alg.crypt;

/**
 * Base64 coding (android.util.Base64); the forms without flags use {@link #DEFAULT}.
 */
public class Base64 {

    /**
     * These are android.util.Base64's own flag values, so they can be OR-ed; for example, NO_WRAP
     * | URL_SAFE gives a single line that uses '-' and '_' instead of '+' and '/'.
     */
    public static final int DEFAULT = android.util.Base64.DEFAULT;
    public static final int NO_PADDING = android.util.Base64.NO_PADDING;
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;
    public static final int URL_SAFE = android.util.Base64.URL_SAFE;

    /**
     * Android's decoder throws IllegalArgumentException on bad padding or characters; nothing here
     * catches it.
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, DEFAULT);
    }

    public static byte[] decode(String text, int flags) {
        return android.util.Base64.decode(text, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }

    public static String encodeToString(byte[] input) {
        return android.util.Base64.encodeToString(input, DEFAULT);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
