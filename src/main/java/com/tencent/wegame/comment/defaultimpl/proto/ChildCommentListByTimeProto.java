/*
 * Requests one page of replies under a comment in time order and converts the response into a
 * CommentPageEntity. It uses the same cursor scheme as the hot-order variant. The start offset and
 * start time cached for the requested page go into the request. A successful response caches
 * next_start and start_time for page + 1, keyed by the parent comment id.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.comment.model.ReplyCommentEntity;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetReplyListHotRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetReplyListTimeReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetReplyListTimeRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.ReplyItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

import java.util.List;

/**
 * CMD : CMD_COMMENT_SVR
 * SUB_CMD : SUBCMD_GET_REPLY_LIST_TIME
 * 描述 : 获取评论的回复列表
 */
public class ChildCommentListByTimeProto extends CommentParentProto {


    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }

    @Override
    protected String getPrefix() {
        return "child-time";
    }

    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_GET_REPLY_LIST_TIME.getValue();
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
        GetReplyListTimeReq.Builder builder = new GetReplyListTimeReq.Builder();
        builder.app_id(getAppId());
        builder.client_type(getClientType());
        builder.op_uuid(nonEmptyOrSpace(param.uuid));
        builder.op_device_id(param.deviceId);
        builder.comment_id(param.commentId);
        int start = 0;

        // Looks up the offset cached for this comment id and page; with no entry, as on page 0,
        // start stays 0.
        Object startObject = getCached(splitKey(param.commentId, param.page));

        if (startObject != null && startObject instanceof Integer) {
            start = (int) startObject;
        }

        builder.start(start);

        // The time cursor is read from a second key for the same comment and page and turned into
        // a string; if it is absent, an empty string is sent.
        Object startTimeObject = getCached(extraSplitKey(param.commentId, param.page));

        String startTime = "";

        if (startTimeObject != null) {
            startTime = String.valueOf(startTimeObject);
        }

        builder.start_time(startTime);
        // pageSize sets how many replies the server may return for this page.
        builder.num(param.pageSize);
        GetReplyListTimeReq cmd = builder.build();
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
            GetReplyListTimeRsp rsp = WireHelper.wire().parseFrom(responseBytes, GetReplyListTimeRsp.class);
            ret.result = Wire.get(rsp.result, GetReplyListTimeRsp.DEFAULT_RESULT);
            ret.errMsg = Wire.get(rsp.error_msg, "");

            // Cursors are cached and replies read only for result 0; any other result gives the
            // caller an empty page with the server's code and message.
            if (ret.result == 0) {
                // Absent total or next_start fields fall back to the defaults declared on
                // GetReplyListHotRsp.
                int total = Wire.get(rsp.total_num, GetReplyListHotRsp.DEFAULT_TOTAL_NUM);
                int next_start = Wire.get(rsp.next_start, GetReplyListHotRsp.DEFAULT_NEXT_START);
                String startTime = Wire.get(rsp.start_time, "");

                // Writing under page + 1 lets the next buildRequest pick these values up; e.g.
                // page 2 answered with next_start 45 makes page 3 start at 45.
                putCached(splitKey(param.commentId, param.page + 1), Integer.valueOf(next_start));
                putCached(extraSplitKey(param.commentId, param.page + 1), startTime);

                // Only a non-zero next_start makes the boolean argument true.
                fillPage(ret, next_start != 0, param.page, next_start + "", total);

                List<ReplyItem> replies = rsp.time_reply_list;
                for (ReplyItem reply : replies) {
                    // Null conversions are dropped; each kept reply records the topic and the
                    // parent comment id it belongs to.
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
            // Any exception while parsing or converting yields result -3 with the send-failure
            // message.
            ret.result = -3;
            ret.errMsg = ProtocolResult.ERROR_MSG__SENDFAIL;
        }

        return ret;
    }

}
