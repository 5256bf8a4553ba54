/*
 * Hands the videos of a final hero time result to the fragment and then calls onHide; intermediate
 * results are skipped, and a null result is passed on as a null list.
 */
package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;

/**
 * Shows the user's hero time videos once they are loaded.
 */
class HeroLoadCallback implements DataLoader.DataListner<HeroVideo> {
    private final HistoryFragment fragment;

    HeroLoadCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(DataLoader.ResultType type, HeroVideo data) {
        if (type == DataLoader.ResultType.INTERMEDIATE) {
            return;
        }
        fragment.showHeroVideos(data == null ? null : data.items);
        fragment.onHide();
    }
}
