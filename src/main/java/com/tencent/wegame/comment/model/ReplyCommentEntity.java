package com.tencent.wegame.comment.model;

/**
 * A reply to a comment: the main comment it hangs under (parentComment) and the comment and
 * user it answers (toCommentId, toUuid).
 */
public class ReplyCommentEntity extends CommentEntity {
    public CommentEntity parentComment;
    public String toCommentId;
    public String toUuid;

    public CommentEntity getParentComment() {
        return this.parentComment;
    }

    public String getReplyToUuid() {
        return this.toUuid;
    }
}
