/*
 * Asks the chat room manager service to enter a chat room and returns the room information it
 * sends back. buildRequest packs the business id and type, client type, user id and openid from a
 * ChatRoomParam into EnterChatRoomReq. parseResponse decodes EnterChatRoomRsp via
 * UnpackProtoHelper and copies chat_room_info into Result.
 */
package com.tencent.qt.sns.chatroom.protocol;

import com.qt.qq.chatroommgrsvr.ChatRoomInfo;
import com.qt.qq.chatroommgrsvr.EnterChatRoomReq;
import com.qt.qq.chatroommgrsvr.EnterChatRoomRsp;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_cmd_types;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_subcmd_types;
import com.tencent.common.UnpackProtoHelper;
import com.tencent.common.util.ObjectAnalyzer;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 聊天室相关协议
 */

public class EnterChatRoomProtocol extends BaseProtocol<ChatRoomParam, EnterChatRoomProtocol.Result> {

    @Override
    public int getCommand() {
        return chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatroommgrsvr_subcmd_types.SUBCMD_ENTER_CHAT_ROOM_CF.getValue();
    }

    @Override
    protected byte[] buildRequest(ChatRoomParam param) {
        logInfo(param.toString());
        // Unlike the join and quit requests, this one sets no chat_room_id, so the room is named
        // only through the business id and type below.
        EnterChatRoomReq req = new EnterChatRoomReq.Builder()
                .biz_id(param.bizId)
                .biz_type(param.bizType)
                .client_type(param.clientType)
                .user_id(param.userId)
                .openid(param.openid)
                .build();
        return req.toByteArray();
    }

    @Override
    protected Result parseResponse(ChatRoomParam param, Message message) {
        return UnpackProtoHelper.parseProto(message.payload, EnterChatRoomRsp.class, Result.class, new UnpackProtoHelper.ParserCallback<EnterChatRoomRsp, Result>() {
            @Override
            public void onParsed(EnterChatRoomRsp rsp, Result result) {
                // The whole ChatRoomInfo is kept as received, so Result exposes the server's
                // message object rather than copied fields.
                result.chatRoomInfo = rsp.chat_room_info;
            }
        });
    }

    static public class Result extends ProtocolResult {

        public ChatRoomInfo chatRoomInfo;

        @Override
        public String toString() {
            // Debug text comes from ObjectAnalyzer instead of a hand-written string like the other
            // results.
            return ObjectAnalyzer.toDebugString(this);
        }

    }
}
