package com.tencent.wegame.common.servicecenter;

/**
 * Receives the answer of an asynchronous service call.
 */
public interface ServiceCallback {

    enum ServiceState {
        SUCCESS,
        /** No service is registered for the key, or the service failed. */
        FAILED
    }

    void onCallback(ServiceState state, Object data);
}
