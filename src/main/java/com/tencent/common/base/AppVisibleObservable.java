/*
 * Tracks whether any part of the app is visible, using a reference count, and reports changes
 * after a 500 ms settle delay. acquire and release adjust the count and reschedule one pending
 * check on the main looper. When the check runs and the result differs from the last reported
 * state, it notifies observers and posts an AppVisibleChangedEvent to EventBus.
 */
package com.tencent.common.base;

import com.tencent.common.log.TLog;
import com.tencent.common.model.observer.EasyObservable;
import com.tencent.common.thread.MainLooper;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用进程的可见性变更
 *
 */
public class AppVisibleObservable extends EasyObservable<Boolean> {
    private static final AppVisibleObservable instance = new AppVisibleObservable();

    public static AppVisibleObservable getInstance() {
        return instance;
    }

    private AppVisibleObservable() {
    }

    public boolean isVisible() {
        // A count pushed below zero still reads as not visible.
        return visibleCount > 0;
    }

    private int visibleCount;

    public void acquire() {
        visibleCount++;
        scheduleVisibilityCheck();
    }

    public void release() {
        visibleCount--;
        scheduleVisibilityCheck();
    }

    private void scheduleVisibilityCheck() {
        MainLooper looper = MainLooper.getInstance();
        // Removing the pending check first acts as a debounce. A release followed by an acquire
        // within 500 ms leaves the count unchanged, so no event is sent.
        looper.removeCallbacks(visibilityNotifier);
        looper.postDelayed(visibilityNotifier, 500);
    }

    private Runnable visibilityNotifier = new Runnable() {
        // Starts false, so the first check with a positive count reports visible.
        private boolean lastVisible;

        @Override
        public void run() {
            boolean visible = isVisible();
            if (visible != lastVisible) {
                lastVisible = visible;

                setChanged();
                TLog.info("AppInfo", "onAppVisibleChange visible ? " + visible);
                notifyIfChanged(visible);

                EventBus.getDefault().post(new AppVisibleChangedEvent(visible));
            }
        }
    };
}
