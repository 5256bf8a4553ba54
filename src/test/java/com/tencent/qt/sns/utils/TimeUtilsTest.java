/*
 * Checks TimeUtils' relative date text against dates built from the current clock. Small gaps give
 * minute or half-hour texts, and gaps within a day give hours ago or 昨天 plus the clock time. Gaps
 * of days and future dates give a plain yyyy-MM-dd date, and a null date gives null.
 * formatDuration gives mm:ss, with an hours field only for one hour or more.
 */
package com.tencent.qt.sns.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The time texts of the news and video lists (relative dates) and of the battle screens (durations). */
public class TimeUtilsTest {

    /**
     * Returns a date the given number of seconds before now, so the expected texts hold whatever
     * day the test runs on.
     */
    private static Date ago(long seconds) {
        return new Date(System.currentTimeMillis() - seconds * 1000);
    }

    @Test
    public void relativeDateNamesRecentTimesAndDatesTheRest() {
        assertNull(TimeUtils.formatRelativeDate(null));
        assertEquals("刚刚", TimeUtils.formatRelativeDate(ago(10)));
        // 320 seconds is five whole minutes and 20 seconds; the leftover seconds are dropped.
        assertEquals("5分钟前", TimeUtils.formatRelativeDate(ago(5 * 60 + 20)));
        // 1802 seconds is just past 30 minutes, which names the half hour rather than a minute
        // count.
        assertEquals("半小时前", TimeUtils.formatRelativeDate(ago(1802)));
        Date old = ago(3 * 24 * 3600);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(old), TimeUtils.formatRelativeDate(old));
        // A date an hour ahead gets no relative text, only its plain date.
        Date future = new Date(System.currentTimeMillis() + 3600_000L);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(future), TimeUtils.formatRelativeDate(future));
    }

    @Test
    public void timesWithinADayShowHoursTodayAndTheClockTimeYesterday() {
        Date threeHoursAgo = ago(3 * 3600 + 30);
        // Three hours back may cross midnight; comparing day of month picks between the hours text
        // and the 昨天 clock time.
        String expected = threeHoursAgo.getDate() == new Date().getDate() ? "3小时前"
                : new SimpleDateFormat("昨天HH:mm").format(threeHoursAgo);
        assertEquals(expected, TimeUtils.formatRelativeDate(threeHoursAgo));
    }

    @Test
    public void durationShowsHoursOnlyWhenThereAreAny() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds; 125 seconds has no hours, so only
        // minutes and seconds are shown.
        assertEquals("01:02:05", TimeUtils.formatDuration(3725));
        assertEquals("02:05", TimeUtils.formatDuration(125));
    }
}
