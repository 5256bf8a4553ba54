package com.tencent.qt.sns.activity.user;

/**
 * The first load of the page, posted a little after the page was set up.
 */
class DelayedLoadTask implements Runnable {
    private final UserInfoCommonFragment fragment;
    private final boolean fromNet;

    DelayedLoadTask(UserInfoCommonFragment fragment, boolean fromNet) {
        this.fragment = fragment;
        this.fromNet = fromNet;
    }

    @Override
    public void run() {
        new LoadDataTask(fragment, fromNet).run();
    }
}
