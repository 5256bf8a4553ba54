/*
 * Callback pair notified when a Future begins and when it is done.
 */
package com.tencent.component.utils.thread;

import com.tencent.component.annotation.PluginApi;

public interface FutureListener<T>
{
    @PluginApi
    public void onFutureBegin(Future<T> future);

    @PluginApi
    public void onFutureDone(Future<T> future);
}
