/*
 * Encodes a request to report one comment with a numeric reason and decodes the server's result
 * code and message. encodeRequest casts its argument to Param and hands it to buildRequest, which
 * stores it in the inherited param field so getAppId can read the app id from it. parseResponse
 * routes the reply bytes to parseReportResponse.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.ReportCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.ReportCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

public class ReportCommentProto extends BaseCommentProtocol {
    @Override
    public ProtocolResult parseResponse(byte[] data) {
        return parseReportResponse(data);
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
        return commentsvr_subcmd.SUBCMD_REPORT_COMMENT.getValue();
    }

    /**
     * Immutable inputs for one report; reason is forwarded unchanged as the request's reason
     * field.
     */
    public static class Param {
        public final int appId;
        public final String uuid;
        public final String deviceId;

        public final String topicId;
        public final String commentId;
        public final int reason;

        public Param(int appId, String uuid, String deviceId,
                     String topicId, String commentId,
                     int reason) {
            this.appId = appId;
            this.uuid = uuid;
            this.deviceId = deviceId;
            this.topicId = topicId;
            this.commentId = commentId;
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "appId=" + appId +
                    ", uuid='" + uuid + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", topicId='" + topicId + '\'' +
                    ", commentId='" + commentId + '\'' +
                    ", reason=" + reason +
                    '}';
        }
    }

    /**
     * The assignment to this.param has to come before getAppId, since getAppId casts and reads
     * that field. Unlike the reply and favour requests, no game data or topic data is attached.
     */
    public byte[] buildRequest(Param param) {
        this.param = param;

        ReportCommentReq.Builder builder = new ReportCommentReq.Builder();
        builder.app_id(getAppId());
        builder.client_type(getClientType());
        builder.op_uuid(nonEmptyOrSpace(param.uuid));
        builder.op_device_id(param.deviceId);
        builder.topic_id(param.topicId);
        builder.comment_id(param.commentId);
        builder.reason(param.reason);
        return builder.build().toByteArray();
    }

    /**
     * Adds nothing beyond the inherited result code and message, so its string form shows just
     * those two.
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
     * Missing fields fall back to the generated default result and an empty message. Any exception
     * during parsing, not only an I/O error, sets result -4 with the shared server-failure
     * message, so the method always returns a result instead of throwing.
     */
    public Result parseReportResponse(byte[] bodyData) {
        Result result = new Result();
        try {
            ReportCommentRsp rsp = WireHelper.wire().parseFrom(bodyData, ReportCommentRsp.class);
            result.result = Wire.get(rsp.result, ReportCommentRsp.DEFAULT_RESULT);
            result.errMsg = Wire.get(rsp.error_msg, "");
        } catch (Exception e) {
            e.printStackTrace();
            result.result = -4;
            result.errMsg = ProtocolResult.ERROR_MSG__SERVERFAIL;
        }
        return result;
    }
}
