/*
 * Requests one page of replies under a comment, ordered by popularity, and turns the response into
 * a CommentPageEntity. Paging cursors live in the cache inherited from CommentParentProto.
 * buildRequest reads the start offset and start time stored for the requested page, and a
 * successful parse stores the server's next_start and start_time under page + 1. Pages must
 * therefore be requested in order for the cursor to advance.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.comment.model.ReplyCommentEntity;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetReplyListHotReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetReplyListHotRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.ReplyItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

import java.util.List;

/**
 * CMD : CMD_COMMENT_SVR
 * SUB_CMD : SUBCMD_GET_REPLY_LIST_HOT
 * 描述 : 获取评论的回复列表
 */
public class ChildCommentListByHotProto extends CommentParentProto {


    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }

    @Override
    protected String getPrefix() {
        return "child-hot";
    }

    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_GET_REPLY_LIST_HOT.getValue();
    }

    @Override
    public byte[] encodeRequest(Param param) {
        return buildRequest(param);
    }

    @Override
    public CommentPageEntity parseResponse(byte[] responseBytes) {
        return parseCommentPage(responseBytes);
    }

    /**
     * 构造请求包体
     *
     * @param param
     * @return
     */
    public byte[] buildRequest(Param param) {
        this.param = param;
        GetReplyListHotReq.Builder builder = new GetReplyListHotReq.Builder();
        builder.app_id(getAppId());
        builder.client_type(getClientType());
        builder.op_uuid(nonEmptyOrSpace(param.uuid));
        builder.op_device_id(param.deviceId);
        builder.comment_id(param.commentId);
        // The first page has nothing cached yet, so it sends start 0; the instanceof check also
        // ignores any non-Integer value under this key.
        int start = 0;

        Object startObject = getCached(splitKey(param.commentId, param.page));

        if (startObject != null && startObject instanceof Integer) {
            start = (int) startObject;
        }
        builder.start(start);

        Object startTimeObject = getCached(extraSplitKey(param.commentId, param.page));

        // A missing time cursor is sent as an empty string.
        String startTime = "";

        if (startTimeObject != null) {
            startTime = String.valueOf(startTimeObject);
        }

        builder.start_time(startTime);
        builder.num(param.pageSize);
        GetReplyListHotReq cmd = builder.build();
        return cmd.toByteArray();
    }

    /**
     * 解析结果
     *
     * @param responseBytes
     * @return
     */
    public CommentPageEntity parseCommentPage(byte[] responseBytes) {
        CommentPageEntity ret = new CommentPageEntity();
        try {
            GetReplyListHotRsp rsp = WireHelper.wire().parseFrom(responseBytes, GetReplyListHotRsp.class);
            ret.result = Wire.get(rsp.result, GetReplyListHotRsp.DEFAULT_RESULT);
            ret.errMsg = Wire.get(rsp.error_msg, "");
            // On a non-zero server result the page stays empty with the server's code and message,
            // and no cursor is cached, so a retry reuses the same start.
            if (ret.result == 0) {
                int total = Wire.get(rsp.total_num, GetReplyListHotRsp.DEFAULT_TOTAL_NUM);
                int next_start = Wire.get(rsp.next_start, GetReplyListHotRsp.DEFAULT_NEXT_START);
                String startTime = Wire.get(rsp.start_time, "");

                // Example: for page 0, a response with next_start 20 caches 20 for page 1, so the
                // next buildRequest with page 1 sends start 20 and this start_time.
                putCached(splitKey(param.commentId, param.page + 1), Integer.valueOf(next_start));
                putCached(extraSplitKey(param.commentId, param.page + 1), startTime);

                // The boolean passed on is true only for a non-zero next_start: 20 gives true and
                // 0 gives false.
                fillPage(ret, next_start != 0, param.page, next_start + "", total);

                List<ReplyItem> replies = rsp.hot_reply_list;
                for (ReplyItem reply : replies) {
                    // Entries the converter returns as null are skipped; kept replies are tagged
                    // with the request's topic and with the id of the parent comment they answer.
                    ReplyCommentEntity comment = toReplyEntity(param, reply);
                    if (comment != null) {
                        comment.topicId = param.topicId;
                        comment.toCommentId = param.commentId;
                        ret.addComment(comment);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Parse or conversion errors become result -3 with the send-failure message, and any
            // replies already added stay in the page.
            ret.result = -3;
            ret.errMsg = ProtocolResult.ERROR_MSG__SENDFAIL;
        }

        return ret;
    }

}
