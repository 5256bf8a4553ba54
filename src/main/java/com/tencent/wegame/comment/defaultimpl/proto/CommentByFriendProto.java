/*
 * Requests one page of friends' comments on a topic and converts the response into a
 * CommentPageEntity; it uses the async-handler command family rather than the comment server.
 * Paging is keyed by topic id. buildRequest sends the start offset cached for the requested page,
 * and a successful parse caches next_start for page + 1. Unlike the reply lists, there is no
 * start-time cursor.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CommentItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetReplyListHotRsp;
import com.tencent.wegame.framework_comment_pb.mlol_async_handler.GetFriendCommentByTopicIdReq;
import com.tencent.wegame.framework_comment_pb.mlol_async_handler.GetFriendCommentByTopicIdRsp;
import com.tencent.wegame.framework_comment_pb.mlol_async_handler.mlol_async_handler_cmd_types;
import com.tencent.wegame.framework_comment_pb.mlol_async_handler.mlol_async_handler_subcmd_types;

import java.util.List;

/**
 * 获取好友的评论
 */
public class CommentByFriendProto extends CommentParentProto {

    @Override
    public int getCommand() {
        return mlol_async_handler_cmd_types.CMD_MLOL_ASYNC_HANDLER.getValue();
    }

    @Override
    protected String getPrefix() {
        return "friend";
    }

    @Override
    public int getSubCommand() {
        return mlol_async_handler_subcmd_types.SUBCMD_GET_FRIEND_COMMENTS_BYTOPIC_ID.getValue();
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
        GetFriendCommentByTopicIdReq.Builder builder = new GetFriendCommentByTopicIdReq.Builder();
        builder.app_id(getAppId());
        builder.client_type(getClientType());
        // This request carries the user in a uuid field, sent as a single space when null or
        // empty.
        builder.uuid(nonEmptyOrSpace(param.uuid));
        builder.topic_id(param.topicId);
        int start = 0;

        // The key uses topicId, not commentId; with no Integer cached for this topic and page,
        // start stays 0.
        Object startObject = getCached(splitKey(param.topicId, param.page));

        if (startObject != null && startObject instanceof Integer) {
            start = (int) startObject;
        }

        builder.start(start);
        // pageSize caps how many comments are requested.
        builder.num(param.pageSize);
        GetFriendCommentByTopicIdReq cmd = builder.build();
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
            GetFriendCommentByTopicIdRsp rsp = WireHelper.wire().parseFrom(responseBytes, GetFriendCommentByTopicIdRsp.class);
            ret.result = Wire.get(rsp.result, GetFriendCommentByTopicIdRsp.DEFAULT_RESULT);
            ret.errMsg = Wire.get(rsp.error_msg, "");

            // Results other than 0 leave the page empty and the cursor uncached, carrying only the
            // server's code and message.
            if (ret.result == 0) {
                int total = Wire.get(rsp.total_num, GetReplyListHotRsp.DEFAULT_TOTAL_NUM);
                int next_start = Wire.get(rsp.next_start, GetReplyListHotRsp.DEFAULT_NEXT_START);
                // 与构造请求时使用同一个键，以便翻页时取到下一页的起始位置
                putCached(splitKey(param.topicId, param.page + 1), Integer.valueOf(next_start));
                // The boolean argument is true only for a non-zero next_start; e.g. next_start 10
                // gives true and the cursor string "10", while 0 gives false.
                fillPage(ret, next_start != 0, param.page, next_start + "", total);

                List<CommentItem> replies = rsp.comment_list;
                for (CommentItem reply : replies) {
                    // Items are converted with toCommentEntity as top-level comments; null results
                    // are skipped and, unlike the reply lists, no topic or parent id is set here.
                    CommentEntity comment = toCommentEntity(param, reply);
                    if (comment != null) {
                        ret.addComment(comment);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures map to result -3 with the send-failure message.
            ret.result = -3;
            ret.errMsg = ProtocolResult.ERROR_MSG__SENDFAIL;
        }

        return ret;
    }

}
