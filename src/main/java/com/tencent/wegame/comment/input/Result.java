package com.tencent.wegame.comment.input;

/**
 * Outcome of posting a comment: success and the message to show.
 */
public class Result {
    public final boolean success;
    public final String message;

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
