/*
 * Holds the event names and property keys passed when reporting comment interactions. For example,
 * CommentMoreItemViewStyle reports moreCommentEvent with the topic id and comment type under
 * topicIdKey and commentTypeKey. The string values are what gets reported, so editing one changes
 * the reported name.
 */
package com.tencent.wegame.comment.utils;

/**
 * 保存mta 点击事件时的一些key
 */
public class CommentMtaConstants {

    public interface PostList {
    }

    //提交评论事件
    public static String commitCommentEvent = "commit_comment_event";
    //提交回复事件
    public static String commitReplyCommentEvent = "commit_reply_comment_event";
    //uuid
    public static String uuidKey = "uuid";
    //话题Id
    public static String topicIdKey = "topicId";
    //赞评论事件
    public static String praiseCommentEvent = "praise_comment_event";
    //取消赞评论事件
    public static String cancelPraiseCommentEvent = "cancle_praise_comment_event";
    //评论区“更多”按钮
    public static String moreCommentEvent = "more_comment_event";
    //评论区“更多”按钮的评论类型
    public static String commentTypeKey = "commentType";
}
