/*
 * Named stopwatch for logging elapsed milliseconds: begin records the current time under a name in
 * a shared static map, and end logs the end time and the difference, then removes the entry. With
 * enabled false, as set here, both calls do nothing.
 */
package com.tencent.qt.sns.ui.common.util;

import com.tencent.common.log.TLog;

import java.util.HashMap;
import java.util.Map;

public class TimeAnalysisTool {
    private static Map<String, Long> timings;

    private static boolean enabled = false; // false: 将整个时间分析工具屏蔽掉
    private static final String tag = TimeAnalysisTool.class.getSimpleName();

    /**
     * Creates the map lazily, once; it is synchronized so concurrent first calls share one map.
     */
    synchronized private static void initTimings() {
        if(timings == null) {
            timings = new HashMap<String, Long>();
        }
    }

    public static void begin(String timingName) {
        if(enabled) {
            initTimings();
            long currentMillis = System.currentTimeMillis();
            timings.put(timingName, currentMillis);
            TLog.e(tag, timingName + "  begins at --------" + currentMillis);
        }
    }

    public static void end(String timingName) {
        if(enabled) {
            initTimings();
            long currentMillis = System.currentTimeMillis();
            Long millis = timings.get(timingName);
            TLog.e(tag, timingName + "  ends at --------" + currentMillis);
            TLog.e(tag, timingName + "  cost at --------" + (currentMillis - millis.longValue()));
            timings.remove(timingName);
        }
    }
}
