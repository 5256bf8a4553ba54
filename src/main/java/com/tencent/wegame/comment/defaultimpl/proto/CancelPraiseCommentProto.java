/*
 * Builds and parses the cancel-praise request for a comment. buildRequest stores the parameters
 * before encoding them into a CancelFavourCommentReq, so getAppId can read them. parseResult turns
 * the CancelFavourCommentRsp bytes into a Result with a code and a message, using defaults for
 * absent fields.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CancelFavourCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CancelFavourCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.TopicData;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

/**
 * DES: 取消赞
 **/
public class CancelPraiseCommentProto extends BaseCommentProtocol<CancelPraiseCommentProto.Param, CancelPraiseCommentProto.Result> {

    /**
     * Holds who cancels the praise (uuid, deviceId) and which comment is targeted (topicId,
     * commentId, commentSenderUuid); the constructor fields are final.
     */
    public static class Param {
        public final int appId;
        public final String uuid;
        public final String deviceId;
        public final String topicId;
        public final String commentId;
        public final String commentSenderUuid;

        public Param(int appId, String uuid, String deviceId, String topicId, String commentId, String commentSenderUuid) {
            this.appId = appId;
            this.uuid = uuid;
            this.deviceId = deviceId;
            this.topicId = topicId;
            this.commentId = commentId;
            this.commentSenderUuid = commentSenderUuid;
        }

        public long gameUin;
        public int gameRegion;
        public TopicData topicData;

        @Override
        public String toString() {
            return "Param{" +
                    "appId=" + appId +
                    ", uuid='" + uuid + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", topicId='" + topicId + '\'' +
                    ", commentId='" + commentId + '\'' +
                    ", commentSenderUuid='" + commentSenderUuid + '\'' +
                    ", gameUin=" + gameUin +
                    ", gameRegion=" + gameRegion +
                    ", topicData=" + topicData +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        @Override
        public String toString() {
            return "Result{" +
                    "result=" + result +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }
    }

    @Override
    protected int getAppId() {
        // Reads the stored param, so it is valid only after buildRequest has assigned it; before
        // that, param is null.
        return param.appId;
    }

    @Override
    public byte[] encodeRequest(Param param) {
        // Both interface hooks delegate to the public builder and parser below.
        return buildRequest(param);
    }

    @Override
    public Result parseResponse(byte[] responseBytes) {
        return parseResult(responseBytes);
    }

    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }


    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_CANCEL_FAVOUR_COMMENT.getValue();
    }

    /**
     * 构造请求包体
     *
     * @param param
     * @return
     */
    public byte[] buildRequest(Param param) {
        // Must come first, because getAppId on the next lines reads this field.
        this.param = param;
        CancelFavourCommentReq.Builder builder = new CancelFavourCommentReq.Builder();
        builder.app_id(getAppId());
        builder.client_type(getClientType());
        // A null or empty operator uuid is sent as a single space; the other string fields are
        // passed as given.
        builder.op_uuid(nonEmptyOrSpace(param.uuid));
        builder.op_device_id(param.deviceId);
        builder.topic_id(param.topicId);
        builder.comment_id(param.commentId);
        builder.comment_uuid(param.commentSenderUuid);
        CancelFavourCommentReq cmd = builder.build();
        return cmd.toByteArray();
    }

    /**
     * 解析结果
     *
     * @param responseBytes
     * @return
     */
    public Result parseResult(byte[] responseBytes) {
        Result ret = new Result();
        try {
            CancelFavourCommentRsp rsp = WireHelper.wire().parseFrom(responseBytes, CancelFavourCommentRsp.class);
            // Wire.get returns the given default when the server omitted the field, so a response
            // without error_msg yields an empty message.
            ret.result = Wire.get(rsp.result, CancelFavourCommentRsp.DEFAULT_RESULT);
            ret.errMsg = Wire.get(rsp.error_msg, "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including malformed bytes, is reported as result -4 with the
            // server-failure message instead of throwing.
            ret.result = -4;
            ret.errMsg = ProtocolResult.ERROR_MSG__SERVERFAIL;
        }

        return ret;
    }

}
