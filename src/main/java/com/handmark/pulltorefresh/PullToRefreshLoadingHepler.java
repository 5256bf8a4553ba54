/*
 * Keeps a refresh indicator on screen for a minimum time. startRefreshing records the start time.
 * finishRefresh completes at once through the view when no refresh was started; otherwise it
 * schedules completion on the main looper so the indicator stays up for at least 800 ms plus
 * minDelay. The refreshing flag, cleared by the delayed task, stops a second completion.
 */
package com.handmark.pulltorefresh;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.thread.MainLooper;

public class PullToRefreshLoadingHepler {
    private final int minDelay;
    private PullToRefreshBase refreshView;
    private boolean refreshing;
    private long refreshStartTime = 0;

    public PullToRefreshLoadingHepler(int minDelay, PullToRefreshBase refreshView) {
        this.minDelay = minDelay;
        this.refreshView = refreshView;
    }

    public void startRefreshing() {
        this.refreshing = true;
        this.refreshStartTime = System.currentTimeMillis();
    }

    public void finishRefresh() {
        if (!this.refreshing) {
            this.refreshView.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    PullToRefreshLoadingHepler.this.refreshView.onRefreshCompleteSync();
                }
            });
            return;
        }
        int loadingAnimDuration = this.minDelay;
        // Example: finishing 300 ms after the start with minDelay 200 waits 500 + 200 = 700 ms;
        // after 1000 ms the first term clamps to 0, leaving 200.
        long delay = Math.max(800 - (System.currentTimeMillis() - this.refreshStartTime), 0L) + loadingAnimDuration;
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (PullToRefreshLoadingHepler.this.refreshing) {
                    PullToRefreshLoadingHepler.this.refreshView.onRefreshCompleteSync();
                    PullToRefreshLoadingHepler.this.refreshing = false;
                }
            }
        }, delay);
    }
}
