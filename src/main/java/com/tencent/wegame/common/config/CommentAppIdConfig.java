package com.tencent.wegame.common.config;

/**
 * The comment service's app id of news comments, set by the app.
 */
public class CommentAppIdConfig {

    private static int newsCommentAppId;

    public static int getNewsCommentAppId() {
        return newsCommentAppId;
    }

    public static void setNewsCommentAppId(int appId) {
        newsCommentAppId = appId;
    }
}
