/*
 * Encodes a request to delete one comment and decodes the server's result code and message. It
 * extends the raw BaseCommentProtocol, so encodeRequest and getAppId cast the Object argument and
 * the inherited param field to this class's Param. Passing any other type fails with
 * ClassCastException. buildRequest must store the Param before getAppId is called. The Result
 * carries nothing beyond the code and message.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.DelCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.DelCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

public class DelCommentProto extends BaseCommentProtocol {

    @Override
    public ProtocolResult parseResponse(byte[] bytes) {
        return parseDelResult(bytes);
    }

    @Override
    public byte[] encodeRequest(Object o) {
        // The cast is needed because the raw base type passes the parameter as Object.
        return buildRequest((Param) o);
    }

    @Override
    protected int getAppId() {
        // This is valid only after buildRequest has stored a Param of this class.
        return ((Param) param).appId;
    }

    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_DEL_COMMENT.getValue();
    }

    public byte[] buildRequest(Param param) {
        // This is set before getAppId below, which reads appId from this field.
        this.param = param;

        DelCommentReq.Builder req = new DelCommentReq.Builder();

        req.app_id(getAppId());
        req.client_type(getClientType());
        req.op_uuid(nonEmptyOrSpace(param.uuid));
        req.op_device_id(param.deviceId);
        req.topic_id(param.topicId);
        req.comment_id(param.commentId);
        // The acting user goes in op_uuid and the comment's sender in comment_uuid, as separate
        // fields.
        req.comment_uuid(param.commentSenderUuid);

        return req.build().toByteArray();
    }

    public Result parseDelResult(byte[] bytes) {
        Result result = new Result();

        try {
            DelCommentRsp rsp = WireHelper.wire().parseFrom(bytes, DelCommentRsp.class);

            // Success is signalled by the server's result code alone; no other response field is
            // read.
            result.result = Wire.get(rsp.result, DelCommentRsp.DEFAULT_RESULT);
            result.errMsg = Wire.get(rsp.error_msg, "");

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception while parsing gives -4 with the server-failure message, unlike the -3
            // used by the list protocols.
            result.result = -4;
            result.errMsg = ProtocolResult.ERROR_MSG__SERVERFAIL;
        }

        return result;
    }

    /**
     * Adds only a toString to ProtocolResult.
     */
    public static class Result extends ProtocolResult {
        @Override
        public String toString() {
            return "Result{" +
                    "result=" + result +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }
    }

    /**
     * All fields are final and set by the single constructor.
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

        @Override
        public String toString() {
            return "Param{" +
                    "appId=" + appId +
                    ", uuid='" + uuid + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", topicId='" + topicId + '\'' +
                    ", commentId='" + commentId + '\'' +
                    ", commentSenderUuid='" + commentSenderUuid + '\'' +
                    '}';
        }
    }
}
