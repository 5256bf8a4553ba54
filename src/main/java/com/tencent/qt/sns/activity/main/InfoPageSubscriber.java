/*
 * When an InfoPageEvent arrives, it refreshes the fragment's page adapter and then its tab
 * indicator on the main looper, and recomputes which tab holds video.
 */
package com.tencent.qt.sns.activity.main;

import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.activity.info.InfoPageEvent;

/**
 * Rebuilds the news pages of a NewsMainFragment when an InfoPageEvent arrives.
 */
class InfoPageSubscriber implements Subscriber<InfoPageEvent> {
    private final NewsMainFragment fragment;

    InfoPageSubscriber(NewsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(InfoPageEvent event) {
        fragment.postToMainLooper(new Runnable() {
            @Override
            public void run() {
                // The event can arrive after the activity has gone or before the adapter exists.
                // In both cases nothing is refreshed, including the video tab index.
                if (fragment.isActivityGone() || fragment.pageAdapter == null) {
                    return;
                }
                fragment.pageAdapter.notifyDataSetChanged();
                // The indicator is refreshed after the adapter so that it reads the updated page
                // list.
                if (fragment.tabIndicator != null) {
                    fragment.tabIndicator.notifyDataSetChanged();
                }
                fragment.findVideoTabIndex();
            }
        });
    }
}
