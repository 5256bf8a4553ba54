/*
 * Formats times and durations as Chinese display text: relative labels such as minutes or hours
 * ago, fixed date strings, and day/hour/minute breakdowns of second counts. Timestamps are in
 * milliseconds except in formatTimestamp, which takes seconds. formatDateTime pins the GMT+08
 * zone, while the other date formatters use the device's default zone. fetchNetworkDate reads the
 * Date header of an HTTP response, and daysBetween and dayOfMonth read calendar fields.
 */
package com.tencent.qt.sns.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    public static String formatRelative(long timestamp, boolean hms) {
        // Each bucket divides and truncates, so a delta of 150000 ms shows as 2 minutes ago.
        // Deltas of 7 days or more, like future times, fall back to the absolute date.
        long timeDelta = (System.currentTimeMillis() - timestamp);
        String time = null;
        if (timeDelta < 0) { //未来
            time = formatDateTime(timestamp, hms);
        } else if (timeDelta < 60 * 1000) { //1分钟以内
            time = "刚刚";
        } else if (timeDelta < 3600 * 1000) { //1小时之内
            time = timeDelta / (60 * 1000) + "分钟前";
        } else if (timeDelta < 24 * 3600 * 1000) { //1天以内
            time = timeDelta / (3600 * 1000) + "小时前";
        } else if (timeDelta < 7 * 24 * 3600 * 1000) { //7天以内
            time = timeDelta / (24 * 3600 * 1000) + "天前";
        } else {
            time = formatDateTime(timestamp, hms);
        }
        return time;
    }

    public static String formatDateTime(long timestamp, boolean hms) {
        String format = "yyyy-MM-dd";
        if (hms) {
            format += " HH:mm:ss";
        }
        // The formatter is built per call, so no SimpleDateFormat instance is shared between
        // threads. Locale.ROOT keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ROOT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return dateFormat.format(new Date(timestamp));
    }


    public static String formatRelativeDate(Date dateTime) {
        if (null == dateTime) {
            return null;
        }
        Date nowDate = new Date();
        // Whole seconds, truncated toward zero. A date up to 999 ms in the future therefore counts
        // as 0 and shows as just now.
        long secondDiff = (nowDate.getTime() - dateTime.getTime()) / 1000;
        if (secondDiff < 0) {
            return new SimpleDateFormat("yyyy-MM-dd").format(dateTime);
        } else if (secondDiff < 60) {
            return "刚刚";

        } else if (secondDiff < 3600) {
            // Differences of 1796 through 1804 seconds read as half an hour. Others show whole
            // minutes, e.g. 1700 s gives 28.
            if (Math.abs(secondDiff - 1800) < 5) {
                return "半小时前";
            }

            return String.format("%d分钟前", secondDiff / 60);

        } else if (secondDiff == 3600) {
            return "1小时前";

        } else if (secondDiff <= 86400) {
            // Comparing day-of-month tells today from yesterday within this 24-hour window. On the
            // same day, 7300 s gives 2 hours ago; otherwise the clock time is shown after
            // yesterday.
            if (dateTime.getDate() == nowDate.getDate()) {
                return String.format("%d小时前", secondDiff / 3600);
            }

            return new SimpleDateFormat("昨天HH:mm").format(dateTime);

        }

        // Anything older than a day shows the full date.
        return new SimpleDateFormat("yyyy-MM-dd").format(dateTime);
    }

    /**
     * Follows the same rules as formatRelativeDate, except that dates older than a day drop the
     * year.
     */
    public static String formatRelativeDateShort(Date dateTime) {
        if (null == dateTime) {
            return null;
        }
        Date nowDate = new Date();
        long secondDiff = (nowDate.getTime() - dateTime.getTime()) / 1000;
        if (secondDiff < 0) {
            return new SimpleDateFormat("yyyy-MM-dd").format(dateTime);
        } else if (secondDiff < 60) {
            return "刚刚";

        } else if (secondDiff < 3600) {
            if (Math.abs(secondDiff - 1800) < 5) {
                return "半小时前";
            }
            return String.format("%d分钟前", secondDiff / 60);

        } else if (secondDiff == 3600) {
            return "1小时前";

        } else if (secondDiff <= 86400) {
            if (dateTime.getDate() == nowDate.getDate()) {
                return String.format("%d小时前", secondDiff / 3600);
            }

            return new SimpleDateFormat("昨天HH:mm").format(dateTime);

        }
        return new SimpleDateFormat("MM-dd").format(dateTime);
    }

    public static Date fetchNetworkDate() {
        Date result = null;
        try {
            URL url = new URL("http://www.portal.example"); //取得资源对象
            // This connects over the network and blocks the calling thread. getDate is 0 without a
            // Date header, which becomes the epoch. An IOException leaves the result null.
            URLConnection uc = url.openConnection();
            uc.connect();
            long ld = uc.getDate();
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
            result = new Date(ld);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDuration(long seconds) {
        // Example: 3725 seconds gives 01:02:05. Under an hour only minutes and seconds show, e.g.
        // 125 gives 02:05.
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds % 3600 / 60);
        int second = (int) (seconds % 60);

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    public static String formatDurationWithDays(long seconds) {
        // hour starts as the total hour count and is reduced to hours within the day only when day
        // > 0. Example: 90061 s gives 1天1小时1分1秒. The other branches print 0 for the missing units,
        // so all four fields always appear.
        int day = (int) (seconds / (24 * 3600));
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds % 3600 / 60);
        int second = (int) (seconds % 60);

        if (day > 0) {
            hour = (int) (seconds % (24 * 3600) / 3600);
            return String.format("%d天%d小时%d分%d秒", day, hour, minute, second);
        } else if (hour > 0) {
            return String.format("%d天%d小时%d分%d秒", 0, hour, minute, second);
        } else {
            return String.format("%d天%d小时%d分%d秒", 0, 0, minute, second);
        }
    }

    public static String formatRemaining(long seconds) {
        int day = (int) (seconds / (24 * 3600));
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds % 3600 / 60);

        // Example: 93900 s gives 01天02小时05分.
        if (day > 0) {
            hour = (int) (seconds % (24 * 3600) / 3600);
            return String.format("%02d天%02d小时%02d分", day, hour, minute);
        } else if (hour > 0) {
            return String.format("%02d小时%02d分", hour, minute);
        } else if (minute > 0) {
            // Under an hour the minute count is rounded up by adding one: 125 s gives 余03分.
            // Anything under a minute gives 余01分.
            return String.format("余%02d分", minute + 1);
        } else {
            return String.format("余01分");
        }
    }

    public static String formatCoarse(long seconds) {
        // Only the largest unit shows, truncated: 7300 s gives 2小时. Anything under a minute, zero
        // included, reads as 1分钟.
        int day = (int) (seconds / (24 * 3600));
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds % 3600 / 60);

        if (day > 0) {
            return String.format("%d天", day);
        } else if (hour >= 1) {
            return String.format("%d小时", hour);
        } else if (minute > 0) {
            return String.format("%d分钟", minute);
        } else {
            return "1分钟";
        }
    }

    public static String formatTimestamp(long timestamp) {
        // The seconds are scaled to milliseconds and formatted in the default time zone.
        Date date = new Date(timestamp * 1000);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

    }
    /**
     * @param hours 小时数
     * @return 返回格式：0天0小时、0天 或 0小时；hours 不大于 0 时返回空串
     */
    public static String formatHours(long hours) {
        // Example: 26 gives 1天2小时, and 48 gives 2天.
        int day = (int) (hours / 24);
        int hour = (int) (hours % 24);

        String s = "";
        if (day > 0) {
            s = hour > 0 ? String.format("%d天%d小时", day, hour): String.format("%d天", day);
        } else if(hours > 0) {
            s = String.format("%d小时", hour);
        }
        return s;
    }

    public static int daysBetween(long now, long old) {
        // The result is the difference of the two DAY_OF_YEAR values in the default zone, with no
        // year taken into account. Example: 10 March and 8 March give 2.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(now);
        int y1 = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTimeInMillis(old);
        int y2 = cal.get(Calendar.DAY_OF_YEAR);
        return y1-y2;
    }

    public static int dayOfMonth(long timeInMills) {
        // Day of the month in the default time zone, from 1 to 31.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeInMills);
        return cal.get(Calendar.DAY_OF_MONTH);
    }
}
