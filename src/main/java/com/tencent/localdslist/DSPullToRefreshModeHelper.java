package com.tencent.localdslist;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Turns pull-down (refresh from the start) and pull-up (load from the end) on or off in a
 * pull-to-refresh mode, keeping the other direction as it is.
 */
public class DSPullToRefreshModeHelper {

    public static PullToRefreshBase.Mode enablePullDown(PullToRefreshBase.Mode mode, boolean enable) {
        return of(enable, allowsEnd(mode));
    }

    public static PullToRefreshBase.Mode enablePullUp(PullToRefreshBase.Mode mode, boolean enable) {
        return of(allowsStart(mode), enable);
    }

    private static boolean allowsStart(PullToRefreshBase.Mode mode) {
        return mode == PullToRefreshBase.Mode.PULL_FROM_START || mode == PullToRefreshBase.Mode.BOTH;
    }

    private static boolean allowsEnd(PullToRefreshBase.Mode mode) {
        return mode == PullToRefreshBase.Mode.PULL_FROM_END || mode == PullToRefreshBase.Mode.BOTH;
    }

    private static PullToRefreshBase.Mode of(boolean start, boolean end) {
        if (start && end) {
            return PullToRefreshBase.Mode.BOTH;
        }
        if (start) {
            return PullToRefreshBase.Mode.PULL_FROM_START;
        }
        if (end) {
            return PullToRefreshBase.Mode.PULL_FROM_END;
        }
        return PullToRefreshBase.Mode.DISABLED;
    }
}
