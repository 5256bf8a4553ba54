/*
 * Placeholder entity carrying only an app id and the comment list type it stands for.
 */
package com.tencent.wegame.comment.model;

import com.tencent.wegame.comment.CommentType;

public class EmptyTitleEntity extends CommentEntity {
    public CommentType commentType;

    public EmptyTitleEntity(int appId, CommentType commentType) {
        this.appId = appId;
        this.commentType = commentType;
    }
}
