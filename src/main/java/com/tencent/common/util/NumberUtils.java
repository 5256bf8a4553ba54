/*
 * Many methods are aliases that reduce to a few cores. The get*Value readers turn a null Number
 * into zero. parseIntOr and parseLong(String, long) turn empty or unparsable text into a default.
 * The string and formatting helpers build on these cores, so a change to a core changes every
 * alias that calls it.
 */
package com.tencent.common.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * Null-safe number helpers: a null box counts as 0 (or the given default), and a string that
 * does not parse gives 0 (or the given default).
 */
public class NumberUtils {

    public static int getIntValue(Number value) {
        // intValue narrows rather than checks, so a Long of 5000000000 gives 705032704 and a
        // Double of 2.9 gives 2.
        return value == null ? 0 : value.intValue();
    }

    public static int getIntValueOr(Number value, int defaultValue) {
        return value == null ? defaultValue : value.intValue();
    }

    public static long getLongValue(Number value) {
        return value == null ? 0L : value.longValue();
    }

    public static float getFloatValue(Number value) {
        return value == null ? 0f : value.floatValue();
    }

    public static int toInt(Number value) {
        return getIntValue(value);
    }

    public static long toLong(Number value) {
        return getLongValue(value);
    }

    public static long toLong(String value) {
        return parseLongSafe(value);
    }

    public static float toFloat(Number value) {
        return getFloatValue(value);
    }

    public static int asInt(Number value) {
        return getIntValue(value);
    }

    public static float asFloat(Number value) {
        return getFloatValue(value);
    }

    public static int safeValue(Number value) {
        return getIntValue(value);
    }

    /** The decimal text of the value; "0" for null. */
    public static String integerToString(Number value) {
        return String.valueOf(getIntValue(value));
    }

    public static String longToString(Number value) {
        return String.valueOf(getLongValue(value));
    }

    public static String asString(Number value) {
        // Unlike integerToString, this keeps the Number's own text, so a Double 2.5 gives "2.5"
        // where integerToString gives "2".
        return value == null ? "0" : String.valueOf(value);
    }

    public static String toString(Number value) {
        return asString(value);
    }

    /** The value with thousands separators, e.g. 1234567 gives "1,234,567"; "0" for null. */
    public static String formatNumber(Number value) {
        // The value goes through longValue first, so a Double 1234.9 prints as "1,234". The
        // grouping symbol comes from the default locale's format symbols.
        return new DecimalFormat("#,##0").format(getLongValue(value));
    }

    public static int parseIntSafe(String value) {
        return parseIntOr(value, 0);
    }

    public static int parseInt(String value) {
        return parseIntOr(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        return parseIntOr(value, defaultValue);
    }

    public static int parseIntOr(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse as 42. Text out of int range such as "3000000000", or a
            // decimal such as "1.5", throws NumberFormatException and yields the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLongSafe(String value) {
        return parseLong(value, 0L);
    }

    public static long parseLong(String value) {
        return parseLong(value, 0L);
    }

    public static long parseLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // The same rules hold as in parseIntOr, with the wider long range, so "3000000000"
            // parses here.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
