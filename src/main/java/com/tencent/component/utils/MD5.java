package com.tencent.component.utils;

/**
 * MD5 of a string (UTF-8) as lower-case hex.
 */
public class MD5 {

    public static String StrMD5(String text) {
        return com.tencent.qt.alg.crypt.MD5.md5Hex(text);
    }
}
