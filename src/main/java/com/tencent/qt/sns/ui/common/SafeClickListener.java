/*
 * Click listener that drops any click arriving within 800 ms of the previous one and passes the
 * rest to onClicked.
 */
package com.tencent.qt.sns.ui.common;

import android.view.View;

import com.tencent.common.log.TLog;

/** 防止用户在做提交等操作时连续点击了多次 */
public abstract class SafeClickListener implements android.view.View.OnClickListener {
    private static final long MIN_SAFE_CLICK_DELAY = 800l; // 800ms

    private long lastClickTime;

    @Override
    public final void onClick(View view) {
        long time = System.currentTimeMillis();
        long timeD = lastClickTime;
        // Updated even for ignored clicks, so of taps at t, t+500 and t+1000 ms only the first
        // runs; the very first tap always passes because lastClickTime starts at 0.
        lastClickTime = time;

        if (time - timeD < MIN_SAFE_CLICK_DELAY) {
            TLog.d("SafeClickListener", "So fast click , ignored !");
            return;
        }

        onClicked(view);
    }

    protected abstract void onClicked(View view);
}
