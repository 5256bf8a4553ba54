/*
 * Declares moderation operations on a comment: checking privileges, deleting, silencing or
 * unsilencing an author, and adding likes. Each operation reports back through a Callback, and
 * topicId, appId and comId identify the comment it targets.
 */
package com.tencent.wegame.comment.manage;

import com.tencent.wegame.common.miscellaneous.NonProguard;

import java.io.Serializable;

public interface CommentManager extends NonProguard,Serializable{

    boolean isSuperUser();

    boolean isSilentAuthor(String uuid);

    /**
     * 删除
     */
    void deleteComment(String topicId, String appId, String comId, boolean isDelCens,Callback resp);

    /**
     * 禁言
     */
    void setSilent(String topicId,String appId, String comId, boolean isTipOff,String uuid,Callback resp);

    /**
     * 取消禁言
     */
    void cancelSilent(String topicId,String appId, String comId, boolean isTipOff,String uuid,Callback resp);

    /**
     * 加十赞
     */
    void addTenLike(String topicId,String appId, String comId, boolean isTipOff, Callback resp);
}
