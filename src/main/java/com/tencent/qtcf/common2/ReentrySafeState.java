/*
 * Collapses repeated start and stop calls into one onStart or onStop each, using a started flag; a
 * start while started, or a stop while stopped, does nothing.
 */
package com.tencent.qtcf.common2;

public abstract class ReentrySafeState {

    private boolean started;

    public void start() {
        if (!started) {
            started = true;
            onStart();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            onStop();
        }
    }

    protected abstract void onStart();

    protected abstract void onStop();

}
