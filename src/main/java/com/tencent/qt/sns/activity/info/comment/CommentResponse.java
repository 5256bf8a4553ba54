package com.tencent.qt.sns.activity.info.comment;

/**
 * The outcome of one comment server request: code 0 is success, any other code comes with a
 * message for the user.
 */
public class CommentResponse {
	public int code = -1;
	public String message;
}
