package com.tencent.qt.base.net;

/**
 * Verifies channel 0 right after it is connected: the engine sends {@link #getSTRequest}
 * (withLogin is true once a uin is logged in) and hands the reply to {@link #onSTReponse}; a
 * result of 0 makes the channel count as connected, anything else closes it.
 */
public interface VerifyHelper {

    Request getSTRequest(boolean withLogin);

    int onSTReponse(Message response);
}
