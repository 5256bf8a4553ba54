/*
 * Receives the result of a comment management call: a success message, or an error code with its
 * text.
 */
package com.tencent.wegame.comment.manage;

public interface Callback {
    void onSuccess(String message);
    void onError(int errorCode,String errorMessage);
}
