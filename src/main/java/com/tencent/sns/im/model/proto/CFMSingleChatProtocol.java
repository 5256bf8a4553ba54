/*
 * Sends a one-to-one chat message to a CFM player through the new mobile chat server and reads
 * back the send receipt. As a BaseProtocol subclass, it supplies three things: the command pair
 * from getCommand and getSubCommand, the request encoding in buildRequest, and the reply decoding
 * in parseResponse. The game id is fixed to the CFM value in every request, whatever the Param
 * holds.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.common.UnpackProtoHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.im.ChatMsgInfo;
import com.tencent.qt.base.protocol.im.SendGame1v1MsgReq;
import com.tencent.qt.base.protocol.im.SendGame1v1MsgRsp;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 给cfm的玩家发送单聊消息协议
 *
 */
public class CFMSingleChatProtocol extends BaseProtocol<CFMSingleChatProtocol.Param, CFMSingleChatProtocol.Result> {
    /**
     * The command and subcommand together select the send-game-one-to-one operation on the new
     * mobile chat server.
     */
    @Override
    public int getCommand() {
        return chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_SEND_GAME_1V1_MSG.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        // Param.toString leaves out msgInfo, so the message body never reaches this log line.
        logInfo(String.format("[pack] param = %s", param));
        // client_type 15 and the CFM game id are constants. areaId, sender and receiver map to
        // area_id, from_relation_id and to_relation_id, and platId is not placed in the request.
        return new SendGame1v1MsgReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .from_relation_id(param.sender)
                .to_relation_id(param.receiver)
                .msg_info(param.msgInfo)
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        // onParsed receives the decoded SendGame1v1MsgRsp together with the Result to fill. It
        // copies the send time, the message id and the session id.
        return UnpackProtoHelper.parseProto(message.payload, SendGame1v1MsgRsp.class
                , Result.class, new UnpackProtoHelper.ParserCallback<SendGame1v1MsgRsp, Result>() {
            @Override
            public void onParsed(SendGame1v1MsgRsp rsp, Result result) {
                // Optional numeric fields pass through NumberUtils to become primitive int and
                // long values.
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
        public String receiver;
        public ChatMsgInfo msgInfo;

        @Override
        public String toString() {
            return "Param{" +
                    "userId=" + userId +
                    ", openId=" + openId +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", sender=" + sender +
                    ", receiver=" + receiver +
                    '}';
        }
    }

    /**
     * These fields are package-private, so only code in this package can read the send time,
     * message id and session id.
     */
    public static class Result extends ProtocolResult {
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
