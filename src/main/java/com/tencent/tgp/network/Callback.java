/*
 * Failure callback that reports a numeric result code and a message.
 */
package com.tencent.tgp.network;

public interface Callback<Result> {

    void onFailure(int resultCode, String msg);
}
