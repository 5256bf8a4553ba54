/*
 * Hashes a string's bytes, encoded in the platform default charset, to a 64-bit value through
 * CityHash over the whole array.
 */
package com.tencent.qt.sns.utils;

import at.orz.hash.CityHash;

import java.nio.charset.Charset;

public class SimpleLongHash {
    public static long hash(String value) {
        return CityHash.a(value.getBytes(Charset.defaultCharset()), 0, value.getBytes(Charset.defaultCharset()).length);
    }
}
