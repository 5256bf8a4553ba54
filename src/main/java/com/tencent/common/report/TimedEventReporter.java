package com.tencent.common.report;

import com.tencent.common.mta.MtaHelper;

import java.util.Properties;

/**
 * Reports timed user events (start and end) to the statistics service ({@link MtaHelper}).
 */
public class TimedEventReporter {

    public static void startEvent(String eventId, Properties properties) {
        MtaHelper.traceEventStart(eventId, properties);
    }

    public static void endEvent(String eventId, Properties properties) {
        MtaHelper.traceEventEnd(eventId, properties);
    }
}
