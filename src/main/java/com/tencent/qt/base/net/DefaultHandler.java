package com.tencent.qt.base.net;

import android.support.annotation.Nullable;

import com.tencent.common.log.TLog;

/**
 * A {@link MessageHandler} for a handler passed with its request: it matches no broadcast, and
 * a timeout is only logged unless a subclass overrides it.
 */
public abstract class DefaultHandler implements MessageHandler {

    @Override
    public void onTimeout(@Nullable Request request) {
        TLog.w("NetworkEngine", "request timeout: " + request);
    }

    @Override
    public boolean match(int command, int subcmd, int clientType) {
        return false;
    }
}
