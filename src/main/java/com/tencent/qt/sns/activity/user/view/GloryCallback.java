/*
 * Receives the glory screenshot list and, on the fragment's handler, gives it to gloryAdapter and
 * then calls onHide. The result code is not checked: any non-null list, even an empty one,
 * replaces the shown data, while a null list changes nothing.
 */
package com.tencent.qt.sns.activity.user.view;

import com.tencent.common.downloader.Downloader;
import com.tencent.qt.sns.activity.user.glory.GloryListLoader;

import java.util.List;

/**
 * Shows the loaded glory screenshots.
 */
class GloryCallback implements GloryListLoader.LoadCallback {
    private final HistoryFragment fragment;

    GloryCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(Downloader.ResultCode code, final List<GloryListLoader.GlorypicItem> items) {
        if (items == null) {
            return;
        }
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.gloryAdapter.setData(items);
                fragment.onHide();
            }
        });
    }
}
