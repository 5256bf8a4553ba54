package com.tencent.wegame.comment.model;

import com.tencent.wegame.comment.CommentType;

/**
 * The "more" row closing a comment section; tapping it opens the full list of that type.
 */
public class CommentEndEntity extends CommentEntity {
    public CommentType commentType;

    public CommentEndEntity(int appId, String topicId, CommentType commentType) {
        this.appId = appId;
        this.topicId = topicId;
        this.commentType = commentType;
    }
}
