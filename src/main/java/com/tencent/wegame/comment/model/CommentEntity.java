/*
 * Serializable comment record used for every row type. Its public fields are filled by the data
 * layer and updated in place by the models, for example the praise flag, the praise count and the
 * user infos. uuid2UserInfo maps each uuid seen in the comment to its UserInfo once the background
 * lookup has merged it.
 */
package com.tencent.wegame.comment.model;

import com.tencent.wegame.common.miscellaneous.NonProguard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CommentEntity implements NonProguard, Serializable {
    public int appId;
    public String authorUuid;
    public String commentId;
    public String content;
    public byte[] extraUserData;
    public boolean hasDeleted;
    public boolean hasReport;
    public boolean isSelfParaised;
    public boolean needRemove;
    public int paraisedCount;
    public long postTime;
    public boolean removeAnimation;
    public ReplyShowInfo replyShowInfo;
    public String topicId;
    public Map<String, UserInfo> uuid2UserInfo = new HashMap();

    public String getAuthorUuid() {
        return this.authorUuid;
    }

    public String getContent() {
        return this.content;
    }

    public int getPraiseCount() {
        return this.paraisedCount;
    }

    public boolean isSelfPraised() {
        return this.isSelfParaised;
    }

    public long getPostTime() {
        return this.postTime;
    }

    public ReplyShowInfo getReplyShowInfo() {
        return this.replyShowInfo;
    }

    /**
     * Returns an empty string when the author's info has not been resolved.
     */
    public String getAuthorName() {
        UserInfo userInfo = null;
        if (this.uuid2UserInfo.containsKey(this.authorUuid)) {
            userInfo = this.uuid2UserInfo.get(this.authorUuid);
        }
        return userInfo == null ? "" : userInfo.getUserName();
    }
}
