package com.tencent.qt.sns.activity.main;

/**
 * Prepares the news tabs of a NewsMainFragment off the main thread: finds the video tab, then on
 * the main thread marks the guide ready and shows it if it became due meanwhile.
 */
class NewsPreloadRunnable implements Runnable {
    private final NewsMainFragment fragment;

    NewsPreloadRunnable(NewsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.findVideoTabIndex();
        fragment.postToMainLooper(new Runnable() {
            @Override
            public void run() {
                fragment.guideReady = true;
                if (fragment.guidePending) {
                    fragment.guidePending = false;
                    fragment.showGuide();
                }
            }
        });
    }
}
