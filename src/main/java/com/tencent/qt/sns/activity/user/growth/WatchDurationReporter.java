package com.tencent.qt.sns.activity.user.growth;

/**
 * Reports how long a video was watched; the report itself is ScoreProxyManager's.
 */
public class WatchDurationReporter extends ScoreProxyManager {

    public void report(String videoId, int watchSeconds) {
        reportVideoWatch(videoId, watchSeconds);
    }
}
