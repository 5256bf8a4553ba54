/*
 * Sends the chat room hello request to the chat room manager service and reads back how long to
 * wait before the next hello. buildRequest packs the Param fields (user id, openid, client type,
 * the list of room ids and the per-session info) into a ChatRoomHelloReq. parseResponse decodes
 * ChatRoomHelloRsp through UnpackProtoHelper and copies only the next-hello interval into Result.
 * Param and Result are plain holders with debug strings, and no state is kept between calls.
 */
package com.tencent.qt.sns.chatroom.protocol;

import com.qt.qq.chatroommgrsvr.ChatRoomHelloReq;
import com.qt.qq.chatroommgrsvr.ChatRoomHelloRsp;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_cmd_types;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_subcmd_types;
import com.tencent.common.UnpackProtoHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

import okio.ByteString;

/**
 * 聊天室 hello 请求，返回下次 hello 的时间间隔
 */
public class ChatRoomHelloProtocol extends BaseProtocol<ChatRoomHelloProtocol.Param, ChatRoomHelloProtocol.Result> {
    /**
     * Command of the chat room manager service, shared with enter, join and quit; the subcommand
     * below is what marks this as the hello request.
     */
    @Override
    public int getCommand() {
        return chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatroommgrsvr_subcmd_types.SUBCMD_CHAT_ROOM_HELLO_CF.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        // Logs the whole Param, including every room id and session entry, before packing.
        logInfo(param.toString());
        // uuid goes into user_id, and both lists are handed to the builder as given, so one
        // request names every room in roomIdList.
        ChatRoomHelloReq helloReq = new ChatRoomHelloReq.Builder()
                .user_id(param.uuid)
                .openid(param.openId)
                .client_type(param.clientType)
                .chat_room_id_list(param.roomIdList)
                .session_info(param.sessionInfos)
                .build();
        return helloReq.toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        return UnpackProtoHelper.parseProto(message.payload, ChatRoomHelloRsp.class, Result.class, new UnpackProtoHelper.ParserCallback<ChatRoomHelloRsp, Result>() {
            @Override
            public void onParsed(ChatRoomHelloRsp rsp, Result result) {
                // Only the interval is copied; no other response field is exposed through Result.
                result.nextHelloTimespan = rsp.next_hello_timespan;
            }
        });
    }

    public static class Result extends ProtocolResult {
        public int nextHelloTimespan;

        @Override
        public String toString() {
            return "Result{" +
                    "nextHelloTimespan=" + nextHelloTimespan +
                    '}';
        }
    }

    public static class Param {
        public int clientType;
        public String uuid;
        public String openId;

        public List<ByteString> roomIdList;
        public List<ChatRoomHelloReq.SessionInfo> sessionInfos;

        @Override
        public String toString() {
            return "Param{" +
                    "clientType=" + clientType +
                    ", uuid='" + uuid + '\'' +
                    ", openId='" + openId + '\'' +
                    ", roomIdList=" + roomIdList +
                    ", sessionInfos=" + sessionInfos +
                    '}';
        }
    }

}
