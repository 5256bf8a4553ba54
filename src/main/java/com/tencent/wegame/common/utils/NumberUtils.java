package com.tencent.wegame.common.utils;

/**
 * Number helpers of the common module.
 */
public class NumberUtils {

    public static String toString(int value) {
        return String.valueOf(value);
    }
}
