package com.tencent.common.report;

import com.tencent.common.mta.MtaHelper;

import java.util.Properties;

/**
 * Reports user events to the statistics service ({@link MtaHelper}): single events and timed ones.
 */
public class EventReporter {

    public static void report(String eventId, Properties properties) {
        MtaHelper.traceEvent(eventId, properties);
    }

    public static void beginTimed(String eventId, Properties properties) {
        MtaHelper.traceEventStart(eventId, properties);
    }

    public static void endTimed(String eventId, Properties properties) {
        MtaHelper.traceEventEnd(eventId, properties);
    }
}
