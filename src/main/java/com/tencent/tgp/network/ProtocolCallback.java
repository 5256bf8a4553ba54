/*
 * Adds a success notification, carrying the typed result, to the failure callback.
 */
package com.tencent.tgp.network;

public interface ProtocolCallback<Result> extends Callback {

    void onSuccess(Result result);
}
