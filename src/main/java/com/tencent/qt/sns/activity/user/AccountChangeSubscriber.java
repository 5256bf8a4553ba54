package com.tencent.qt.sns.activity.user;

import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.zone.AccountGroupChangeEvent;

/**
 * An account added to or removed from the signed-in user's account group makes the page reload
 * its accounts and roles; at once while it shows, otherwise when it resumes.
 */
class AccountChangeSubscriber implements Subscriber<AccountGroupChangeEvent> {
    private final UserInfoCommonFragment fragment;

    AccountChangeSubscriber(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(AccountGroupChangeEvent event) {
        fragment.needReload = true;
        if (fragment.isResumed()) {
            fragment.refreshAccountState();
        }
    }
}
