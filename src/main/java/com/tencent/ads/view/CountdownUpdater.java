/*
 * Runnable holding one countdown value; when it runs, it passes that value to the skip button
 * layout's updateCountdown.
 */
package com.tencent.ads.view;

class CountdownUpdater implements Runnable {
    final SkipButtonLayout skipButtonLayout;
    private final int position;

    CountdownUpdater(SkipButtonLayout skipButtonLayout, int position) {
        this.skipButtonLayout = skipButtonLayout;
        this.position = position;
    }

    @Override
    public void run() {
        skipButtonLayout.updateCountdown(position);
    }
}
