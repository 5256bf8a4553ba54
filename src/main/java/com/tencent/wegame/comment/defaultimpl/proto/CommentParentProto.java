/*
 * Shared base for the comment-list and comment-by-id protocols: it holds their request Param, a
 * static cursor map, and the conversion from wire items to comment entities. Subclasses build keys
 * with splitKey and extraSplitKey under their own prefix. cacheKey then scopes each key by command
 * and subcommand in hex, so protocols sharing the map do not collide. In this class, entries in
 * the map are only added or overwritten, so a cursor stays in place until a later parse replaces
 * it.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.tencent.wegame.comment.model.CommentEntity;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.comment.model.ReplyCommentEntity;
import com.tencent.wegame.comment.model.ReplyShowInfo;
import com.tencent.wegame.common.utils.ByteStringUtils;
import com.tencent.wegame.common.utils.CollectionUtils;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CommentItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.ReplyItem;

import java.util.HashMap;
import java.util.Map;

public abstract class CommentParentProto extends BaseCommentProtocol<CommentParentProto.Param, CommentPageEntity> {

    // Paging cursors shared by all instances, keyed by command, subcommand and page key
    private static Map<String, Object> cache = new HashMap<String, Object>();

    /**
     * Every field is final except queryType. page selects the cursor keys, and pageSize becomes
     * the requested count.
     */
    public static class Param {
        public final int appId;
        public final String uuid;
        public final String deviceId;
        public final String topicId;
        public final String commentId;
        public final int page;
        public final int pageSize;

        /**
         * Neither constructor sets this; only the by-id protocol reads it, and there it must be
         * set before encoding.
         */
        public CommentQueryByIdType queryType;

        /**
         * This constructor uses topicId as commentId as well.
         */
        public Param(int appId, String uuid, String deviceId, String topicId, int page, int pageSize) {
            this(appId, uuid, deviceId, topicId, topicId, page, pageSize);
        }

        public Param(int appId, String uuid, String deviceId, String topicId, String commentId, int page, int pageSize) {
            this.appId = appId;
            this.uuid = uuid;
            this.deviceId = deviceId;
            this.topicId = topicId;
            this.commentId = commentId;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "appId=" + appId +
                    ", uuid='" + uuid + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", topicId='" + topicId + '\'' +
                    ", commentId='" + commentId + '\'' +
                    ", page=" + page +
                    ", pageSize=" + pageSize +
                    ", type=" + queryType +
                    '}';
        }
    }

    @Override
    protected int getAppId() {
        return param.appId;
    }

    protected Object getCached(String key) {
        return cache.get(cacheKey(key));
    }

    public void putCached(String key, Object value) {
        cache.put(cacheKey(key), value);
    }

    protected String cacheKey(String key) {
        // For example, the key "hot_comment_split_t1_2" becomes "<command hex>_<subcommand
        // hex>_hot_comment_split_t1_2".
        return String.format("%s_%s_%s", Integer.toHexString(getCommand()), Integer.toHexString(getSubCommand()), key);
    }

    protected int toInt(Integer value) {
        // Maps an absent wire field to 0.
        return value == null ? 0 : value;
    }

    /**
     * Returns null for a null item; the list parsers skip such results.
     */
    protected CommentEntity toCommentEntity(Param param, CommentItem item) {
        if (item == null) return null;

        CommentEntity comment = new CommentEntity();
        comment.appId = param.appId;
        comment.topicId = param.topicId;
        comment.commentId = item.comment_id;
        comment.authorUuid = item.comment_uuid;
        comment.paraisedCount = toInt(item.favour_num);
        comment.content = ByteStringUtils.safeDecodeUtf8(item.content);
        // The server timestamp is in seconds. Widening to long before the multiply keeps
        // 1,700,000,000 s from overflowing int when it becomes 1,700,000,000,000 ms.
        comment.postTime = ((long) toInt(item.timestamp)) * 1000;

        comment.replyShowInfo = new ReplyShowInfo();
        comment.replyShowInfo.lastReplyUuid = item.last_reply_user;
        comment.replyShowInfo.allReplyCount = toInt(item.reply_num);
        // Only the first reply_ids entry feeds the reply preview, while reply_num supplies the
        // full count.
        if (!CollectionUtils.isEmpty(item.reply_ids)) {
            ReplyItem replyItem = item.reply_ids.get(0);
            comment.replyShowInfo.commentId = replyItem.reply_id;
            comment.replyShowInfo.fromUuid = replyItem.from_uuid;
            comment.replyShowInfo.toUuid = replyItem.to_uuid;
            comment.replyShowInfo.content = ByteStringUtils.safeDecodeUtf8(replyItem.content);
        }

        // Both levels are optional on the wire, so the extra user bytes are copied only when both
        // are present.
        if (item.game_data != null && item.game_data.user_ext_data != null) {
            comment.extraUserData = item.game_data.user_ext_data.toByteArray();
        }

        return comment;
    }

    /**
     * Builds a reply whose parentComment holds only the topic and comment id taken from the Param,
     * so Param.commentId must name the parent comment. Returns null for a null item.
     */
    protected ReplyCommentEntity toReplyEntity(Param param, ReplyItem replyItem) {
        if (replyItem == null) return null;

        ReplyCommentEntity comment = new ReplyCommentEntity();
        comment.appId = param.appId;
        comment.topicId = param.topicId;
        comment.commentId = replyItem.reply_id;
        comment.authorUuid = replyItem.from_uuid;
        comment.toUuid = replyItem.to_uuid;
        comment.paraisedCount = toInt(replyItem.favour_num);
        comment.content = ByteStringUtils.safeDecodeUtf8(replyItem.content);
        // The cast binds to toInt's result before the multiply, so seconds are converted to
        // milliseconds in long arithmetic.
        comment.postTime = ((long) toInt(replyItem.timestamp) * 1000);

        comment.parentComment = new CommentEntity();
        comment.parentComment.topicId = param.topicId;
        comment.parentComment.commentId = param.commentId;

        if (replyItem.game_data != null && replyItem.game_data.user_ext_data != null) {
            comment.extraUserData = replyItem.game_data.user_ext_data.toByteArray();
        }

        return comment;
    }

    /**
     * Copies the paging state into the page. In the list protocols, nextFlag is the server's next
     * start index as text.
     */
    protected void fillPage(CommentPageEntity pageModel, boolean hasNext, int page, String nextFlag, int totalCount) {
        pageModel.setHasNextPage(hasNext);
        pageModel.setPageIndex(page);
        pageModel.setNextPageFlag(nextFlag);
        pageModel.setTotalCount(totalCount);
    }

    /**
     * For example, prefix "hot", topic "t1" and page 2 give "hot_comment_split_t1_2"; the extra
     * key holds the start_time string for the same page.
     */
    protected String splitKey(String topicId, int page) {
        return getPrefix() + "_comment_split_" + topicId + "_" + page;
    }

    protected String extraSplitKey(String topicId, int page) {
        return getPrefix() + "_extra_comment_split_" + topicId + "_" + page;
    }

    protected abstract String getPrefix();

    public enum CommentQueryByIdType {
        /**
         * value is sent as comment_flag in the by-id request.
         */
        MAIN(1), REPLY(2);

        public int value;

        CommentQueryByIdType(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
