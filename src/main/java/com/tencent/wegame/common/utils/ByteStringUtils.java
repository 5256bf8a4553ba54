package com.tencent.wegame.common.utils;

import okio.ByteString;

/**
 * ByteString helpers of the common module.
 */
public class ByteStringUtils {

    /** The UTF-8 text of the bytes, or "" for null. */
    public static String safeDecodeUtf8(ByteString bytes) {
        return bytes == null ? "" : bytes.utf8();
    }
}
