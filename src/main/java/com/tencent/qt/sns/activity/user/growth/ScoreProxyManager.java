/*
 * Receives watch reports from the video player and sends each one with a non-empty key and a
 * positive duration to the server through ReportVideoWatchProtocol. Calls that fail that check are
 * only logged.
 */
package com.tencent.qt.sns.activity.user.growth;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.activity.user.ReportVideoWatchProtocol;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolResult;

public class ScoreProxyManager implements MediaPlayerActivity.ReportVideo {

    @Override
    public void reportVideoWatch(String videoKey, int totalSeconds) {
        TLog.info("ScoreProxyManager", "reportVideoWatch videoKey:" + videoKey + ";seconds:" + totalSeconds);
        // An empty or null key, or zero or negative seconds, sends nothing.
        if (!TextUtils.isEmpty(videoKey) && totalSeconds > 0) {
            ReportVideoWatchProtocol.Param param = new ReportVideoWatchProtocol.Param();
            param.videoKey = videoKey;
            param.watchSeconds = totalSeconds;
            // Both outcomes are ignored, so nothing reaches the caller.
            new ReportVideoWatchProtocol().request(param, new ProtocolCallback<ProtocolResult>() {
                @Override
                public void onSuccess(ProtocolResult protocolResult) {

                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
    }
}
