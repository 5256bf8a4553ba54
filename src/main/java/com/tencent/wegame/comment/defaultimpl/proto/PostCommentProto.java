/*
 * Encodes a new top-level comment for a topic, with optional topic data and a game-data block, and
 * decodes the server's acknowledgement into a comment id and post time. Like the delete protocol,
 * it works on the raw base type and casts the Object argument and the stored param to its own
 * Param. buildRequest must assign this.param before getAppId reads it. Param is mutable: its
 * constructor leaves gameUin, gameRegion and userExtData at 0, 0 and null unless they are assigned
 * afterwards.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GameData;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.TopicData;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

import java.io.IOException;
import java.util.Arrays;

import okio.ByteString;

public class PostCommentProto extends BaseCommentProtocol {

    @Override
    public ProtocolResult parseResponse(byte[] bytes) {
        return parsePostResult(bytes);
    }

    @Override
    public byte[] encodeRequest(Object o) {
        // The raw base type hands over an Object, so anything but this class's Param fails the
        // cast.
        return buildRequest((Param) o);
    }

    @Override
    protected int getAppId() {
        return ((Param) param).appId;
    }

    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_ADD_COMMENT.getValue();
    }

    public byte[] buildRequest(Param param) {
        // This assignment must precede getAppId, which reads appId from the stored param.
        this.param = param;

        AddCommentReq.Builder req = new AddCommentReq.Builder();

        req.app_id(getAppId());
        req.client_type(getClientType());

        req.op_uuid(nonEmptyOrSpace(param.uuid));
        req.op_device_id(param.deviceId);

        req.topic_id(param.topicId);
        // The comment text is sent as UTF-8 bytes rather than as a string field.
        req.content(ByteString.encodeUtf8(param.content));

        // topic_data is set only when supplied; otherwise the field stays unset in the request.
        if (param.topicData != null) {
            req.topic_data(param.topicData);
        }

        // game_data is always sent. game_id is fixed at 0, and uin and area_id take the Param
        // values, which are 0 when never assigned.
        GameData.Builder gameData = new GameData.Builder();
        gameData.uin(param.gameUin);
        gameData.area_id(param.gameRegion);
        gameData.game_id(0);
        // The extra user bytes are wrapped only when present; the list protocols read the same
        // user_ext_data field back into extraUserData.
        if (param.userExtData != null) {
            gameData.user_ext_data(ByteString.of(param.userExtData));
        }

        req.game_data(gameData.build());

        return req.build().toByteArray();
    }

    public Result parsePostResult(byte[] bytes) {
        Result result = new Result();

        // This is preset to the local clock, so the result carries a post time even when the
        // server reports failure or parsing throws.
        result.postTime = System.currentTimeMillis();

        try {

            AddCommentRsp rsp = WireHelper.wire().parseFrom(bytes, AddCommentRsp.class);

            result.result = Wire.get(rsp.result, AddCommentRsp.DEFAULT_RESULT);
            result.errMsg = Wire.get(rsp.error_msg, "");

            if (result.result == 0) {
                result.commentId = rsp.comment_id;
                // The server timestamp is in seconds; the long literal makes the multiply run in
                // long, so milliseconds do not overflow int.
                result.postTime = Wire.get(rsp.timestamp, AddCommentRsp.DEFAULT_TIMESTAMP) * 1000L;
            }

        } catch (IOException e) {
            TLog.printStackTrace(e);

            // Only an IOException from parsing is caught here. It gives -4 with the server-failure
            // message, leaving commentId null and postTime at the local clock.
            result.result = -4;
            result.errMsg = ProtocolResult.ERROR_MSG__SERVERFAIL;
        }

        return result;
    }

    /**
     * commentId is set only on result 0, and postTime is in milliseconds.
     */
    public static class Result extends ProtocolResult {
        public String commentId;
        public long postTime;

        @Override
        public String toString() {
            return "Result{" +
                    "result=" + result +
                    ", errMsg='" + errMsg + '\'' +
                    ", commentId='" + commentId + '\'' +
                    ", postTime=" + postTime +
                    '}';
        }
    }

    /**
     * Fields are public and non-final, unlike the other Params here, so the game fields and extra
     * bytes can be filled in after construction.
     */
    public static class Param {
        public int appId;
        public String uuid;
        public String deviceId;
        public String topicId;
        public String content;

        public long gameUin;
        public int gameRegion;

        public byte[] userExtData;
        public TopicData topicData;

        public Param(int appId, String uuid, String deviceId, String topicId, String content, TopicData topicData) {
            this.appId = appId;
            this.uuid = uuid;
            this.deviceId = deviceId;
            this.topicId = topicId;
            this.content = content;
            this.topicData = topicData;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "appId=" + appId +
                    ", uuid='" + uuid + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", topicId='" + topicId + '\'' +
                    ", content='" + content + '\'' +
                    ", gameUin=" + gameUin +
                    ", gameRegion=" + gameRegion +
                    ", userExtData=" + Arrays.toString(userExtData) +
                    ", topicData=" + topicData +
                    '}';
        }
    }

}
