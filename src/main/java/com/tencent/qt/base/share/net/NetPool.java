/*
 * Pool of AbstractRunnable tasks that owns a fixed executor with exactly one worker thread.
 */
package com.tencent.qt.base.share.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetPool extends AbstractPool<AbstractRunnable> {

    private ExecutorService executor = Executors.newFixedThreadPool(1);
}
