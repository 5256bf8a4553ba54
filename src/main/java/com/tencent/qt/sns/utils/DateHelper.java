/*
 * Computes a fractional year gap between two dates by reading their millisecond difference as a
 * UTC date counted from the 1970 epoch.
 */
package com.tencent.qt.sns.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class DateHelper {

    /**
     * 距离今天到某一日期的年差
     * @param date
     * @return
     */
    public static float yearsBetweenNow(Date date) {
       return yearsBetween(Calendar.getInstance().getTime(), date);
    }

    /**
     * 某两个日期间的年差,格式为n年又m个月
     * @param date 起始日期
     * @param date2 结束日期
     * @return
     */
    public static float yearsBetween(Date date, Date date2) {
        float elapsedYears = 0;
        if (date2 == null) {
            return elapsedYears;
        } else if (date == null) {
            // A null start means now, so the gap is measured from the current time back to date2.
            elapsedYears = yearsBetweenNow(date2);
        } else {
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.setTimeInMillis(date.getTime() - date2.getTime());
            // Days are dropped, so the result moves in twelfths. A gap of 2 years 6 months lands
            // in July 1972 and gives 2 + 6/12 = 2.5. A gap of minus one month lands in December
            // 1969 and gives -1 + 11/12.
            elapsedYears = (calendar.get(Calendar.YEAR) - 1970) + (calendar.get(Calendar.MONTH) / 12.0f);
        }
        return elapsedYears;
    }



}
