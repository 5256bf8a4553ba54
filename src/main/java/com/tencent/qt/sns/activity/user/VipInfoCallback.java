/*
 * Passes a loaded CFVipUser to the fragment's static setUserVipInfo through its delayHandler; a
 * null result is dropped, and the result type is never checked, so every non-null delivery reaches
 * the page.
 */
package com.tencent.qt.sns.activity.user;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.user.CFVipUser;

/**
 * Shows the page user's VIP level once it is known.
 */
class VipInfoCallback implements DataLoader.DataListner<CFVipUser> {
    private final UserInfoCommonFragment fragment;

    VipInfoCallback(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(DataLoader.ResultType type, final CFVipUser data) {
        if (data == null) {
            return;
        }
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                UserInfoCommonFragment.setUserVipInfo(fragment, data);
            }
        });
    }
}
