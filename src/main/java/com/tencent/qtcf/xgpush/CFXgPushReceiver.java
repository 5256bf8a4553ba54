/*
 * Handles push-service callbacks. A text message's custom content is JSON with message_type and
 * message_extend. These are parsed into a PushMessage and rebroadcast, limited to this app's
 * package, with MIME type "cfxgmsg/<type>" and the extra "message_content", the format
 * CFOfflineMessageReceiver unpacks. Notification-shown and notification-clicked events are counted
 * as analytics events when their content's action is "sign_for_growth". The remaining callbacks
 * only log.
 */
package com.tencent.qtcf.xgpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.utils.DebugUtil;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.step.CFContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CFXgPushReceiver extends XGPushBaseReceiver {
    private static final ALog.ALogger logger = new ALog.ALogger("CFXgPush", "CFXgPushReceiver");

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        logger.verbose("onDeleteTagResult");
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
        logger.verbose("onNotifactionClickedResult");
        // Clicks and displays report under different MTA point names, passed in to the shared
        // helper.
        reportSignReminder(result.getContent(), "成长_点击签到提醒");
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
        logger.verbose("onNotifactionShowedResult");
        reportSignReminder(result.getContent(), "成长_收到签到提醒");
    }

    /**
     * Reports nothing when the content is empty, when the action is missing, empty or any value
     * other than "sign_for_growth", or when the content is not valid JSON. Every exception is
     * swallowed.
     */
    private void reportSignReminder(String content, String pointName) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            String action = JsonUtil.optString(jsonObject, "action", null);
            if (StringUtil.isEmpty(action)) {
                return;
            }
            if (action.equals("sign_for_growth")) {
                MtaHelper.traceEvent(pointName);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,XGPushRegisterResult message) {
        logger.verbose("onRegisterResult");
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        logger.verbose("onSetTagResult,arg1 = " + errorCode + ",arg2 = " + tagName);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String textMessage = message.getContent();
        String customContent = message.getCustomContent();

        logger.info("onTextMessage： content=" + textMessage + ", custom=" + customContent);

        // In debuggable builds only, runs for every text message, even when the custom content is empty or cannot be parsed.
        if (DebugUtil.isDebuggable(context)) {
            sendTestMessage();
        }

        // Everything after this point needs non-empty custom content.
        if (TextUtils.isEmpty(customContent)) {
            logger.warn("null custom message!");
            return;
        }

        // A parse failure yields null, so a malformed message is logged and dropped without a
        // broadcast.
        PushMessage pushMessage = safeParseMessage(customContent);
        if (pushMessage != null) {
            broadcastMessage(pushMessage);
        }
    }

    /**
     * Broadcasts a fixed message of type "1", which receivers see as MIME type "cfxgmsg/1".
     */
    private void sendTestMessage() {
        PushMessage message = new PushMessage();
        message.type = "1";
        message.content = "hello from CFXGManager";
        broadcastMessage(message);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        logger.verbose("onUnregisterResult");
    }

    /**
     * Uses CFContext's context rather than the callback's. For example, type "3" with content "x"
     * becomes an intent with type "cfxgmsg/3" and message_content "x". setPackage keeps delivery
     * inside this app's package.
     */
    private void broadcastMessage(PushMessage message) {
        Context appContext = CFContext.getContext();
        Intent intent = new Intent("com.tencent.qtcf.xgpush_message");
        intent.setType("cfxgmsg/" + message.type);
        intent.putExtra("message_content", message.content);
        intent.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(intent);
    }

    private PushMessage safeParseMessage(String customMessageData) {
        PushMessage ret = null;
        try {
            ret = parseMessage(customMessageData);
        } catch (JSONException exp) {
            logger.error("parse message error: " + exp);
        }
        return ret;
    }

    /**
     * Both keys are required: getString throws JSONException for a missing key. For example,
     * {"message_type":"2","message_extend":"x"} gives type "2" and content "x".
     */
    private PushMessage parseMessage(String customMessageData) throws JSONException {
        JSONObject object = new JSONObject(customMessageData);
        String messageType = object.getString("message_type");
        String messageData = object.getString("message_extend");

        PushMessage ret = new PushMessage();
        ret.type = messageType;
        ret.content = messageData;
        return ret;
    }

    private static class PushMessage {
        public String type;
        public String content;
    }
}
