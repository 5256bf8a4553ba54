/*
 * Lists the comment list and count kinds, and maps a string back to a constant by exact,
 * case-sensitive name match.
 */
package com.tencent.wegame.comment;

/**
 * 评论的排序方式
 */
public enum CommentType {
    /**
     * 全部评论
     */
    ALL,
    /**
     * 当前页面的全部评论
     */
    ALL_IN_PAGE,
    /**
     * 分页加载评论
     */
    PART_OF_PAGE,
    /**
     * 好友评论列表
     */
    COMMENT_FRIEND,
    /**
     * 主评论列表按热度拉取
     */
    COMMENT_HOT,
    /**
     * 主评论列表按时间拉取
     */
    COMMENT_NEWEST,
    /**
     * 子评论列表按热度拉取
     */
    CHILD_COMMENT_HOT,
    /**
     * 子评论列表按时间拉取
     */
    CHILD_COMMENT_TIME,
    /**
     * 评论数量
     */
    COMMENT_COUNT;

    /**
     * 按名称解析排序方式，无法匹配时返回ALL
     */
    public static CommentType getCommentType(String value){
        // Each check compares the whole constant name with equals, so case must match exactly; a
        // null value fails every check and reaches the ALL fallback.
        if(ALL.name().equals(value)) return ALL;
        if(ALL_IN_PAGE.name().equals(value)) return ALL_IN_PAGE;
        if(COMMENT_FRIEND.name().equals(value)) return COMMENT_FRIEND;
        if(COMMENT_HOT.name().equals(value)) return COMMENT_HOT;
        if(COMMENT_NEWEST.name().equals(value)) return COMMENT_NEWEST;
        if(CHILD_COMMENT_HOT.name().equals(value)) return CHILD_COMMENT_HOT;
        if(CHILD_COMMENT_TIME.name().equals(value)) return CHILD_COMMENT_TIME;
        if(COMMENT_COUNT.name().equals(value)) return COMMENT_COUNT;
        if(PART_OF_PAGE.name().equals(value)) return PART_OF_PAGE;
        // Any unmatched string falls back to ALL, so "comment_hot" or "HOT" both yield ALL rather
        // than an error.
        return ALL;
    }

}
