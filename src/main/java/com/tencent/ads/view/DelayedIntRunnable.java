/*
 * Captures an int when created and, when run, passes it to updateSkipCountdown, so a delayed run
 * uses the value from creation time.
 */
package com.tencent.ads.view;

/**
 * 将给定数值交给 SkipButtonLayout 更新的 runnable
 */
class DelayedIntRunnable implements Runnable {
    final SkipButtonLayout skipButtonLayout;
    private final int index;

    DelayedIntRunnable(SkipButtonLayout skipButtonLayout, int index) {
        this.skipButtonLayout = skipButtonLayout;
        this.index = index;
    }

    @Override
    public void run() {
        skipButtonLayout.updateSkipCountdown(index);
    }
}
