/*
 * Preview of a comment's latest reply, set by addShowOutComment and cleared by removeComment.
 */
package com.tencent.wegame.comment.model;

import java.io.Serializable;

public class ReplyShowInfo implements Serializable{
    public String lastReplyUuid;
    public String commentId;
    public int allReplyCount;
    public String content;
    public String fromUuid;
    public String toUuid;
}
