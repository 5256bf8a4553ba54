/*
 * Formats epoch milliseconds and parses date strings with a pattern given on each call, building a
 * new SimpleDateFormat every time.
 */
package com.tencent.qt.base.share.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    public static String format(long time, String format) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(format);
        return inputFormat.format(new Date(time));
    }

    public static Date parse(String original, String inputFormatStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputFormatStr);
        Date date = null;
        // If the text does not match the pattern, the error is only printed and null is returned.
        try {
            date = inputFormat.parse(original);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
