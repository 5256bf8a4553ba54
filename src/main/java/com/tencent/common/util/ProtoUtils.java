package com.tencent.common.util;

import okio.ByteString;

/**
 * Reads protocol fields.
 */
public class ProtoUtils {

    /** The UTF-8 text of a bytes field; "" for null. */
    public static String getString(ByteString bytes) {
        return bytes == null ? "" : bytes.utf8();
    }
}
