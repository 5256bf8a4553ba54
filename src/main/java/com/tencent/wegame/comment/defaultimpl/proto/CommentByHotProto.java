/*
 * Requests one page of a topic's main comments in hot order and turns the reply into a page of
 * comment entities. buildRequest stores the Param on the instance and reads the paging cursor
 * saved for this topic and page. parseHotPage reads that same stored Param, so it depends on
 * buildRequest having run first on this instance. After a successful parse, the cursor returned by
 * the server is saved under the key for page + 1, and the next buildRequest for that page picks it
 * up.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CommentItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListHotReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListHotRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetReplyListHotRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

public class CommentByHotProto extends CommentParentProto {

    @Override
    public CommentPageEntity parseResponse(byte[] bytes) {
        return parseHotPage(bytes);
    }

    @Override
    public byte[] encodeRequest(Param o) {
        return buildRequest(o);
    }

    @Override
    protected String getPrefix() {
        // The prefix keeps this class's cursor keys apart from those of the other list protocols;
        // cacheKey also adds the command pair.
        return "hot";
    }

    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_HOT.getValue();
    }

    public byte[] buildRequest(Param param) {
        // This must come first: getAppId reads this.param, and parseHotPage later reads it too.
        this.param = param;

        GetMainCommentListHotReq.Builder req = new GetMainCommentListHotReq.Builder();

        req.app_id(getAppId());
        req.client_type(getClientType());
        req.op_uuid(nonEmptyOrSpace(param.uuid));
        req.op_device_id(param.deviceId);
        req.topic_id(param.topicId);

        // With no saved cursor, as on a first page or on a page never reached through
        // parseHotPage, the request starts at 0 with an empty start_time.
        Object index = getCached(splitKey(param.topicId, param.page));
        req.start(index != null && index instanceof Integer ? (Integer) index : 0);

        Object extraIndex = getCached(extraSplitKey(param.topicId, param.page));
        req.start_time(extraIndex == null ? "" : String.valueOf(extraIndex));

        req.num(param.pageSize);

        return req.build().toByteArray();
    }

    public CommentPageEntity parseHotPage(byte[] bytes) {
        CommentPageEntity pageModel = new CommentPageEntity();

        try {
            GetMainCommentListHotRsp rsp = WireHelper.wire().parseFrom(bytes, GetMainCommentListHotRsp.class);

            pageModel.result = Wire.get(rsp.result, GetMainCommentListHotRsp.DEFAULT_RESULT);
            pageModel.errMsg = Wire.get(rsp.error_msg, "");

            // Cursors and counts are only read on result 0; on a nonzero result the page carries
            // just the code and message.
            if (pageModel.result == 0) {
                int hotCount = Wire.get(rsp.total_num, GetReplyListHotRsp.DEFAULT_TOTAL_NUM);
                int nextIndex = Wire.get(rsp.next_start, GetReplyListHotRsp.DEFAULT_NEXT_START);
                String nextTime = Wire.get(rsp.start_time, "");
                // For example, page 1 with next_start 20 saves 20 for page 2 and reports hasNext
                // true with next flag "20"; a next_start of 0 means there is no further page.
                putCached(splitKey((param).topicId, param.page + 1), nextIndex);
                putCached(extraSplitKey((param).topicId, param.page + 1), nextTime);

                fillPage(pageModel, nextIndex != 0, (param).page, "" + nextIndex, hotCount);

                // Items that convert to null are skipped rather than added.
                for (CommentItem item : rsp.hot_comment_list) {
                    CommentEntity comment = toCommentEntity(param, item);
                    if (comment != null) {
                        pageModel.addComment(comment);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception, a parse failure included, gives -3 with the send-failure message and
            // an empty comment list.
            pageModel.result = -3;
            pageModel.errMsg = ProtocolResult.ERROR_MSG__SENDFAIL;
        }

        return pageModel;
    }
}
