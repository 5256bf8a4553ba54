/*
 * Header row placed right after the parent comment in a reply list. It carries the parent's id,
 * the current sort type, and the total reply count as of when getComments built the list.
 */
package com.tencent.wegame.comment.model;

import com.tencent.wegame.comment.CommentType;

public class CommentChildTitleEntity extends CommentEntity {
    public CommentType commentType;
    public String parentCommentId;
    public int totalNum;

    public CommentChildTitleEntity(int appId, String topicId, String parentCommentId, CommentType commentType, int totalNum) {
        this.appId = appId;
        this.topicId = topicId;
        this.parentCommentId = parentCommentId;
        this.commentType = commentType;
        this.totalNum = totalNum;
    }
}
