/*
 * Callback that re-posts every success and failure to the main thread, where subclasses handle it
 * in handleSuccess or handleFailure.
 */
package com.tencent.dslist;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public abstract class CallbackOnUIThread<Result> implements Callback<Result> {

    /**
     * Bound to the main looper at construction, so it works whichever thread builds the callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onSuccess(@NonNull final Result result) {
        // Posting always defers, even when called on the main thread, so the handler runs after
        // the current message finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleSuccess(result);
            }
        });
    }

    @Override
    public final void onFailure(final int status, final String desc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleFailure(status, desc);
            }
        });
    }

    public abstract void handleSuccess(@NonNull Result result);

    public abstract void handleFailure(int status, String desc);
}
