/*
 * Static click-report hook whose reportClick body does nothing.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

public class InfoItemClickNumReportHelper {
    public static void reportClick(String id, int position) {
    }
}
