/*
 * Extends a frame animation so that, when a listener is set, start() also posts a one-off callback
 * to the handler from MainLooper, delayed by the sum of all frame durations. Each start() first
 * removes the callback still pending from the previous start, so quick restarts give one
 * notification timed from the latest start.
 */
package com.tencent.uicomponent.drawable;

import android.graphics.drawable.AnimationDrawable;

import com.tencent.common.thread.MainLooper;

/**
 * 简介：自定义drawable动画
 */
public class CustomAnimationDrawable extends AnimationDrawable {

    public interface AnimationOnShotListener {
        void onAnimationFinished();
    }

    /**
     * Posted by start(). It holds the listener that was set at posting time, so changing the
     * listener later does not affect a callback already queued.
     */
    public static class AnimationFinishRunnable implements Runnable {

        private AnimationOnShotListener listener;

        public AnimationFinishRunnable(AnimationOnShotListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onAnimationFinished();
        }
    }

    private AnimationFinishRunnable finishRunnable;

    private AnimationOnShotListener listener;

    /**
     * The listener is told once the frames of a start() have had their summed time.
     */
    public void setAnimationOnShotListener(AnimationOnShotListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (listener != null) {
            if (finishRunnable != null)
                MainLooper.getHandler().removeCallbacks(finishRunnable);
            finishRunnable = new AnimationFinishRunnable(listener);
            MainLooper.getHandler().postDelayed(finishRunnable, getTotalDuration());
        }
    }

    /**
     * Adds getDuration for every frame index. For example, frames of 100, 100 and 200 ms give 400.
     * With no frames the total is 0, and the callback then runs with no delay.
     */
    public long getTotalDuration() {
        long total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

}
