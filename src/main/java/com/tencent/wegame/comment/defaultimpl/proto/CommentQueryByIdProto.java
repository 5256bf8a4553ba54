/*
 * Fetches a single main comment or a single reply by id and wraps it in a one-item page.
 * buildRequest stores the Param that parseQueryPage later reads, so the two must run in that order
 * on one instance. Param.queryType must be set beforehand, because its value becomes the request's
 * comment_flag. No paging cursor is read or written.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.comment.model.ReplyCommentEntity;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetCommentByCommentIdReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetCommentByCommentIdRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

public class CommentQueryByIdProto extends CommentParentProto {

    @Override
    public CommentPageEntity parseResponse(byte[] bytes) {
        return parseQueryPage(bytes);
    }

    @Override
    public byte[] encodeRequest(Param o) {
        return buildRequest(o);
    }

    @Override
    protected String getPrefix() {
        return "byId";
    }


    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_GET_COMMENT_BY_COMMENTID.getValue();
    }

    public byte[] buildRequest(Param param) {
        // getAppId reads this field, and parseQueryPage uses queryType from it.
        this.param = param;

        GetCommentByCommentIdReq.Builder req = new GetCommentByCommentIdReq.Builder();
        req.app_id(getAppId());
        req.client_type(getClientType());
        req.topic_id(param.topicId);
        req.comment_id(param.commentId);
        req.comment_flag(param.queryType.value);

        return req.build().toByteArray();
    }

    public CommentPageEntity parseQueryPage(byte[] bytes) {
        CommentPageEntity pageModel = new CommentPageEntity();
        try {
            GetCommentByCommentIdRsp rsp = WireHelper.wire().parseFrom(bytes, GetCommentByCommentIdRsp.class);

            pageModel.result = Wire.get(rsp.result, GetCommentByCommentIdRsp.DEFAULT_RESULT);
            pageModel.errMsg = Wire.get(rsp.error_msg, "");

            if (pageModel.result == 0) {
                // A lookup always reports no next page, page 0, an empty next flag and a total of
                // 1.
                fillPage(pageModel, false, 0, "", 1);
                // REPLY reads rsp.reply and gives it the Param's commentId as parent; any other
                // type reads rsp.comment.
                if (param.queryType == CommentQueryByIdType.REPLY) {
                    ReplyCommentEntity reply = toReplyEntity(param, rsp.reply);
                    pageModel.addComment(reply);
                } else {
                    CommentEntity comment = toCommentEntity(param, rsp.comment);
                    pageModel.addComment(comment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Parse or conversion failures give -3 with the send-failure message, as in the list
            // protocols.
            pageModel.result = -3;
            pageModel.errMsg = ProtocolResult.ERROR_MSG__SENDFAIL;
        }
        return pageModel;
    }

}
