/*
 * Requests one page of a topic's main comments ordered by time and converts the reply into a page
 * of comment entities. It follows the same two-step cycle as the hot list: buildRequest stores the
 * Param and reads the cursor saved for the requested page, then parseNewestPage reads that Param
 * and saves the server's cursor for the following page. Its own prefix and subcommand keep its
 * cursors in separate keys of the shared static map. Calls must therefore go build-then-parse on
 * one instance, page by page, for start and start_time to advance.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CommentItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListTimeReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListTimeRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

public class CommentByNewestProto extends CommentParentProto {

    @Override
    public CommentPageEntity parseResponse(byte[] bytes) {
        return parseNewestPage(bytes);
    }

    @Override
    public byte[] encodeRequest(Param o) {
        return buildRequest(o);
    }

    @Override
    protected String getPrefix() {
        // This prefix separates time-ordered cursors from hot-ordered ones for the same topic and
        // page.
        return "newest";
    }

    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_TIME.getValue();
    }

    public byte[] buildRequest(Param param) {
        // getAppId reads this field, so it must be assigned before app_id is set.
        this.param = param;

        GetMainCommentListTimeReq.Builder req = new GetMainCommentListTimeReq.Builder();

        req.app_id(getAppId());
        req.client_type(getClientType());
        req.op_uuid(nonEmptyOrSpace(param.uuid));
        req.op_device_id(param.deviceId);
        req.topic_id(param.topicId);

        // A missing entry falls back to start 0 and an empty start_time, which is the case for a
        // first page.
        Object index = getCached(splitKey(param.topicId, param.page));
        req.start(index != null && index instanceof Integer ? (Integer) index : 0);

        Object extraIndex = getCached(extraSplitKey(param.topicId, param.page));
        req.start_time(extraIndex == null ? "" : String.valueOf(extraIndex));

        req.num(param.pageSize);

        // The full Param, uuid and deviceId included, is written to the log on every request.
        TLog.e("CommentByNewestProvider", "param:" + param.toString());

        return req.build().toByteArray();
    }

    public CommentPageEntity parseNewestPage(byte[] bytes) {
        CommentPageEntity pageModel = new CommentPageEntity();

        try {
            GetMainCommentListTimeRsp rsp = WireHelper.wire().parseFrom(bytes, GetMainCommentListTimeRsp.class);

            pageModel.result = Wire.get(rsp.result, GetMainCommentListTimeRsp.DEFAULT_RESULT);
            pageModel.errMsg = Wire.get(rsp.error_msg, "");

            // On a nonzero result the page is returned with only the code and message, and no
            // cursor is saved.
            if (pageModel.result == 0) {
                int newCount = Wire.get(rsp.total_num, GetMainCommentListTimeRsp.DEFAULT_TOTAL_NUM);
                int nextIndex = Wire.get(rsp.next_start, GetMainCommentListTimeRsp.DEFAULT_NEXT_START);
                String nextTime = Wire.get(rsp.start_time, "");

                // For example, parsing page 3 with next_start 45 stores 45 under the page-4 key,
                // so the next buildRequest for page 4 sends start 45.
                putCached(splitKey((param).topicId, param.page + 1), nextIndex);
                putCached(extraSplitKey((param).topicId, param.page + 1), nextTime);

                // hasNext is derived only from next_start being nonzero; total_num is passed
                // through as the total count.
                fillPage(pageModel, nextIndex != 0, (param).page, "" + nextIndex, newCount);

                for (CommentItem item : rsp.time_comment_list) {
                    CommentEntity comment = toCommentEntity(param, item);
                    if (comment != null) {
                        pageModel.addComment(comment);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // A failure to parse or convert gives -3 and the send-failure message.
            pageModel.result = -3;
            pageModel.errMsg = ProtocolResult.ERROR_MSG__SENDFAIL;
        }

        return pageModel;
    }
}
