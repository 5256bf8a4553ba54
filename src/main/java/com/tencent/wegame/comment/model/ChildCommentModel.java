/*
 * Loads and lists the replies under one parent comment, in either hot or time order. Pages arrive
 * through the shared queryCallback into onPageLoaded, which stores them by index, updates the
 * paging fields and notifies the listener, then resolves user infos in the background. getComments
 * flattens the pages and frames them with the parent comment and a CommentChildTitleEntity. A
 * deletion reported by the query empties both the list and the count.
 */
package com.tencent.wegame.comment.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.input.CommentInputHelper;
import com.tencent.wegame.comment.utils.CommentUtils;
import com.tencent.wegame.common.thread.TaskConsumer;
import com.tencent.wegame.common.utils.CollectionUtils;
import com.tencent.wegame.common.utils.NetworkStateUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildCommentModel extends BaseCommentModel {
    private ReplyCommentEntity firstReply;
    private boolean isDeleted;
    private CommentEntity parentComment;
    /**
     * One callback instance serves both query kinds and every page.
     */
    private CommentDataInterface.QueryCommentCallback queryCallback;
    private boolean sortChanged = false;

    public ChildCommentModel(int appId, CommentType commentType, String topicId, CommentEntity parentComment) {
        super(appId, commentType, topicId);
        this.queryCallback = new CommentDataInterface.QueryCommentCallback() {
            @Override
            public void onSuccess(CommentPageEntity page) {
                ChildCommentModel.this.onPageLoaded(page);
            }

            @Override
            public void onFailure(String errorMessage) {
                TLog.e("ChildCommentModel", "query " + ChildCommentModel.this.commentType + " comment fail: " + errorMessage);
                // A failed first page drops everything loaded before it; a failed later page keeps
                // the pages already loaded.
                if (ChildCommentModel.this.nextPageIndex == 0) {
                    ChildCommentModel.this.pages.clear();
                }
                // Deletion is signalled by a message equal to the decimal text of the
                // comment_del_msg resource id. It sets isDeleted and substitutes the resource's
                // own text as the message.
                if (errorMessage.equals(String.valueOf(R.string.comment_del_msg))) {
                    ChildCommentModel.this.isDeleted = true;
                    errorMessage = ProtoManager.getInstance().getCommentDataInterface().getStringById(R.string.comment_del_msg);
                }
                ChildCommentModel.this.notifyError(errorMessage);
            }
        };
        this.parentComment = parentComment;
    }

    @Override
    public void reload() {
        this.nextPageIndex = 0;
        // firstReply is taken again from the new first page; it drives the automatic switch to
        // time order in getComments.
        this.firstReply = null;
        queryComments();
    }

    @Override
    public void loadMore() {
        queryComments();
    }

    @Override
    public int getTotalCount() {
        // Returns zero while the parent is deleted or after an offline query, whatever the last
        // page reported.
        return (this.isDeleted || this.networkError) ? 0 : this.totalCount;
    }

    public boolean onPageLoaded(CommentPageEntity page) {
        boolean result = false;
        if (page != null) {
            page.updateCommentParentComment(this.parentComment);
            synchronized (this.pages) {
                // Page 0 starts a new pass: older pages are dropped, and firstReply is set when
                // the first entry is a ReplyCommentEntity.
                if (page.getPageIndex() == 0) {
                    this.pages.clear();
                    if (!(CollectionUtils.isEmpty(page.getCommentList()) || !(page.getCommentList().get(0) instanceof ReplyCommentEntity))) {
                        this.firstReply = (ReplyCommentEntity) page.getCommentList().get(0);
                    }
                }
                this.pages.put(page.getPageIndex(), page);
            }
            this.hasNextPage = page.isHasNextPage();
            // The next request asks for the index after the one received, using the flag this page
            // returned.
            this.nextPageIndex = page.getPageIndex() + 1;
            this.nextPageFlag = page.getNextPageFlag();
            this.totalCount = page.getTotalCount();
            notifyDataChanged();
            final CommentPageEntity commentPageEntity = page;
            TaskConsumer.getInstance().postLogic(new Runnable() {
                @Override
                public void run() {
                    if (commentPageEntity != null) {
                        // On the first page, the parent is added to the batch when it has no user
                        // info yet, so its author is resolved together with the replies.
                        if (commentPageEntity.getPageIndex() == 0 && ChildCommentModel.this.parentComment != null && ChildCommentModel.this.parentComment.uuid2UserInfo.isEmpty()) {
                            List<CommentEntity> comments = new ArrayList();
                            if (!CollectionUtils.isEmpty(commentPageEntity.getCommentList())) {
                                comments.addAll(commentPageEntity.getCommentList());
                            }
                            comments.add(ChildCommentModel.this.parentComment);
                            ChildCommentModel.this.processComments(comments);
                        } else {
                            ChildCommentModel.this.processPage(commentPageEntity);
                        }
                    }
                }
            });
            // Returns true for any non-null page and false only for null.
            result = true;
        }
        return result;
    }

    public void toggleSort() {
        // Any type other than CHILD_COMMENT_HOT switches to hot.
        if (this.commentType == CommentType.CHILD_COMMENT_HOT) {
            this.commentType = CommentType.CHILD_COMMENT_TIME;
        } else {
            this.commentType = CommentType.CHILD_COMMENT_HOT;
        }
        // sortChanged stops getComments from forcing time order after an explicit toggle.
        this.sortChanged = true;
        reload();
    }

    @Override
    public List<CommentEntity> getComments() {
        List<CommentEntity> list;
        if (this.isDeleted) {
            list = new ArrayList();
        } else {
            list = CommentUtils.flattenComments(this.pages);
            // With no replies the list is empty, so the parent comment and title are not shown
            // either.
            if (CollectionUtils.isEmpty(list)) {
                list = new ArrayList();
            } else {
                // The pinned comment is placed among the replies before the parent and title are
                // prepended. With 6 replies it sits at index 4 among the replies and at index 6 in
                // the final list.
                if (this.pinnedComment != null) {
                    if (list.size() > 4) {
                        list.add(4, this.pinnedComment);
                    } else {
                        list.add(list.size(), this.pinnedComment);
                    }
                }
                // Unless the sort was toggled, a first reply with fewer than one praise switches
                // the model to time order. This also changes which query the next loadMore sends.
                if (!(this.sortChanged || this.firstReply == null || this.firstReply.getPraiseCount() >= 1)) {
                    this.commentType = CommentType.CHILD_COMMENT_TIME;
                }
                // Final layout is parent at 0, title at 1, then the replies; for example, 3
                // replies and a pinned comment give parent, title, r1, r2, r3, pinned.
                list.add(0, this.parentComment);
                list.add(1, new CommentChildTitleEntity(this.appId, this.topicId, this.parentComment.commentId, this.commentType, this.totalCount));
            }
        }
        return list;
    }

    @Override
    public void replyComment(Context context, CommentEntity comment) {
        // Replying to the parent itself opens plain input; replying to a reply also passes the
        // parent's id and author uuid.
        if (TextUtils.equals(comment.commentId, this.parentComment.commentId)) {
            CommentInputHelper.startCommentInput((Activity) context, comment.appId, comment.topicId, comment.commentId, comment.getAuthorName(), comment.authorUuid, comment.getContent(), false);
        } else {
            CommentInputHelper.startCommentInput((Activity) context, comment.appId, comment.topicId, comment.commentId, comment.getAuthorName(), comment.authorUuid, comment.getContent(), this.parentComment.commentId, this.parentComment.authorUuid, false);
        }
    }

    private void queryComments() {
        // Cleared on every attempt, so a successful retry restores the real total count.
        this.networkError = false;
        if (NetworkStateUtils.isNetworkAvailable(this.protoManager.getCommentDataInterface().getContext())) {
            CommentDataInterface.QueryChildCommentParam param = buildQueryParam();
            switch (this.commentType) {
                case CHILD_COMMENT_HOT:
                    this.protoManager.getCommentDataInterface().queryChildCommentPage(param, this.queryCallback);
                    return;
                case CHILD_COMMENT_TIME:
                    this.protoManager.getCommentDataInterface().queryChildComments(param, this.queryCallback);
                    return;
                // Other types send no query and no notification.
                default:
                    return;
            }
        }
        this.networkError = true;
        notifyError(this.protoManager.getCommentDataInterface().getStringById(R.string.comment_query_failure));
    }

    private CommentDataInterface.QueryChildCommentParam buildQueryParam() {
        // The page flag is sent only after the first page, so a reload starts from an empty flag.
        return new CommentDataInterface.QueryChildCommentParam(this.appId, this.topicId, this.nextPageIndex, this.nextPageIndex == 0 ? "" : this.nextPageFlag, 10, this.parentComment.commentId);
    }
}
