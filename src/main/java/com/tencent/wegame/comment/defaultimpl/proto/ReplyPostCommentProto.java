/*
 * Builds the request for posting a reply under an existing comment and parses the server's answer
 * into a comment id and post time. The caller fills a Param, and encodeRequest passes it to
 * buildRequest, which keeps it in the inherited param field so getAppId can read the app id from
 * it. Reply bytes later go through parseResponse to parseReplyResponse. The request names both a
 * parent comment and the specific comment being answered, so a reply can sit under a main comment
 * while still pointing at another reply.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentToCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentToCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GameData;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.TopicData;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

import java.io.IOException;
import java.util.Arrays;

import okio.ByteString;

public class ReplyPostCommentProto extends BaseCommentProtocol {

    @Override
    public ProtocolResult parseResponse(byte[] data) {
        return parseReplyResponse(data);
    }

    @Override
    public byte[] encodeRequest(Object param) {
        return buildRequest((Param) param);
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
        return commentsvr_subcmd.SUBCMD_ADD_COMMENT_TO_COMMENT.getValue();
    }


    /**
     * Carries everything one reply needs. The constructor sets only the identity, topic and
     * comment fields; gameUin, gameRegion and userExtData keep 0, 0 and null unless assigned
     * afterwards, and buildRequest sends those values as they are.
     */
    public static class Param {
        public int appId;
        public String uuid;
        public String deviceId;

        public String topicId;
        public String content;

        public String toCommentId;
        public String toCommentUuid;
        public String toCommentContent;
        public String mainCommentId;
        public String mainCommentUuid;

        public TopicData topicData;

        public long gameUin;
        public int gameRegion;
        public byte[] userExtData;

        public Param(int appId, String uuid, String deviceId,
                     String topicId, String content,
                     String toCommentId, String toCommentUuid, String toCommentContent,
                     String mainCommentId, String mainCommentUuid, TopicData topicData) {
            this.appId = appId;
            this.uuid = uuid;
            this.deviceId = deviceId;

            this.topicId = topicId;
            this.content = content;

            this.toCommentId = toCommentId;
            this.toCommentUuid = toCommentUuid;
            this.toCommentContent = toCommentContent;
            this.mainCommentId = mainCommentId;
            this.mainCommentUuid = mainCommentUuid;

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
                    ", toCommentId='" + toCommentId + '\'' +
                    ", toCommentUuid='" + toCommentUuid + '\'' +
                    ", toCommentContent='" + toCommentContent + '\'' +
                    ", mainCommentId='" + mainCommentId + '\'' +
                    ", mainCommentUuid='" + mainCommentUuid + '\'' +
                    ", gameUin=" + gameUin +
                    ", gameRegion=" + gameRegion +
                    ", userExtData=" + Arrays.toString(userExtData) +
                    ", topicData=" + topicData +
                    '}';
        }
    }

    /**
     * Stores param before calling getAppId, which reads the app id from that field.
     */
    public byte[] buildRequest(Param param) {
        this.param = param;
        AddCommentToCommentReq.Builder builder = new AddCommentToCommentReq.Builder();
        builder.app_id(getAppId());
        builder.client_type(getClientType());
        builder.op_uuid(nonEmptyOrSpace(param.uuid));
        builder.op_device_id(param.deviceId);
        builder.topic_id(param.topicId);
        // the parent is the main comment when known, otherwise the comment being replied to
        if (TextUtils.isEmpty(param.mainCommentId)) {
            builder.parent_comment_id(param.toCommentId);
        } else {
            builder.parent_comment_id(param.mainCommentId);
        }
        // The parent uuid is chosen separately from the parent id, so an empty mainCommentUuid
        // falls back to toCommentUuid even when mainCommentId is set. For example, mainCommentId
        // c1 with toCommentId c2 gives parent c1 and reply_comment_id c2.
        if (TextUtils.isEmpty(param.mainCommentUuid)) {
            builder.parent_comment_uuid(param.toCommentUuid);
        } else {
            builder.parent_comment_uuid(param.mainCommentUuid);
        }
        // The reply target's id, uuid and text are always sent as reply_* fields, even when the
        // same comment also became the parent; both texts go out as UTF-8 bytes.
        builder.reply_comment_content(ByteString.encodeUtf8(param.toCommentContent));
        builder.reply_comment_id(param.toCommentId);
        builder.reply_comment_uuid(param.toCommentUuid);
        builder.content(ByteString.encodeUtf8(param.content));
        if (param.topicData != null) {
            builder.topic_data(param.topicData);
        }

        GameData.Builder game_data = new GameData.Builder();
        game_data.uin(param.gameUin);
        game_data.area_id(param.gameRegion);
        game_data.game_id(0);
        // User extension bytes are wrapped into the game data only when set, so an unset array
        // leaves that field absent.
        if (param.userExtData != null) {
            game_data.user_ext_data(ByteString.of(param.userExtData));
        }
        builder.game_data(game_data.build());
        return builder.build().toByteArray();
    }

    /**
     * Adds the id the server assigned to the new reply and its post time in milliseconds.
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

    public Result parseReplyResponse(byte[] bodyData) {
        Result result = new Result();
        // Post time starts as the local clock and keeps that value whenever the server does not
        // report success or the body fails to parse.
        result.postTime = System.currentTimeMillis();
        try {
            AddCommentToCommentRsp rsp = WireHelper.wire().parseFrom(bodyData, AddCommentToCommentRsp.class);
            result.result = Wire.get(rsp.result, AddCommentToCommentRsp.DEFAULT_RESULT);
            result.errMsg = Wire.get(rsp.error_msg, "");
            // Comment id and server time are read only for result 0; a timestamp of 5 becomes 5000
            // ms, and an absent one uses the generated default times 1000.
            if (result.result == 0) {
                result.commentId = rsp.comment_id;
                // server timestamp is in seconds
                result.postTime = (Wire.get(rsp.timestamp, AddCommentToCommentRsp.DEFAULT_TIMESTAMP) * 1000L);
            }
        } catch (IOException e) {
            // Only an IOException from parsing is caught; the result becomes -4 with the shared
            // server-failure message.
            TLog.printStackTrace(e);
            result.result = -4;
            result.errMsg = ProtocolResult.ERROR_MSG__SERVERFAIL;
        }
        return result;
    }
}
