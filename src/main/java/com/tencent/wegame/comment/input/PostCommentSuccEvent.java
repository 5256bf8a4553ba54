/*
 * Carries the ids, post time and text of a just-published comment from the poster to subscribers;
 * every field is final and set once in the constructor.
 */
package com.tencent.wegame.comment.input;

import com.tencent.wegame.comment.model.CommentEntity;

/**
 * Posted on the EventBus after a comment or reply was published.
 */
public class PostCommentSuccEvent {
    public final boolean isReply;
    public final String topicId;
    public final String mainCommentId;
    public final String mainCommentUuid;
    public final String toCommentId;
    public final String toCommentUuid;
    public final String commentId;
    public final long postTime;
    public final String content;
    public final CommentEntity comment;

    /**
     * Each argument is stored as given with no checks, so any reference field may be null;
     * postTime keeps whatever unit the caller used.
     */
    public PostCommentSuccEvent(boolean isReply, String topicId, String mainCommentId, String mainCommentUuid,
                                String toCommentId, String toCommentUuid, String commentId, long postTime,
                                String content, CommentEntity comment) {
        this.isReply = isReply;
        this.topicId = topicId;
        this.mainCommentId = mainCommentId;
        this.mainCommentUuid = mainCommentUuid;
        this.toCommentId = toCommentId;
        this.toCommentUuid = toCommentUuid;
        this.commentId = commentId;
        this.postTime = postTime;
        this.content = content;
        this.comment = comment;
    }
}
