/*
 * Receives the page user's contact, or a load failure, from UserDataLoader and posts each outcome
 * to the fragment's delayHandler. Inside the posted runnable the reply's userId is compared with
 * fragment.userId at run time, so a reply for a user the page has since left changes nothing.
 */
package com.tencent.qt.sns.activity.user;

import com.tencent.qt.sns.datacenter.ex.loader.UserDataLoader;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

/**
 * Shows the page user's contact as it arrives from storage or the network.
 */
class UserDataLoadListener implements UserDataLoader.Listener {
    private final UserInfoCommonFragment fragment;

    UserDataLoadListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserLoaded(final String userId, final SNSContact contact) {
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result for a user the page no longer shows is dropped.
                if (contact == null || userId == null || !userId.equals(fragment.userId)) {
                    return;
                }
                fragment.contact = contact;
                fragment.updateUserInfo();
                fragment.updateContentState();
            }
        });
    }

    @Override
    public void onUserLoadFailed(final String userId, int errorCode, String message) {
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null || !userId.equals(fragment.userId)) {
                    return;
                }
                // The flag is set before updateContentState so that call can show the failed
                // state; the success handler here does not reset it.
                fragment.loadError = true;
                fragment.updateContentState();
            }
        });
    }
}
