/*
 * Asks the chat room manager service to join a given chat room, sending every ChatRoomParam field,
 * chatRoomId included, in a JoinChatRoomReq. The response is decoded with UnpackProtoHelper into a
 * plain ProtocolResult with no callback, so nothing beyond the base result fields is read from
 * JoinChatRoomRsp.
 */
package com.tencent.qt.sns.chatroom.protocol;

import com.qt.qq.chatroommgrsvr.JoinChatRoomReq;
import com.qt.qq.chatroommgrsvr.JoinChatRoomRsp;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_cmd_types;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_subcmd_types;
import com.tencent.common.UnpackProtoHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 加入聊天室
 */
public class JoinChatRoomProtocol extends BaseProtocol<ChatRoomParam, ProtocolResult> {
    @Override
    public int getCommand() {
        return chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatroommgrsvr_subcmd_types.SUBCMD_JOIN_CHAT_ROOM_CF.getValue();
    }

    @Override
    protected byte[] buildRequest(ChatRoomParam param) {
        logInfo(param.toString());
        // Same field set as the quit request; only the request type and the subcommand differ.
        JoinChatRoomReq req = new JoinChatRoomReq.Builder()
                .biz_id(param.bizId)
                .biz_type(param.bizType)
                .chat_room_id(param.chatRoomId)
                .client_type(param.clientType)
                .user_id(param.userId)
                .openid(param.openid)
                .build();
        return req.toByteArray();
    }

    @Override
    protected ProtocolResult parseResponse(ChatRoomParam param, Message message) {
        return UnpackProtoHelper.parseProto(message.payload, JoinChatRoomRsp.class, ProtocolResult.class, null);
    }
}
