package com.tencent.qt.sns.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions of values read from the database.
 */
public class CDataTypeTool {

    /**
     * Parses text written with the same format; text the format cannot read gives null.
     */
    public static Date parseDate(SimpleDateFormat format, String text) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
