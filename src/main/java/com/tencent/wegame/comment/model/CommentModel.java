/*
 * Defines the contract between comment list models and their listener: models load, page and act
 * on comments, and report back through DataChangeNotify.
 */
package com.tencent.wegame.comment.model;

import android.content.Context;

import com.tencent.wegame.comment.CommentType;

import java.util.List;

public interface CommentModel<P extends CommentPageEntity, D extends CommentEntity> {

    /**
     * 数据变更通知接口
     */
    public interface DataChangeNotify {
        /**
         * 数据变更通知方法
         */
        void onModelLoaded(CommentModel commentModel);

        void onError(String e);

        /**
         * In the shown models, called after user infos are merged into loaded comments;
         * onModelLoaded follows loads and praise changes.
         */
        void onModelUpdated(CommentModel commentModel);
    }

    public static enum RemoveCommentResult {
        NONE,
        OUT_SHOW,
        COMMENT,
        REPLY_COMMENT
    }

    void dismissWrongTips();

    void deleteComment(Context context, CommentEntity commentEntity);

    CommentType getCommentType();

    List<D> getComments();

    int getTotalCount();

    boolean isHasNextPage();

    boolean isNeedShowWrongTips();

    /**
     * In BaseCommentModel, loads one comment by id as the pinned comment and passes the boolean
     * through to the query.
     */
    void loadCommentById(String str, boolean z);

    void loadMore();

    void praiseComment(Context context, String topicId, String commentId, String commentAuthorUuid, boolean isPraised);

    void postMoveOutEvent(CommentEntity commentEntity);

    void reload();

    void replyComment(Context context, CommentEntity commentEntity);

    void reportComment(Context context, CommentEntity commentEntity);

    void setDataChangeNotify(DataChangeNotify dataChangeNotify);

    void setNetworkError(boolean z);
}
