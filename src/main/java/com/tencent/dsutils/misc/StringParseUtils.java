/*
 * Each number parser trims the text and then relies on the JDK parser, turning a
 * NumberFormatException into the default. A null text returns the default before any parsing is
 * tried.
 */
package com.tencent.dsutils.misc;

/**
 * Parses numbers and booleans from text, giving the default when the text is null or does not
 * parse.
 */
public class StringParseUtils {

    public static int parseInt(String text, int defaultValue) {
        try {
            // Trimming matters here. " 42 " gives 42, while "4.2" or "3000000000" (beyond int
            // range) gives the default.
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String text, long defaultValue) {
        try {
            return text == null ? defaultValue : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        try {
            // Float.parseFloat also accepts forms such as "NaN", "Infinity" and "1e3", so these
            // parse instead of falling back to the default.
            return text == null ? defaultValue : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            return text == null ? defaultValue : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "true"/"false" in any case, or a number (0 is false); else the default. */
    public static boolean parseBoolean(String text, boolean defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String value = text.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        try {
            // Any number counts. "0" and "0.0" give false, "2" and "-1" give true, and "NaN" gives
            // true because NaN != 0.
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
