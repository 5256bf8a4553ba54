/*
 * Receives in-app broadcasts whose MIME type is "cfxgmsg/<type>" and whose "message_content" extra
 * holds the payload. It strips the prefix and hands the type and the payload to a subclass's
 * onCustomMessage. The context and intent of the most recent broadcast are kept in fields.
 * TestReceiver only logs what arrives.
 */
package com.tencent.qtcf.xgpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.qtcf.common2.ALog;

public abstract class CFOfflineMessageReceiver extends BroadcastReceiver {
    private static final ALog.ALogger logger = new ALog.ALogger("CFXgPush", "CFOfflineMessageReceiver");

    private Intent intent;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overwritten on every broadcast, so getContext returns the context of the latest one and
        // null before the first.
        this.context = context;
        this.intent = intent;
        try {
            String data = intent.getStringExtra("message_content");
            String type = intent.getType();
            String customMessageType;
            // A null or empty type skips dispatch. A type shorter than the prefix makes substring
            // throw, and the catch below only prints that exception.
            if (!TextUtils.isEmpty(type)) {
                // The MIME type carries the custom message type after the "cfxgmsg/" prefix
                customMessageType = type.substring("cfxgmsg/".length(), type.length());
                onCustomMessage(customMessageType, data);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    protected Context getContext() {
        return this.context;
    }

    protected abstract void onCustomMessage(String type, String data);

    public static class TestReceiver extends CFOfflineMessageReceiver {

        @Override
        protected void onCustomMessage(String type, String data) {
            logger.info("received cf_xgpush_message, data=" + data + ", type=" + type);
        }
    }
}
