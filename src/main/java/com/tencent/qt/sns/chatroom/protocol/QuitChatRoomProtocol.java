/*
 * Tells the chat room manager service that the user is leaving a chat room. buildRequest copies
 * all six ChatRoomParam fields into QuitChatRoomReq. parseResponse decodes QuitChatRoomRsp into a
 * bare ProtocolResult and passes no callback, so callers get only the base result fields.
 */
package com.tencent.qt.sns.chatroom.protocol;

import com.qt.qq.chatroommgrsvr.QuitChatRoomReq;
import com.qt.qq.chatroommgrsvr.QuitChatRoomRsp;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_cmd_types;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_subcmd_types;
import com.tencent.common.UnpackProtoHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 退出聊天室
 */
public class QuitChatRoomProtocol extends BaseProtocol<ChatRoomParam, ProtocolResult> {
    @Override
    public int getCommand() {
        return chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        // Only this subcommand separates the quit request from join and enter, which share the
        // same command.
        return chatroommgrsvr_subcmd_types.SUBCMD_QUIT_CHAT_ROOM_CF.getValue();
    }

    @Override
    protected byte[] buildRequest(ChatRoomParam param) {
        // The param is logged with its ids as UTF-8 text before packing, as in join and enter.
        logInfo(param.toString());
        QuitChatRoomReq req = new QuitChatRoomReq.Builder()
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
        return UnpackProtoHelper.parseProto(message.payload, QuitChatRoomRsp.class, ProtocolResult.class, null);
    }

}
