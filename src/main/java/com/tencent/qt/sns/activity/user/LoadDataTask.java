package com.tencent.qt.sns.activity.user;

import android.os.Looper;

import com.tencent.qt.sns.zone.ZoneManager;

/**
 * Loads the page: the user's contact, then on the own page the account group and the chosen
 * role's cards, on another user's page that user's cards. The loaders are started on the main
 * thread.
 */
class LoadDataTask implements Runnable {
    private final UserInfoCommonFragment fragment;
    private final boolean fromNet;

    LoadDataTask(UserInfoCommonFragment fragment, boolean fromNet) {
        this.fragment = fragment;
        this.fromNet = fromNet;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            fragment.delayHandler.post(this);
            return;
        }
        String userId = fragment.userId;
        if (userId == null || fragment.dataLoader == null) {
            return;
        }
        fragment.dataLoader.load(fromNet, fragment.loaderListener);
        if (fragment.isSelfMode()) {
            UserInfoCommonFragment.loadAccountData(fragment, fromNet, false);
        } else {
            UserInfoCommonFragment.loadGameCards(fragment, userId, ZoneManager.getInstance().getCurrentZone());
        }
    }
}
