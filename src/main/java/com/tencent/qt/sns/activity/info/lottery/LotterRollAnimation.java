/*
 * Moves a rolling highlight across item indices by posting delayed messages to itself on the main
 * looper. start resets the state and steps every 300ms, cutting 50ms per step down to a floor of
 * 60ms. After stopAt, once 1.5s have passed since start, each step adds a random increment until
 * the delay reaches 300ms and the highlight lands on the target. stop instead ends on the current
 * index at the next tick. Every step reports to the listener, which must be set before start.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Random;

public class LotterRollAnimation extends Handler {
    private static final int TYPE_ROLL = 1;
    private int targetIndex = 0;
    private int delay = 0;
    private int currentIndex = 0;
    private int stopIndex = 0;

    private boolean stopRequested = false;
    private boolean finishing = false;
    private long startTime = 0;
    private boolean running = false;
    private int accelerate = 0;
    private OnRollListener rollListener;

    public LotterRollAnimation() {
        super(Looper.getMainLooper());
    }

    public boolean isRunning() {
        return running;
    }

    public void setOnRollListener(OnRollListener listener) {
        this.rollListener = listener;
    }

    /**
     * The count is the modulus for stepping, so it must be positive before start runs.
     */
    public void setItemCount(int count) {
        this.targetIndex = count;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TYPE_ROLL:
                // Set by stop(): the next tick ends at the current index with finish and atTarget
                // both true.
                if (finishing) {
                    running = false;
                    rollListener.onRoll(true, true, currentIndex);
                    return;
                }
                if (stopRequested) {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - startTime) < 1500) {
                        advance();
                    } else {
                        slowDown();
                    }
                } else {
                    advance();
                }
                break;
        }
    }

    private void advance() {
        // Wraps around: with 10 items, index 9 steps to 0.
        currentIndex = (currentIndex + 1) % targetIndex;
        rollListener.onRoll(false, false, currentIndex);
        delay -= 50;
        if (delay < 60)
            delay = 60;
        scheduleNext();
    }

    private void slowDown() {
        // For example, with accelerate 48 starting from 60ms, the delay goes 108, 156, 204, 252,
        // then 300, and only then is the stop check made.
        int tmp = (delay + accelerate);
        if (tmp >= 300) {
            tmp = 300;
            int idx = (currentIndex + 1) % targetIndex;
            // It stops when the current or the next index is the target and always reports
            // stopIndex, so the final jump is at most one cell.
            if ((currentIndex == stopIndex) || (idx == stopIndex)) {
                running = false;
                rollListener.onRoll(true, false, stopIndex);
                return;
            }
        }
        currentIndex = (currentIndex + 1) % targetIndex;
        rollListener.onRoll(false, false, currentIndex);
        delay = tmp;
        scheduleNext();
    }

    public void start() {
        // Clearing pending ticks keeps a restart from running two chains of messages at once.
        removeMessages(TYPE_ROLL);
        delay = 300;
        currentIndex = 0;
        stopRequested = false;
        finishing = false;
        running = true;
        startTime = System.currentTimeMillis();
        rollListener.onRoll(false, false, currentIndex);
        scheduleNext();
    }

    private void scheduleNext() {
        sendEmptyMessageDelayed(TYPE_ROLL, delay);
    }

    /**
     * accelerate is 240 divided by 5 to 9, so from 48 down to 26 ms per step. Slowing only begins
     * once 1.5s have passed since start.
     */
    public void stopAt(int index) {
        stopIndex = index;
        //计算下要多少次到达合适的停止速度，假设最高转速为240ms
        Random rand = new Random(System.currentTimeMillis());
        double c = 240;
        double b = c > 0 ? c : 0;
        accelerate = (int) ((b) / (5 + rand.nextInt(5)));
        stopRequested = true;
    }

    /**
     * Takes effect at the next scheduled tick, not at once.
     */
    public void stop() {
        finishing = true;
    }

    public interface OnRollListener {
        void onRoll(boolean finish, boolean atTarget, int index);
    }
}
