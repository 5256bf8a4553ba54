/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.tencent.qt.sns.activity.info.comment.commentInfo;

public class CommentsResult {
}
