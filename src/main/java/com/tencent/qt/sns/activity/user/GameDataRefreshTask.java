package com.tencent.qt.sns.activity.user;

/**
 * After a load has finished the game data pager lays its pages out again.
 */
class GameDataRefreshTask implements Runnable {
    private final UserInfoCommonFragment fragment;

    GameDataRefreshTask(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.gameDataView != null) {
            fragment.gameDataView.postLayoutRefresh();
        }
    }
}
