/*
 * Holds one page of comments from a query together with its paging cursor: whether more pages
 * exist, the page index, a flag for fetching the next page and the total count, plus the result
 * code and error message inherited from ProtocolResult. The comment list is created lazily by
 * getCommentList, and the add methods lock on that list while changing it. removeComment and
 * addShowOutComment keep each top-level comment's reply preview (ReplyShowInfo) in step when
 * replies are deleted or posted.
 */
package com.tencent.wegame.comment.model;

import android.text.TextUtils;

import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentPageEntity<T extends CommentEntity> extends ProtocolResult {

    /**
     * Stays null until getCommentList first runs; removeComment, addShowOutComment and
     * updateCommentParentComment read the field directly and do nothing while it is still null.
     */
    protected List<T> commentList;

    protected boolean hasNextPage;
    protected int pageIndex;
    protected String nextPageFlag;
    protected int totalCount;

    public CommentPageEntity() {
    }


    public CommentPageEntity(boolean hasNextPage, int pageIndex, String nextPageFlag, int totalCount) {
        this.hasNextPage = hasNextPage;
        this.pageIndex = pageIndex;
        this.nextPageFlag = nextPageFlag;
        this.totalCount = totalCount;
    }


    /**
     * Inserts at index 0 so the entry comes before all existing ones, going through getCommentList
     * so the list exists first.
     */
    public void addCommentFront(T commentEntity) {
        List<T> list = getCommentList();
        synchronized (list) {
            list.add(0, commentEntity);
        }
    }

    public void addComment(T commentEntity) {
        List<T> list = getCommentList();
        synchronized (list) {
            list.add(commentEntity);
        }
    }

    /**
     * Checks for null again inside the lock so two threads racing on first access end up with the
     * same list instance.
     */
    public List<T> getCommentList() {
        if (commentList == null) {
            synchronized (this) {
                if (commentList == null) {
                    commentList = new ArrayList<>();
                }
            }
        }
        return commentList;
    }

    /**
     * Scans in order and stops at the first entry that matches either way. A direct id match
     * removes that entry, and the result kind follows the argument's type, not the removed
     * entry's. Otherwise, if an entry's reply preview points at the id, the entry stays but its
     * preview is cleared and its reply count drops, e.g. from 3 to 2, giving OUT_SHOW. NONE means
     * no list or no match.
     */
    public CommentModel.RemoveCommentResult removeComment(T commentEntity) {
        if (commentList != null) {
            Iterator<T> iterator = commentList.iterator();
            while (iterator.hasNext()) {
                CommentEntity entity = iterator.next();
                if (TextUtils.equals(entity.commentId, commentEntity.commentId)) {
                    iterator.remove();
                    if (commentEntity instanceof ReplyCommentEntity) {
                        return CommentModel.RemoveCommentResult.REPLY_COMMENT;
                    } else {
                        return CommentModel.RemoveCommentResult.COMMENT;
                    }
                }
                if (entity.replyShowInfo != null && TextUtils.equals(entity.replyShowInfo.commentId, commentEntity.commentId)) {
                    entity.replyShowInfo.lastReplyUuid = null;
                    entity.replyShowInfo.allReplyCount--;
                    entity.replyShowInfo.content = "";
                    return CommentModel.RemoveCommentResult.OUT_SHOW;
                }
            }
        }
        return CommentModel.RemoveCommentResult.NONE;
    }

    /**
     * Finds the first entry whose id equals the new reply's parent id and points its preview at
     * this reply, creating the preview if absent so the count goes from 0 to 1. Returns false
     * without changes for a missing list, a null reply, a null parent or no matching entry.
     */
    public boolean addShowOutComment(ReplyCommentEntity newEntity) {
        if (commentList == null || newEntity == null || newEntity.getParentComment() == null) {
            return false;
        }
        for (CommentEntity comment : commentList) {
            if (TextUtils.equals(comment.commentId, newEntity.getParentComment().commentId)) {
                if (comment.replyShowInfo == null) {
                    comment.replyShowInfo = new ReplyShowInfo();
                }
                comment.replyShowInfo.commentId = newEntity.commentId;
                comment.replyShowInfo.lastReplyUuid = newEntity.authorUuid;
                comment.replyShowInfo.content = newEntity.getContent();
                comment.replyShowInfo.fromUuid = newEntity.authorUuid;
                comment.replyShowInfo.toUuid = newEntity.toUuid;
                comment.replyShowInfo.allReplyCount++;
                return true;
            }
        }
        return false;
    }


    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Appends to the entries already held rather than replacing them; only an argument that
     * CollectionUtils.isEmpty reports as empty clears the list.
     */
    public void setCommentList(List<T> commentList) {
        List<T> list = getCommentList();
        synchronized (list) {
            if (CollectionUtils.isEmpty(commentList)) {
                list.clear();
            } else {
                list.addAll(commentList);
            }
        }
    }

    /**
     * Gives every reply entry in the list the same parent; entries that are not ReplyCommentEntity
     * are left as they are.
     */
    public void updateCommentParentComment(CommentEntity commentEntity) {
        if (commentList != null) {
            for (T commentEntity1 : commentList) {
                if (commentEntity1 instanceof ReplyCommentEntity) {
                    ((ReplyCommentEntity) commentEntity1).parentComment = commentEntity;
                }
            }
        }
    }


    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setNextPageFlag(String nextPageFlag) {
        this.nextPageFlag = nextPageFlag;
    }

    public String getNextPageFlag() {
        return nextPageFlag;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "CommentPageEntity{" +
                "commentList=" + commentList +
                ", hasNextPage=" + hasNextPage +
                ", pageIndex=" + pageIndex +
                ", nextPageFlag='" + nextPageFlag + '\'' +
                ", totalCount=" + totalCount +
                ", result=" + result +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
