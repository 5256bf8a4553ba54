package com.tencent.component.utils;

import java.nio.charset.Charset;

/**
 * String helpers.
 */
public class StringUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The UTF-8 bytes of the text; empty for null. */
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(UTF8);
    }

    public static boolean startsWith(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix);
    }
}
