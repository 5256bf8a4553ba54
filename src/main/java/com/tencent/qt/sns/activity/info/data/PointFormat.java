package com.tencent.qt.sns.activity.info.data;

/**
 * Shows a point balance the way the news pages show counts: above 9999 in 万, above 99999999
 * in 亿.
 */
public class PointFormat {

    public static String format(int points) {
        return NewsUtils.formatCount(points);
    }
}
