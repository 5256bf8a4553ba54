/*
 * Callback for the outcome of posting a comment, with error text, uuid and date.
 */
package com.tencent.wegame.comment.model;

public interface CommitCommentCallback {
    void onCommitResult(boolean success, String errMsg, String uuid, long date);
}
