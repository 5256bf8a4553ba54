/*
 * Sends one analytics event per info-list click through MtaHelper.traceEvent, with zone, channels,
 * title, type, URL and type name as properties. Null strings become empty strings, because
 * Properties, being a Hashtable, throws on null values.
 */
package com.tencent.qt.sns.activity.info.ex.framework.util;

import com.tencent.common.mta.MtaHelper;

import java.util.List;
import java.util.Properties;

/**
 * 情报站Mta打点工具类
 */

public class InfoReportHelper {

    private static String firstNonNull(String first, String second) {
        return first != null ? first : second;
    }

    private static String orEmpty(String value) {
        return firstNonNull(value, "");
    }

    /**
     * Channels are numbered from 1, so ["a", "b"] becomes channel1=a and channel2=b. A null list
     * adds no channel keys. Any exception is printed and the event is not sent.
     */
    public static void reportInfoClick(int zoneId, List<String> channel, String title, String type, String url, String typeName) {
        try {
            Properties properties = new Properties();
            // Formatting the int with %s gives its plain decimal text, for example 12 becomes
            // "12".
            properties.setProperty("zoneId", String.format("%s", zoneId));
            if (channel != null)
                for (int i = 0; i < channel.size(); i++) {
                    properties.setProperty(String.format("channel%s", i + 1), orEmpty(channel.get(i)));
                }
            properties.setProperty("typeName", orEmpty(typeName));
            properties.setProperty("title", orEmpty(title));
            properties.setProperty("type", orEmpty(type));
            properties.setProperty("url", orEmpty(url));
            MtaHelper.traceEvent("情报站列表项点击", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PropNameConstants {
    }
}
