/*
 * Header row data for a comment section: the list type it introduces and a total count, which
 * PartOfPageCommentModel fills from its count model.
 */
package com.tencent.wegame.comment.model;

import com.tencent.wegame.comment.CommentType;

public class CommentTitleEntity extends CommentEntity {
    public CommentType commentType;
    public int totalNum;


    public CommentTitleEntity(int appId, CommentType commentType, int totalNum) {
        this.appId = appId;
        this.commentType = commentType;
        this.totalNum = totalNum;
    }

}
