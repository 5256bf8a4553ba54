/*
 * Receives an asynchronous result, or a failure status and description.
 */
package com.tencent.dslist;

import android.support.annotation.NonNull;

public interface Callback<Result> {
    void onSuccess(@NonNull Result result);

    void onFailure(int status, String desc);
}
