/*
 * Declares an empty interface in the comment package; it defines no constants or methods.
 */
package com.tencent.qt.sns.activity.info.comment;

public interface CommentConst {
}
