/*
 * Sends chat messages to a single user or a group through NetworkEngine, and tracks each message
 * until a response or timeout settles its status. handleMessage builds the request that matches
 * param.type and sends it through the shared responseHandler. It records the message in
 * pendingMessages under the returned sequence. The handler finds the message by
 * request.sequenceNumber, removes it, and sets status 2 on success or 3 on failure. It then
 * notifies the listener. The handler keeps one listener, replaced on each handleMessage call, so
 * every response goes to the most recently given listener.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.support.annotation.Nullable;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMMessageProfile;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.chat.SendGroupMessageReq;
import com.tencent.qt.base.protocol.chat.SendGroupMessageResp;
import com.tencent.qt.base.protocol.chat.SendUserMessageReq;
import com.tencent.qt.base.protocol.chat.SendUserMessageResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.error_code_types;
import com.tencent.qt.base.protocol.chat.chatsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionMsg;
import com.tencent.sns.im.IMUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * SNS聊天协议调用
 */
public class SNSChatProfile extends LMMessageProfile<SNSChatProfile.Param> {

    /**
     * Maps a request sequence number to the message awaiting its reply. Entries leave on response
     * or timeout, so a lookup miss means the reply was already handled.
     */
    private HashMap<Integer, CFMMessage> pendingMessages = new HashMap<>();
    private MessageResponseHandler responseHandler = new MessageResponseHandler();

    @Override
    public void handleMessage(SNSChatProfile.Param param, LatteChatManager.LMChatMessageListener listener) {
        // Replaces the listener for all in-flight messages, not just this one.
        responseHandler.setListener(listener);
        // Stays -1 when type is neither 0 nor 1. Such a message is sent nowhere and is marked
        // failed below.
        int sequence = -1;
        if (param.type == 0) {
            SendUserMessageReq.Builder builder = new SendUserMessageReq.Builder();
            builder.user_id(param.userId);
            builder.open_id(param.openId);
            builder.client_type(15);
            builder.chat_session_id(param.sessionId);
            builder.session_msg(param.sessionMsg);
            // Only the single-user request sets open_appid; the group request leaves it unset.
            builder.open_appid(10001);
            sequence = NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_SEND_USER_MESSAGE.getValue(), builder.build().toByteArray(), responseHandler);
        } else if (param.type == 1) {
            SendGroupMessageReq.Builder builder = new SendGroupMessageReq.Builder();
            builder.user_id(param.userId);
            builder.open_id(param.openId);
            builder.client_type(15);
            builder.chat_session_id(param.sessionId);
            builder.session_msg(param.sessionMsg);
            sequence = NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_SEND_GROUP_MESSAGE.getValue(), builder.build().toByteArray(), responseHandler);
        }
        // Treats a non-negative sequence as a sent request. A negative one marks the message
        // failed at once, without waiting for a timeout.
        if (sequence >= 0) {
            pendingMessages.put(sequence, param.message);
        } else {
            //send failed
            param.message.status = 3;
            if (listener != null) {
                listener.onMessageStatusChanged(param.message, param.message.conversationId);
            }
        }
    }

    private class MessageResponseHandler implements MessageHandler {
        private LatteChatManager.LMChatMessageListener listener;

        public void setListener(LatteChatManager.LMChatMessageListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean match(int command, int subCmd, int sequenceId) {
            return true;
        }

        @Override
        public void onMessage(Request request, Message message) {
            if (message.command == chatsvr_cmd_types.CMD_CHATSVR.getValue() &&
                    message.subcmd == chatsvr_subcmd_types.SUBMCD_SEND_USER_MESSAGE.getValue()) {
                //私聊消息
                handleUserMessageResult(request, message);
            } else if(message.command == chatsvr_cmd_types.CMD_CHATSVR.getValue() &&
                    message.subcmd == chatsvr_subcmd_types.SUBMCD_SEND_GROUP_MESSAGE.getValue()) {
                //群消息
                handleGroupMessageResult(request, message);
            }
        }

        @Override
        public void onTimeout(@Nullable Request request) {
            CFMMessage pendingMessage = pendingMessages.get(request.sequenceNumber);
            // Only a message still pending is failed, so a timeout arriving after its response has
            // been handled changes nothing.
            if (pendingMessage != null) {
                pendingMessages.remove(request.sequenceNumber);
                pendingMessage.status = 3;
                if (listener != null) {
                    listener.onMessageStatusChanged(pendingMessage, pendingMessage.conversationId);
                }
            }
        }

        /**
         * 处理单聊消息返回响应
         */
        private void handleUserMessageResult(Request request, Message message) {
            try {
                SendUserMessageResp resp = WireHelper.wire().parseFrom(message.payload, SendUserMessageResp.class);
                // Wire.get substitutes the default when the response carries no result field.
                int result = Wire.get(resp.result, SendUserMessageResp.DEFAULT_RESULT);
                TLog.d("SNSChatProfile", "onSNSSingleChatResult:" + result);
                CFMMessage pendingMessage = pendingMessages.get(request.sequenceNumber);
                if (pendingMessage != null) {
                    pendingMessages.remove(request.sequenceNumber);
                    if (result == 0) {
                        pendingMessage.status = 2;
                        pendingMessage.imgUploadingPercent = 100;
                        // Converts the server send time from seconds to milliseconds. The long
                        // literal makes the product a long, so a value such as 1,700,000,000 ×
                        // 1000 does not overflow int.
                        pendingMessage.creatTime = NumberUtils.getIntValue(resp.send_time) * 1000L;
                        pendingMessage.sequence = NumberUtils.getLongValue(resp.chat_msg_seq);
                        String sessionId = Wire.get(resp.chat_session_id, "");
                        TLog.d("SNSChatProfile", "onSNSSingleChatResult, seq:" + pendingMessage.sequence + ", sessionId:" + sessionId);
                    } else {
                        pendingMessage.status = 3;
                        pendingMessage.imgUploadingPercent = 0;
                        TLog.e("SNSChatProfile", "onSNSSingleChatResult fail:" + request.sequenceNumber);

                        // When the friend-relation check fails, the send is still marked failed,
                        // and a local notice message is also added to the conversation.
                        if(result == error_code_types.RESULT_CHECK_FRIEND_RELATION_FAILED.getValue()){
                            TLog.w("SNSChatProfile", "onSNSSingleChatResult message:" + pendingMessage.toString());
                            //好友关系校验失败,插入本地提示消息
                            CFMMessage message1 = IMUtils.buildCfmMessage(pendingMessage.receiverId, pendingMessage.receiverId, pendingMessage.receiverName, 10002, pendingMessage.conversationId, 0);
                            LatteChatManager.getInstance().addMessage(pendingMessage.conversationId, message1);
                        }

                    }
                    // Called for both outcomes, after status, progress and timing fields have been
                    // set.
                    if (listener != null) {
                        listener.onMessageStatusChanged(pendingMessage, pendingMessage.conversationId);
                    }
                }
            } catch (IOException e) {
                // A payload that fails to parse counts as a failed send.
                e.printStackTrace();
                onTimeout(request);
            }
        }

        /**
         * 处理群消息返回响应
         */
        private void handleGroupMessageResult(Request request, Message message) {
            try {
                SendGroupMessageResp resp = WireHelper.wire().parseFrom(message.payload, SendGroupMessageResp.class);
                // Same flow as the single-user result, but the group response is parsed and
                // different error codes add notices.
                int result = Wire.get(resp.result, SendUserMessageResp.DEFAULT_RESULT);
                TLog.d("SNSChatProfile", "onSNSGroupChatResult:" + result);
                CFMMessage pendingMessage = pendingMessages.get(request.sequenceNumber);
                if (pendingMessage != null) {
                    pendingMessages.remove(request.sequenceNumber);
                    if (result == 0) {
                        pendingMessage.status = 2;
                        pendingMessage.imgUploadingPercent = 100;
                        pendingMessage.creatTime = NumberUtils.getIntValue(resp.send_time) * 1000L;
                        pendingMessage.sequence = NumberUtils.getLongValue(resp.chat_msg_seq);
                        String sessionId = Wire.get(resp.chat_session_id, "");
                        TLog.d("SNSChatProfile", "onSNSSingleChatResult, seq:" + pendingMessage.sequence + ", sessionId:" + sessionId);
                    } else {
                        pendingMessage.status = 3;
                        pendingMessage.imgUploadingPercent = 0;
                        TLog.e("SNSChatProfile", "onSNSSingleChatResult fail:" + request.sequenceNumber);

                        CFMMessage message1 = null;
                        // Only these two group error codes insert a local system notice. Any other
                        // failure just marks the message failed.
                        if(result == error_code_types.RESULT_SESSION_NOT_EXIST.getValue()){
                            message1 = IMUtils.buildCfmMessage("由于你所在的群被多名群成员投诉举报，已被系统强制解散，请注意群信息健康管理。", "", "", 10001, pendingMessage.conversationId, 1);
                        }else if(result == error_code_types.RESULT_USER_NOT_IN_SESSION.getValue()){
                            message1 = IMUtils.buildCfmMessage("你已被移出该群，无法发送消息!", "", "", 10001, pendingMessage.conversationId, 1);
                        }
                        if(message1 != null) {
                            LatteChatManager.getInstance().addMessage(pendingMessage.conversationId, message1);
                        }
                    }
                    if (listener != null) {
                        listener.onMessageStatusChanged(pendingMessage, pendingMessage.conversationId);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Like the single-user path, a payload that fails to parse takes the timeout
                // route, so the pending message is failed and removed.
                onTimeout(request);
            }
        }
    }

    /**
     * 发送消息参数
     */
    public static class Param {

        /**
         * 0 sends to a single user and 1 to a group. Any other value fails the message immediately
         * in handleMessage.
         */
        public int type;
        public String userId;
        public String openId;
        public String sessionId;
        public ChatSessionMsg sessionMsg;
        /**
         * The message whose status, timing and sequence are updated by the reply. handleMessage
         * reads it directly when sending fails.
         */
        public CFMMessage message;

        @Override
        public String toString() {
            // Prints only the ids. Type, session message and the tracked message are left out.
            return "Param{" +
                    "userId=" + userId +
                    ", openId=" + openId +
                    ", sessionId=" + sessionId +
                    '}';
        }
    }
}
