/*
 * Sets the push flag for one chat room on the chat room message service. Param extends
 * ChatRoomParam with a pushFlag, and buildRequest copies the six inherited fields plus the flag
 * into SetMsgPushFlagReq. parseResponse hands the payload to UnpackProtoHelper with no callback,
 * so only the base ProtocolResult fields come back.
 */
package com.tencent.qt.sns.chatroom.protocol;

import com.qt.qq.chatroommgrsvr.QuitChatRoomRsp;
import com.tencent.common.UnpackProtoHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chatroommsgsvr.SetMsgPushFlagReq;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_cmd_types;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_subcmd_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

/**
 * 聊天室相关协议
 */

public class SetMsgPushFlagProtocol extends BaseProtocol<SetMsgPushFlagProtocol.Param, ProtocolResult> {
    /**
     * The command belongs to the message service, not the manager service used by enter, join and
     * quit.
     */
    @Override
    public int getCommand() {
        return chatroommsgsvr_cmd_types.CMD_CHAT_ROOM_MSG_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatroommsgsvr_subcmd_types.SUBCMD_SET_MSG_PUSH_FLAG_CF.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(param.toString());
        SetMsgPushFlagReq req = new SetMsgPushFlagReq.Builder()
                .biz_id(param.bizId)
                .biz_type(param.bizType)
                .client_type(param.clientType)
                .user_id(param.userId)
                .openid(param.openid)
                .chat_room_id(param.chatRoomId)
                .push_flag(param.pushFlag)
                .build();
        return req.toByteArray();
    }

    @Override
    protected ProtocolResult parseResponse(Param param, Message message) {
        return UnpackProtoHelper.parseProto(message.payload, QuitChatRoomRsp.class, ProtocolResult.class, null);
    }


    /**
     * Adds only the flag; the inherited toString does not print pushFlag, so the string that
     * buildRequest logs leaves it out.
     */
    public static class Param extends ChatRoomParam {

        public Integer pushFlag;

        /**
         * Arguments follow the ChatRoomParam constructor order, with pushFlag appended last.
         */
        public Param(ByteString bizId,
                     Integer bizType,
                     ByteString chatRoomId,
                     Integer clientType,
                     String openid, String uuid,

                     Integer pushFlag) {
            super(bizId, bizType, chatRoomId, clientType, openid, uuid);
            this.pushFlag = pushFlag;
        }

    }
}
