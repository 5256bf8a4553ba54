/*
 * Sends one chat message to a game group in the cfm game and reads back the server's record of it.
 * buildRequest packs the caller identifiers, sender and group relation ids, group type, message
 * body and target relation id into SendGameGroupMsgReq. parseResponse lets UnpackProtoHelper
 * decode SendGameGroupMsgRsp, and its callback fills the send time, message id and session id.
 * platId is carried in Param but is not placed in this request.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.common.UnpackProtoHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.im.ChatMsgInfo;
import com.tencent.qt.base.protocol.im.SendGameGroupMsgReq;
import com.tencent.qt.base.protocol.im.SendGameGroupMsgRsp;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

public class CFMGroupChatProtocol extends BaseProtocol<CFMGroupChatProtocol.Param, CFMGroupChatProtocol.Result> {
    @Override
    public int getCommand() {
        return chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_SEND_GAME_GROUP_MSG.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        // from_relation_id takes sender and to_relation_id takes groupId; client_type and game_id
        // are fixed as in the other chat requests.
        return new SendGameGroupMsgReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .from_relation_id(param.sender)
                .to_relation_id(param.groupId)
                .group_type(param.groupType)
                .msg_info(param.msgInfo)
                .target_relation_id(param.targetRelationId)
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        return UnpackProtoHelper.parseProto(message.payload, SendGameGroupMsgRsp.class, Result.class, new UnpackProtoHelper.ParserCallback<SendGameGroupMsgRsp, Result>() {
            @Override
            public void onParsed(SendGameGroupMsgRsp rsp, Result result) {
                // The boxed send_time and msg_id are unboxed through NumberUtils rather than
                // directly; sessionid is copied as is.
                result.sendTime = NumberUtils.getIntValue(rsp.send_time);
                result.msgId = NumberUtils.getLongValue(rsp.msg_id);
                result.sessionId = rsp.sessionid;
            }
        });
    }

    public static class Param {
        public String userId;
        public String openId;
        public int areaId;
        public int platId;
        public String sender;
        public String groupId;
        public int groupType;
        public String targetRelationId;
        public ChatMsgInfo msgInfo;

        /**
         * msgInfo and targetRelationId are left out, so the pack log does not print the message
         * body.
         */
        @Override
        public String toString() {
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

    public static class Result extends ProtocolResult {
        /**
         * These fields are package-private, so only code in this package can read the send result.
         */
        int sendTime;
        long msgId;
        String sessionId;

        @Override
        public String toString() {
            return "Param{" +
                    "sendTime=" + sendTime +
                    ", msgId=" + msgId +
                    ", sessionId=" + sessionId +
                    '}';
        }
    }
}
