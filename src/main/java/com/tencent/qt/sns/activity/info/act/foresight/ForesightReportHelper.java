/*
 * Sends foresight analytics events. Each event is logged under a fixed tag and then passed with
 * its properties to MtaHelper.traceEvent.
 */
package com.tencent.qt.sns.activity.info.act.foresight;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;

import java.util.Properties;

public class ForesightReportHelper {

    private static final String TAG = String.format("%s|ForesightReportHelper", "act|foresight");

    private static void reportEvent(String event, Properties properties) {
        TLog.log(TAG, String.format("[MTA] %s = %s", event, properties));
        MtaHelper.traceEvent(event, properties);
    }

    /**
     * Reports a click with empty properties. Exceptions are logged and swallowed, so a reporting
     * failure does not stop ForesightItem from opening the dialog.
     */
    public static void reportClick() {
        try {
            Properties properties = new Properties();
            ForesightReportHelper.reportEvent("活动先知点击", properties);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }
}
