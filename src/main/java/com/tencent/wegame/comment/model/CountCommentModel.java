/*
 * Asks the newest-comments query for a single entry only to learn the total count; pages are not
 * processed further.
 */
package com.tencent.wegame.comment.model;

import com.tencent.wegame.comment.CommentType;

public class CountCommentModel extends MainCommentModel {

    public CountCommentModel(int appId, String topicId){
        super(appId, CommentType.COMMENT_COUNT, topicId);
        setPageSize(1);
    }

    @Override
    protected void processPage(CommentPageEntity pageResult) {

    }
}
