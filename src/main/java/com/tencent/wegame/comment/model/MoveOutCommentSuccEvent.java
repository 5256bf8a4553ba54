/*
 * Event carrying one comment, held in a final field.
 */
package com.tencent.wegame.comment.model;

public class MoveOutCommentSuccEvent {
    public final CommentEntity comment;

    public MoveOutCommentSuccEvent(CommentEntity comment) {
        this.comment = comment;
    }
}
