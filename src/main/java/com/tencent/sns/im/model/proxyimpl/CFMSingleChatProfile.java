/*
 * Sends a one-to-one CFM game chat message and reports the outcome by changing the status and
 * progress of the CFMMessage in Param. handleMessage sends a SendGame1v1MsgReq through the shared
 * network engine and keeps the message in pendingMessages, keyed by the returned sequence number.
 * The handler's onMessage and onTimeout both resolve a message by that key and remove it, then
 * notify the listener. Result 0 gives status 2 and progress 100. Any other result, a parse error,
 * a timeout or a negative sequence gives status 3 and progress 0.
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
import com.tencent.qt.base.protocol.im.SendGame1v1MsgReq;
import com.tencent.qt.base.protocol.im.SendGame1v1MsgRsp;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;

import java.io.IOException;
import java.util.HashMap;

public class CFMSingleChatProfile extends LMMessageProfile<CFMSingleChatProfile.Param> {

    // messages waiting for a server reply, keyed by request sequence number
    HashMap<Integer, CFMMessage> pendingMessages = new HashMap<>();

    @Override
    public void handleMessage(final Param param, final LatteChatManager.LMChatMessageListener listener) {
        TLog.info("CFMSingleChatProfile", "param:" + param);
        int seq;
        // The request is addressed from param.sender to param.receiver for the CFM game id; unlike
        // the group request it carries no group type.
        SendGame1v1MsgReq.Builder builder = new SendGame1v1MsgReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .plat_id(param.platId)
                .from_relation_id(param.sender)
                .to_relation_id(param.receiver)
                .msg_info(param.msgInfo);
        // The sequence number returned here is what both callbacks use to find the message again;
        // a negative value is handled as an immediate failure after this call.
        seq = NetworkEngine.shareEngine().sendRequest(chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue(),
                chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_SEND_GAME_1V1_MSG.getValue(),
                builder.build().toByteArray(),
                new MessageHandler() {
                    @Override
                    public boolean match(int cmd, int subcmd, int type) {
                        // Returning true accepts every reply routed to this handler, so onMessage
                        // filters on command and subcommand itself.
                        return true;
                    }

                    @Override
                    public void onMessage(Request request, Message msg) {
                        // A reply for any other command is ignored, and the message stays pending
                        // until a matching reply or timeout.
                        if (msg.command == chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue() && msg.subcmd == chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_SEND_GAME_1V1_MSG.getValue()) {
                            try {
                                SendGame1v1MsgRsp rsp = WireHelper.wire().parseFrom(msg.payload, SendGame1v1MsgRsp.class);
                                // An absent result field falls back to DEFAULT_RESULT; only 0 is
                                // treated as success.
                                int result = Wire.get(rsp.result, SendGame1v1MsgRsp.DEFAULT_RESULT);
                                TLog.debug("CFMSingleChatProfile", "onCFMSingleChatResult:" + result);
                                // A null here means the sequence was already resolved or never
                                // stored, so no status change is reported.
                                CFMMessage message = pendingMessages.get(request.sequenceNumber);
                                if (message != null) {
                                    // The entry is removed before the listener call, so a later
                                    // timeout for this sequence is a no-op.
                                    pendingMessages.remove(request.sequenceNumber);
                                    if (result == 0) {
                                        message.status = 2;
                                        message.imgUploadingPercent = 100;
                                        // send_time is multiplied by 1000 before being stored, so
                                        // 1500 becomes 1500000.
                                        message.creatTime = NumberUtils.getLongValue(rsp.send_time) * 1000L;
                                        // The server-assigned msg_id overwrites the message's
                                        // sequence.
                                        message.sequence = NumberUtils.getIntValue(rsp.msg_id);
                                        // The session id is read only to be logged.
                                        String sessionId = Wire.get(rsp.sessionid, "");
                                        TLog.debug("CFMSingleChatProfile", "onCFMSingleChatResult, seq:" + message.sequence + ", sessionId:" + sessionId);
                                    } else {
                                        message.status = 3;
                                        message.imgUploadingPercent = 0;
                                        TLog.e("CFMSingleChatProfile", "onCFMSingleChatResult fail:" + request.sequenceNumber);
                                    }
                                    if (listener != null) {
                                        listener.onMessageStatusChanged(message, message.conversationId);
                                    }
                                }
                            } catch (IOException e) {
                                // A parse failure is treated as a failed send.
                                e.printStackTrace();
                                onTimeout(request);
                            }
                        }
                    }

                    @Override
                    public void onTimeout(@Nullable Request request) {
                        // This follows the same lookup-then-remove order as onMessage, so a
                        // message already resolved by a reply is not failed again.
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
        // Registration must wait for sendRequest to return, because the sequence it returns is the
        // map key.
        if (seq >= 0) {
            pendingMessages.put(seq, param.message);
        } else {
            // With no valid sequence the message is failed immediately and is never added to
            // pendingMessages.
            param.message.status = 3;
            param.message.imgUploadingPercent = 0;
            if (listener != null) {
                listener.onMessageStatusChanged(param.message, param.message.conversationId);
            }
        }
    }

    /**
     * Input to handleMessage: msgInfo is the payload sent, and message is the object updated and
     * passed to the listener.
     */
    public static class Param {
        public String userId;
        public String openId;
        public int areaId;
        public int platId;
        public String sender;
        public String receiver;
        public ChatMsgInfo msgInfo;
        public CFMMessage message;

        @Override
        public String toString() {
            // Unlike the group Param, this text includes msgInfo and message; it is what the info
            // log at the start of handleMessage prints.
            return "Param{" +
                    "userId='" + userId + '\'' +
                    ", openId='" + openId + '\'' +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", sender='" + sender + '\'' +
                    ", receiver='" + receiver + '\'' +
                    ", msgInfo=" + msgInfo +
                    ", message=" + message +
                    '}';
        }
    }
}
