package com.tencent.qt.sns.activity.main;

import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.activity.info.InfoNotifyEvent;

/**
 * Shows the news tab's guide again when an InfoNotifyEvent arrives; before the tabs are ready
 * the guide is only marked as due.
 */
class InfoNotifySubscriber implements Subscriber<InfoNotifyEvent> {
    private final NewsMainFragment fragment;

    InfoNotifySubscriber(NewsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(InfoNotifyEvent event) {
        fragment.postToMainLooper(new Runnable() {
            @Override
            public void run() {
                if (fragment.guideReady) {
                    fragment.showGuide();
                } else {
                    fragment.guidePending = true;
                }
            }
        });
    }
}
