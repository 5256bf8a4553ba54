/*
 * Converts between epoch milliseconds, date strings and display text in the device's default time
 * zone, mostly producing Chinese relative or short date labels. The string entry points parse with
 * DEFAULT_DATE_FORMAT through parseTime and then hand the milliseconds to the long-based
 * formatters. "Same day" is decided in three ways: Julian day numbers from time2JulianDay
 * (simpleDay, simpleTimeWithToday), or year plus day-of-year on a Calendar (isToday, isSameDay).
 * Every method builds its own Calendar or SimpleDateFormat per call, so no state is shared between
 * calls.
 */
package com.tencent.wegame.common.utils;

import android.text.TextUtils;
import android.text.format.Time;

import com.tencent.common.log.TLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * Millisecond durations; the day constant assumes a fixed 24-hour day.
     */
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MIMUTE = 60000;
    public static final long ONE_HOUR = 3600000;
    public static final long ONE_DAY = 86400000;

    /**
     * Pattern used by parseTime(String), format(String, String) and format(long) for both parsing
     * and output.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 获取一天的起始毫秒数
     */
    public static long startTimeOfDay(Date date) {
        // Uses the default time zone, so midnight is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取一天的结束毫秒数 = 明天的起始毫秒数 - 1
     */
     public static long endTimeOfDay(Date date) {
         // For example, a start of 0 gives 86,399,999, the last millisecond before the next day
         // begins.
         return TimeUtil.startTimeOfDay(date) + ONE_DAY - 1;
     }

    /**
     * 将一个绝对时间毫秒数转换到相对的JulianDay值上，可通过公历的方式计算出距离两天的相对天数
     *
     * @param timeInMillis 相对于主机时间的毫秒值
     * @return 按当前时区偏移计算出的 Julian Day 值
     */
    public static int time2JulianDay(long timeInMillis) {
        Time time = new Time();
        // The offset comes from the current moment, not from timeInMillis, so the same offset
        // applies to whatever time is converted.
        time.setToNow();
        return Time.getJulianDay(timeInMillis, time.gmtoff);
    }

    /** 将时间转换为友好的可读时间 */
    public static String simpleTime(String strTime) {
        // The literal text "null" is treated like an empty string.
        if (TextUtils.isEmpty(strTime) || "null".equals(strTime)) {
            return "";
        }
        try {
            long time = parseTime(strTime);
            // If parsing throws, the exception is logged and the original string is returned
            // unchanged.
            strTime = simpleTime(time);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return strTime;
    }

    public static String simpleTime(Date date) {
        return simpleTime(date.getTime());
    }

    public static String simpleTimeWithToday(Date date){
        long time = date.getTime();
        // Both days are computed with the same current offset, so equal values mean the same local
        // calendar day.
        final long julianDay = time2JulianDay(time);
        final long julianDayNow = time2JulianDay(System.currentTimeMillis());
        if (julianDay == julianDayNow){
            return String.format("今天 %s",hour_minute(time));
        }
        return simpleTime(date);
    }
    /** 将时间转换为友好的可读时间 */
    public static String simpleTimeS(long timeInSencond) {
        // The seconds are widened to long before multiplying, so large second counts do not
        // overflow int.
        return simpleTime(timeInSencond*1000);
    }

    /** 将时间转换为友好的可读时间 */
    public static String simpleTime(long timeInMillis) {
        float time = 0;

        // Positive offset means the time is in the past; negative means it lies in the future.
        float offset = System.currentTimeMillis() - timeInMillis;
        // Future times get no relative wording: a later year gives yyyy-MM-dd, otherwise "M月d日
        // HH:mm".
        if (offset < 0) {
            Calendar tempc = new GregorianCalendar();
            tempc.setTimeInMillis(timeInMillis);
            Calendar nowtc = Calendar.getInstance();
            if (tempc.get(Calendar.YEAR) > nowtc.get(Calendar.YEAR)) {
                return String.format("%d-%02d-%02d", tempc.get(Calendar.YEAR), tempc.get(Calendar.MONTH) + 1, tempc
                        .get(Calendar.DAY_OF_MONTH));
            }

            return String.format("%d月%d日 %02d:%02d", tempc.get(Calendar.MONTH) + 1, tempc.get(Calendar.DAY_OF_MONTH),
                    tempc.get(Calendar.HOUR_OF_DAY), tempc.get(Calendar.MINUTE));

        }
        if (offset < ONE_HOUR) {
            // For example, an offset of 150,000 ms gives 2.5, truncated to "2分钟前"; anything under
            // 60,000 ms yields "刚刚".
            time = offset / ONE_MIMUTE;
            int minute = (int) time;
            if (minute <= 0) {
                return "刚刚";
            }
            return minute + "分钟前";
        }
        if (offset < ONE_DAY) {
            // For example, 5,400,000 ms gives 1.5, truncated to "1小时前".
            time = offset / ONE_HOUR;
            return (int) time + "小时前";
        }
        // Offsets from one to under two days read "1天前", from two to under three days "2天前".
        if (offset < ONE_DAY * 2) {
            return "1天前";
        }
        if (offset < (ONE_DAY * 3)) {
            return "2天前";
        }
        Calendar tempc = new GregorianCalendar();
        tempc.setTimeInMillis(timeInMillis);
        Calendar nowtc = Calendar.getInstance();
        // Three days or more back: a past year shows the full date, while the current year shows
        // month, day and time.
        if (tempc.get(Calendar.YEAR) < nowtc.get(Calendar.YEAR)) {
            return String.format("%d-%02d-%02d", tempc.get(Calendar.YEAR), tempc.get(Calendar.MONTH) + 1, tempc
                    .get(Calendar.DAY_OF_MONTH));
        }

        return String.format("%d月%d日 %02d:%02d", tempc.get(Calendar.MONTH) + 1, tempc.get(Calendar.DAY_OF_MONTH),
                tempc.get(Calendar.HOUR_OF_DAY), tempc.get(Calendar.MINUTE));
    }


    /** 返回 M-d 格式的月日 */
    public static String simpleMonthDay(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);

        // No zero padding, so March 5 gives "3-5".
        return (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String simpleDay(long timeInMillis){
        final long currentTime = System.currentTimeMillis();

        Calendar tempc = new GregorianCalendar();
        tempc.setTimeInMillis(timeInMillis);

        Calendar nowC = Calendar.getInstance();
        // The year check comes first, so a time from another year never reads "今天" and always
        // shows the full date.
        if (tempc.get(Calendar.YEAR) != nowC.get(Calendar.YEAR)){
            return String.format(Locale.CHINA, "%d-%02d-%02d", tempc.get(Calendar.YEAR), tempc.get(Calendar.MONTH) + 1, tempc
                    .get(Calendar.DAY_OF_MONTH));
        }

        if (time2JulianDay(timeInMillis)==time2JulianDay(currentTime)){
            return "今天";
        }

        // Same year but another day: zero-padded month and day, such as "03-05".
        return String.format(Locale.CHINA, "%02d-%02d", tempc.get(Calendar.MONTH) + 1, tempc.get(Calendar.DAY_OF_MONTH));
    }

    public static String hour_minute(long timeInMillis) {
        Calendar tempc = new GregorianCalendar();
        tempc.setTimeInMillis(timeInMillis);

        return String.format("%02d:%02d", tempc.get(Calendar.HOUR_OF_DAY), tempc.get(Calendar.MINUTE));
    }

    public static String month_day(long timeInMillis) {
        Calendar tempc = new GregorianCalendar();
        tempc.setTimeInMillis(timeInMillis);

        return String.format("%d月%d日", tempc.get(Calendar.MONTH) + 1, tempc.get(Calendar.DAY_OF_MONTH));
    }

    /** 将秒数返回为 HH:mm:ss 或 mm:ss 格式时间 */
    public static String getTimeStr(int time) {
        // For example, 3725 seconds gives hour 1, minute 2, second 5, so "01:02:05"; 125 seconds
        // gives "02:05" because the hour part is dropped when it is zero.
        long hour = time / 3600;
        long minute = (time - hour * 3600) / 60;
        long second = time - hour * 3600 - minute * 60;
        String hourStr = hour < 10 ? ("0" + hour) : (hour + "");
        String minuteStr = minute < 10 ? ("0" + minute) : (minute + "");
        String secondStr = second < 10 ? ("0" + second) : (second + "");
        if (hour > 0) {
            return hourStr + ":" + minuteStr + ":" + secondStr;
        }
        return minuteStr + ":" + secondStr;
    }

    /** 返回HH:mm格式时间，解析失败时返回原字符串 */
    public static String hour_minute(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return "";
        }

        try {
            // A ParseException is logged and the original text is returned.
            long time = parseTime(timeStr);
            Calendar tempc = new GregorianCalendar();
            tempc.setTimeInMillis(time);

            return String.format("%02d:%02d", tempc.get(Calendar.HOUR_OF_DAY), tempc.get(Calendar.MINUTE));
        } catch (ParseException e) {
            TLog.printStackTrace(e);
        }
        return timeStr;
    }

    public static String simpleMinute(int secondInt) {
        long millionSeconds = secondInt * 1000;
        // Partial minutes round up: 61 seconds is 61,000 ms, giving 1 plus 1 for the remainder, so
        // "2分钟"; 60 seconds gives "1分钟" and 0 gives "0分钟".
        final long minitues = millionSeconds / ONE_MIMUTE + ((millionSeconds % ONE_MIMUTE == 0) ? 0 : 1);
        return String.format("%d分钟", minitues);
    }

    public static long parseTime(String strTime) throws ParseException {
        // An empty string gives 0 instead of throwing; a string that does not match
        // DEFAULT_DATE_FORMAT throws ParseException.
        if (TextUtils.isEmpty(strTime)) {
            return 0;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(TimeUtil.DEFAULT_DATE_FORMAT, Locale.getDefault());
        Date date = formatter.parse(strTime);
        return date.getTime();
    }

    /** 判断是不是今天 */
    public static boolean isToday(long timeInMillis) {
        Calendar tempC = new GregorianCalendar();
        // Compares year and day-of-year of the given time against the current time in the default
        // time zone.
        tempC.setTime(new Date(timeInMillis));
        int year = tempC.get(Calendar.YEAR);
        int dayofYear = tempC.get(Calendar.DAY_OF_YEAR);

        tempC.setTime(new Date());
        return tempC.get(Calendar.YEAR) == year && tempC.get(Calendar.DAY_OF_YEAR) == dayofYear;
    }

    /**
     * 根据传入的时间返回以format格式字符串
     */
    public static String format(String strTime, String toFormatTime) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(TimeUtil.DEFAULT_DATE_FORMAT, Locale.getDefault());
        // Throws ParseException if strTime does not match DEFAULT_DATE_FORMAT; the result is then
        // reformatted with the caller's pattern.
        Date date = formatter.parse(strTime);
        SimpleDateFormat formatter2 = new SimpleDateFormat(toFormatTime, Locale.getDefault());
        return formatter2.format(date);
    }

    /**
     * 按format格式解析传入的时间串，返回毫秒数
     */
    public static long format2(String strTime, String format) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = formatter.parse(strTime);
        return date.getTime();
    }


    /**
     * 根据传入的时间返回以默认格式格式化的字符串
     */
    public static String format(long timeInMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat(TimeUtil.DEFAULT_DATE_FORMAT, Locale.getDefault());
        return formatter.format(new Date(timeInMillis));
    }

    /**
     * 将时间串按指定格式解析成毫秒数
     * 
     * @param sourceTime 需要解析的时间串
     * @param parsePattern 格式化类型
     * @return 毫秒数，解析失败时为0
     */
    public static long parseTime(String sourceTime, String parsePattern) {
        SimpleDateFormat format = new SimpleDateFormat(parsePattern, Locale.getDefault());
        long time = 0;
        // Any exception, including a bad pattern or unparseable text, is caught and 0 is returned,
        // so 0 cannot be told apart from the epoch.
        try {
            Date date = format.parse(sourceTime);
            time = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 获取当前的系统时间，并设置时间类型
     */
    public static String getNowDate(String typeDate) {
        // This constructor uses the default locale, as the other methods do explicitly.
        SimpleDateFormat sdf = new SimpleDateFormat(typeDate);
        Date curDate = new Date (System.currentTimeMillis());
        return sdf.format(curDate);

    }

    /**
     * 将时间转化指定的时间串
     * 
     * @param time 需要转化的时间
     * @param parsePattern 时间格式化类型
     * @return 以特定格式化的时间串
     */
    public static String format(long time, String parsePattern) {
        SimpleDateFormat format = new SimpleDateFormat(parsePattern, Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * 判断传入的两个时间是否为同一天
     * 
     * @param oneTimeMs 时间一
     * @param twoTimeMs 时间二
     * @return 是否为同一天
     */
    public static boolean isSameDay(long oneTimeMs, long twoTimeMs) {
        Calendar tempC = new GregorianCalendar();
        // One Calendar is reused: the second time's fields are captured before it is reset to the
        // first time.
        tempC.setTime(new Date(twoTimeMs));
        int year = tempC.get(Calendar.YEAR);
        int dayofYear = tempC.get(Calendar.DAY_OF_YEAR);

        tempC.setTimeInMillis(oneTimeMs);

        return tempC.get(Calendar.YEAR) == year && tempC.get(Calendar.DAY_OF_YEAR) == dayofYear;
    }

    /**
     * 将传入的时间转化成友好的可读时间，只保留空格前的部分
     */
    public static String formatInfoTimestamp(long timeInMillis) {
        String str = simpleTime(timeInMillis);
        // Keeps only the text before the first space, so "3月5日 14:20" becomes "3月5日", while
        // relative results such as "2小时前" pass through whole.
        int k = str.indexOf(" ");
        if (k >= 0)
            return str.substring(0, k);
        else
            return str;
    }

    /**
     * @param ms 毫秒
     */
    public static String formatTimeLeast(long ms) {
        // A full day or more gives "还有N天"; otherwise the remaining time is shown as HH:mm:ss, for
        // example 3,725,000 ms gives "01:02:05".
        int day = (int) (ms / ONE_DAY);
        if (day > 0) {
            return "还有" + day + "天";
        } else {
            int hour = (int) (ms / ONE_HOUR);
            int minute = (int) ((ms % ONE_HOUR) / ONE_MIMUTE);
            int second = (int) (((ms % ONE_HOUR) % ONE_MIMUTE)/1000);
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }
}
