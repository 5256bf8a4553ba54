/*
 * Static shortcuts that send a named event, with or without properties, to MtaHelper's event
 * tracing; reportProperties and report make exactly the same call.
 */
package com.tencent.common.stat;

import com.tencent.common.mta.MtaHelper;

import java.util.Properties;

/**
 * Reports user events to the statistics service ({@link MtaHelper}).
 */
public class StatUtil {

    public static void reportEvent(String eventId) {
        MtaHelper.traceEvent(eventId);
    }

    public static void reportProperties(String eventId, Properties properties) {
        MtaHelper.traceEvent(eventId, properties);
    }

    public static void report(String eventId, Properties properties) {
        MtaHelper.traceEvent(eventId, properties);
    }
}
