package com.tencent.common.report;

import com.tencent.common.mta.MtaHelper;

import java.util.Properties;

/**
 * Reports user events to the statistics service ({@link MtaHelper}): single events and timed ones.
 */
public class Reporter {

    public static void report(String eventId) {
        MtaHelper.traceEvent(eventId);
    }

    public static void trackBegin(String eventId, Properties properties) {
        MtaHelper.traceEventStart(eventId, properties);
    }

    public static void trackEnd(String eventId, Properties properties) {
        MtaHelper.traceEventEnd(eventId, properties);
    }

    public static void reportEvent(String eventId, Properties properties) {
        MtaHelper.traceEvent(eventId, properties);
    }
}
