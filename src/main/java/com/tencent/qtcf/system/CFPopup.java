/*
 * Lists popup kinds, each with a priority, a start delay in seconds and a flag for interrupting
 * other popups. Only KICKED_OFF interrupts others, and PROMOTION and ACTIVE_GUN share priority 9.
 */
package com.tencent.qtcf.system;

import com.tencent.qtcf.common2.ALog;

/**
 * App 弹框配置类
 */

public enum CFPopup {
    VOUCHER_SIGN(8, 0, false),
    PROMOTION(9, 0, false),
    ACTIVE_GUN(9, 0, false),
    DAILY_WORK(10, 0, false),
    RATING_NOTICE(11, 0, false),
    UPDATE_NOTICE(100, 0, false),
    KICKED_OFF(1000, 0, true);

    CFPopup(int priority, long delay, boolean coverOther) {
        this.priority = priority;
        this.delay = delay;
        this.coverOther = coverOther;
    }

    private final static ALog.ALogger logger = new ALog.ALogger("CFPopup", "CFPopup");
    private int priority;
    private long delay;
    private boolean coverOther;

    /**
     * 弹框优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 是否需要中断其他弹框
     */
    public boolean needCoverOther() {
        return coverOther;
    }

    /**
     * 弹框延时 (ms)
     */
    public long getDelay() {
        // Stored in seconds and returned in milliseconds, so a delay of 2 gives 2000.
        return delay * 1000;
    }
}
