/*
 * Gets responses or timeouts; match says which command, subcmd and client type it takes.
 */
package com.tencent.qt.base.net;

import android.support.annotation.Nullable;

public interface MessageHandler {
    void onMessage( Request request, Message response);

    void onTimeout(@Nullable Request request);

    boolean match(int command, int subcmd, int clientType);
}
