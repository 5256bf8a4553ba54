/*
 * Abstract callback base that only stores a Handler, by default one bound to the constructing
 * thread; it posts nothing itself.
 */
package com.tencent.tgp.network;

import android.os.Handler;

public abstract class ProtocolCallbackWrapper<Result> implements ProtocolCallback<Result> {
    private final Handler handler;

    protected ProtocolCallbackWrapper(final Handler handler) {
        this.handler = handler;
    }

    protected ProtocolCallbackWrapper() {
        this(new Handler());
    }
}
