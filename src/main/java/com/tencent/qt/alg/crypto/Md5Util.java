package com.tencent.qt.alg.crypto;

import com.tencent.qt.alg.crypt.MD5;

/**
 * MD5 of a string as lower-case hex.
 */
public class Md5Util {

    public static String md5(String text) {
        return MD5.md5Hex(text);
    }
}
