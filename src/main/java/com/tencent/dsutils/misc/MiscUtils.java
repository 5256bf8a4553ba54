package com.tencent.dsutils.misc;

/**
 * Small numeric helpers.
 */
public class MiscUtils {

    /** The value kept within [min, max]. */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}
