/*
 * Fetches the gift box message for a match chat room from the chat room message service.
 * buildRequest fills a GetSpecialMsgReq with a fixed business type and client type, the room and
 * business ids from Param encoded as UTF-8, and the user id and openid read from the
 * AuthorizeSession singleton. parseResponse decodes GetSpecialMsgRsp itself instead of using
 * UnpackProtoHelper. It checks the server result and that the reply is for the requested room,
 * then decodes the first gift box message in the list.
 */
package com.tencent.qt.sns.chatroom.protocol;

import com.qt.qq.chatroommgrsvr.chatroom_biz_type;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chatroommsgsvr.ChatRoomMsgInfo;
import com.tencent.qt.base.protocol.chatroommsgsvr.GetSpecialMsgReq;
import com.tencent.qt.base.protocol.chatroommsgsvr.GetSpecialMsgRsp;
import com.tencent.qt.base.protocol.chatroommsgsvr.GiftBoxMsg;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_cmd_types;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_msg_special_type;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_subcmd_types;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 领取礼包
 */

public class GetBonusProtocol extends BaseProtocol<GetBonusProtocol.Param, GetBonusProtocol.Result> {
    @Override
    public int getCommand() {
        return chatroommsgsvr_cmd_types.CMD_CHAT_ROOM_MSG_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatroommsgsvr_subcmd_types.SUBCMD_GET_SPECIAL_MSG_CF.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        GetSpecialMsgReq.Builder builder = new GetSpecialMsgReq.Builder();
        // Business type is fixed to the match chat room type and client type to 15; Param supplies
        // only the two ids.
        builder.biz_type(chatroom_biz_type.BIZ_TYPE_MATCH_CHAT_ROOM_CF.getValue());
        builder.biz_id(ByteStringUtils.encodeUtf8(param.bizId));
        builder.client_type(15);
        // User id and openid are read from the session when the request is built, so they reflect
        // whoever is logged in at that moment.
        builder.user_id(AuthorizeSession.getInstance().getSessionId());
        builder.openid(AuthorizeSession.getInstance().getTgpOpenid());
        builder.chat_room_id(ByteStringUtils.encodeUtf8(param.roomId));

        return builder.build().toByteArray();
    }

    @Override
    protected GetBonusProtocol.Result parseResponse(GetBonusProtocol.Param param, Message message) {
        // Result is created up front and returned even when parsing throws, holding only the
        // fields set before the failure.
        GetBonusProtocol.Result result = new GetBonusProtocol.Result();
        try {
            GetSpecialMsgRsp rsp = WireHelper.wire().parseFrom(message.payload, GetSpecialMsgRsp.class);
            if (rsp != null && rsp.result != null) {
                // Any nonzero server result becomes resultCode -4, with no room or gift data.
                if (rsp.result != 0) {
                    result.resultCode = -4;
                    result.errorMessage = "拉取礼包失败";
                    TLog.e(getLogTag(), "err:" + rsp.result);
                } else {
                    result.chatRoomId = ByteStringUtils.utf8OrEmpty(rsp.chat_room_id);
                    // Rejects a reply for another room: with roomId "abc" and a reply for "abd",
                    // resultCode becomes -1. A null param.roomId never matches, because
                    // equals(null) is false.
                    if (!result.chatRoomId.equals(param.roomId)) {
                        result.resultCode = -1;
                        result.errorMessage = "聊天室id错误";
                        TLog.e(getLogTag(), "err:" + rsp.result);
                    } else {
                        result.resultCode = 0;
                        result.errorMessage = "拉取礼包成功";
                        if (rsp.msg_list != null && rsp.msg_list.size() > 0) {
                            // Only the first message whose special type is the gift box is
                            // decoded, and any later ones are ignored. giftBoxMsg stays null when
                            // none is found, even though resultCode is already 0.
                            for (ChatRoomMsgInfo msg : rsp.msg_list) {
                                if (msg.special_msg_type == chatroommsgsvr_msg_special_type.SPECIAL_MSG_TYPE_GIFT_BOX.getValue()) {
                                    result.giftBoxMsg = WireHelper.wire().parseFrom(msg.special_msg_content.toByteArray(), GiftBoxMsg.class);
                                    break;
                                }
                            }
                        }
                    }
                }

            } else {
                // A missing response or result field is also reported as -4, with a different
                // message.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        }catch (Exception e){
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param
    {
        public String roomId;
        public String bizId;

        @Override
        public String toString()
        {
            // uuid and appOpenid printed here come from the session, not from Param, matching what
            // buildRequest sends.
            return "Param{" +
                    "uuid=" + AuthorizeSession.getInstance().getSessionId() +
                    ", appOpenid=" + AuthorizeSession.getInstance().getTgpOpenid() +
                    ", roomId=" + roomId +
                    ", bizId=" + bizId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public GiftBoxMsg giftBoxMsg; // 礼包信息
        public String chatRoomId;
    }

}
