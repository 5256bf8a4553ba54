/*
 * Receives offline push messages and forwards only those whose title is "24" to
 * BattleNotification, recording a receipt event.
 */
package com.tencent.qt.sns.mobile;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qtcf.xgpush.CFOfflineMessageReceiver;

public class BattleMessageReceiver extends CFOfflineMessageReceiver {
    @Override
    protected void onCustomMessage(String title, String content) {
        // Every exception is logged here, so a bad push cannot escape the receiver.
        try {
            TLog.info("CFXgPush", "BattleMessageReceiver onReceivedMessage type:" + title + ";data:" + content);

            if ("24".equals(title)) {
                BattleNotification.getInstance().onReceiveXgMsg(content);
                MtaHelper.traceEvent("手游战绩_今日战单_推送_收到");
            }
        } catch (Exception ex) {
            TLog.printStackTrace(ex);
        }
    }
}
