/*
 * Calls the fragment's finishRefresh when run, so that step can be posted or scheduled as a task.
 */
package com.tencent.qt.sns.activity.user;

class FinishRefreshTask implements Runnable {
    private final UserInfoCommonFragment fragment;

    FinishRefreshTask(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.finishRefresh();
    }
}
