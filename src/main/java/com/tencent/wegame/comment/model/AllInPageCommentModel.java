/*
 * Variant of the merged comment list that never shows the wrong-tips prompt and reports a total of
 * at least 1. When no section has comments, it substitutes a single EmptyTitleEntity.
 */
package com.tencent.wegame.comment.model;

import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class AllInPageCommentModel extends AllCommentModel {
    @Override
    public boolean isNeedShowWrongTips() {
        return false;
    }

    @Override
    protected void loadWrongTipsFlag() {
    }

    public AllInPageCommentModel(int appId, CommentType type, String topicId) {
        super(appId, type, topicId);
    }

    @Override
    public int getTotalCount() {
        return this.totalCount > 0 ? this.totalCount : 1;
    }

    @Override
    public List<CommentEntity> getComments() {
        List<CommentEntity> list = super.getComments();
        if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList();
            list.add(new EmptyTitleEntity(this.appId, CommentType.ALL_IN_PAGE));
        }
        return list;
    }
}
