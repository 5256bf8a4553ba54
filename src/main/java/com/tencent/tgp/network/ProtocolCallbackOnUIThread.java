/*
 * Re-dispatches protocol success and failure notifications as Runnables posted to a Handler.
 * Subclasses implement handleSuccess and handleFailure, which then run on that Handler's looper
 * thread rather than on the thread that reported the outcome.
 */
package com.tencent.tgp.network;

import android.os.Handler;

/**
 * Posts the callback results to the thread of the given Handler
 *
 */
public abstract class ProtocolCallbackOnUIThread<Result> implements ProtocolCallback<Result> {
	
	private final Handler handler;
	
	protected ProtocolCallbackOnUIThread(final Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * new Handler() binds to the looper of the constructing thread and throws if that thread has
	 * none. Construct this on the UI thread, or pass a Handler explicitly.
	 */
	protected ProtocolCallbackOnUIThread() {
		this(new Handler());
	}

    @Override
    public void onSuccess(final Result result) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleSuccess(result);
            }
        });
    }

    @Override
    public void onFailure(final int resultCode, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleFailure(resultCode, msg);
            }
        });
    }

    public abstract void handleSuccess(final Result result);

    public abstract void handleFailure(int resultCode, String msg);
	
}
