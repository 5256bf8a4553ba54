/*
 * Sends a group chat message for the CFM game to the chat server and reports the result to the
 * listener by updating the message's status and progress. handleMessage builds a
 * SendGameGroupMsgReq from Param and sends it through the shared network engine. It then stores
 * the message in pendingMessages under the sequence number the engine returned. The anonymous
 * handler later looks the message up by the same number when a reply or timeout arrives. Success
 * sets status 2 and progress 100. A failure result, a parse error, a timeout or a negative
 * sequence sets status 3 and progress 0.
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
import com.tencent.qt.base.protocol.im.ChatMsgInfo;
import com.tencent.qt.base.protocol.im.SendGameGroupMsgReq;
import com.tencent.qt.base.protocol.im.SendGameGroupMsgRsp;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;

import java.io.IOException;
import java.util.HashMap;

public class CFMGroupChatProfile extends LMMessageProfile<CFMGroupChatProfile.Param> {

    // messages waiting for a server reply, keyed by request sequence number
    HashMap<Integer, CFMMessage> pendingMessages = new HashMap<>();

    @Override
    public void handleMessage(final Param param, final LatteChatManager.LMChatMessageListener listener) {
        TLog.debug("CFMGroupChatProfile", String.format("[pack] param = %s", param));
        int seq;
        // The request goes from param.sender to param.groupId with the given group type, and the
        // game id is fixed to the CFM value; msgInfo carries the content itself.
        SendGameGroupMsgReq.Builder builder = new SendGameGroupMsgReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .plat_id(param.platId)
                .from_relation_id(param.sender)
                .to_relation_id(param.groupId)
                .group_type(param.groupType)
                .msg_info(param.msgInfo);
        // The returned sequence number is the key that links the reply back to param.message; the
        // end of this method treats a negative value as a send that did not go out.
        seq = NetworkEngine.shareEngine().sendRequest(chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue(),
                chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_SEND_GAME_GROUP_MSG.getValue(),
                builder.build().toByteArray(),
                new MessageHandler() {
                    @Override
                    public boolean match(int cmd, int subcmd, int type) {
                        // Every reply routed to this handler is accepted here, so onMessage does
                        // its own command and subcommand check.
                        return true;
                    }

                    @Override
                    public void onMessage(Request request, Message msg) {
                        // Replies with any other command or subcommand are ignored, and the
                        // message stays pending until a matching reply or a timeout.
                        if (msg.command == chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue() && msg.subcmd == chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_SEND_GAME_GROUP_MSG.getValue()) {
                            try {
                                SendGameGroupMsgRsp rsp = WireHelper.wire().parseFrom(msg.payload, SendGameGroupMsgRsp.class);
                                // A missing result field falls back to DEFAULT_RESULT, and only 0
                                // counts as success.
                                int result = Wire.get(rsp.result, SendGameGroupMsgRsp.DEFAULT_RESULT);
                                TLog.debug("CFMGroupChatProfile", "onCFMGroupChatResult:" + result);
                                // The request's sequence number is the same key stored at the end
                                // of handleMessage; null means the request was already resolved or
                                // never registered, and then nothing is reported.
                                CFMMessage message = pendingMessages.get(request.sequenceNumber);
                                if (message != null) {
                                    // The entry is removed before notifying, so a later timeout
                                    // for the same sequence finds nothing and does not report the
                                    // message a second time.
                                    pendingMessages.remove(request.sequenceNumber);
                                    if (result == 0) {
                                        message.status = 2;
                                        message.imgUploadingPercent = 100;
                                        // send_time is scaled by 1000, so a send_time of 1500
                                        // becomes a creatTime of 1500000.
                                        message.creatTime = NumberUtils.getLongValue(rsp.send_time) * 1000L;
                                        // The server's msg_id replaces the message's sequence
                                        // field.
                                        message.sequence = NumberUtils.getIntValue(rsp.msg_id);
                                        // The session id is only used for the log line below.
                                        String sessionId = Wire.get(rsp.sessionid, "");
                                        TLog.debug("CFMGroupChatProfile", "onCFMGroupChatResult, seq:" + message.sequence + ", sessionId:" + sessionId);
                                    } else {
                                        message.status = 3;
                                        message.imgUploadingPercent = 0;
                                        TLog.e("CFMGroupChatProfile", "onCFMGroupChatResult fail:" + request.sequenceNumber);
                                    }
                                    if (listener != null) {
                                        listener.onMessageStatusChanged(message, message.conversationId);
                                    }
                                }
                            } catch (IOException e) {
                                // A reply that fails to parse counts as a failed send.
                                e.printStackTrace();
                                onTimeout(request);
                            }
                        }
                    }

                    @Override
                    public void onTimeout(@Nullable Request request) {
                        // This uses the same lookup and removal as onMessage, so once either path
                        // resolves a sequence, later calls for it do nothing.
                        CFMMessage message = pendingMessages.get(request.sequenceNumber);
                        if (message != null) {
                            pendingMessages.remove(request.sequenceNumber);
                            message.status = 3;
                            message.imgUploadingPercent = 0;
                            if (listener != null) {
                                listener.onMessageStatusChanged(message, message.conversationId);
                            }
                        }
                    }
                });
        // The message can only be registered after sendRequest returns, because the key is the
        // sequence that call produces.
        if (seq >= 0) {
            pendingMessages.put(seq, param.message);
        } else {
            // A negative sequence fails the message at once, with the same status and progress as
            // a timeout, and the message never enters pendingMessages.
            param.message.status = 3;
            param.message.imgUploadingPercent = 0;
            if (listener != null) {
                listener.onMessageStatusChanged(param.message, param.message.conversationId);
            }
        }
    }

    /**
     * Input to handleMessage: msgInfo is what gets sent, and message is the object whose status is
     * updated and passed to the listener.
     */
    public static class Param {
        public String userId;
        public String openId;
        public int areaId;
        public int platId;
        public String sender;
        public String groupId;
        public int groupType;
        public ChatMsgInfo msgInfo;
        public CFMMessage message;

        @Override
        public String toString() {
            // Used by the debug log at the start of handleMessage; msgInfo and message are left
            // out of the text.
            return "Param{" +
                    "userId=" + userId +
                    ", openId=" + openId +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", sender=" + sender +
                    ", groupId=" + groupId +
                    ", groupType=" + groupType +
                    '}';
        }
    }
}
