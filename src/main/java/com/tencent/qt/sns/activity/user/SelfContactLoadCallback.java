/*
 * Receives the reloaded contact of the signed-in user; a non-null one is stored in the fragment
 * and the user info is redrawn inside a runnable posted to the fragment's delayHandler.
 */
package com.tencent.qt.sns.activity.user;

import com.tencent.common.log.TLog;
import com.tencent.latte.im.LoadCallback;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

/**
 * Shows the signed-in user's contact once it has been reloaded (after the profile was edited).
 */
class SelfContactLoadCallback implements LoadCallback<SNSContact> {
    private final UserInfoCommonFragment fragment;

    SelfContactLoadCallback(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final SNSContact contact, boolean isNew) {
        if (contact == null) {
            return;
        }
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.contact = contact;
                fragment.updateUserInfo();
            }
        });
    }

    @Override
    public void onError(int errKey, String errMsg) {
        // A failure is only logged: the fragment keeps its current contact and shows no error.
        TLog.e("UserInfoCommonFragment", "self contact load failed: " + errKey + " " + errMsg);
    }
}
