package com.tencent.common.stat;

import com.tencent.common.mta.MtaHelper;

import java.util.Properties;

/**
 * Reports user events to the statistics service ({@link MtaHelper}).
 */
public class StatReporter {

    public static void reportSimpleEvent(String eventId) {
        MtaHelper.traceEvent(eventId);
    }

    public static void reportEvent(String eventId, Properties properties) {
        MtaHelper.traceEvent(eventId, properties);
    }
}
