/*
 * Listens to the data center and hands a loaded User to the fragment's refreshUserInfo; other
 * states, other data types and errors update nothing.
 */
package com.tencent.qt.sns.mobile.user;

import com.tencent.common.log.LogUtil;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;

/**
 * Shows the user once the data center has loaded it.
 */
class UserInfoCallback implements DataCenter.DataListener {
    private final MobileUserInfoFragment fragment;

    UserInfoCallback(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
        // States other than success arrive here too, and the fragment may be detached by then, so
        // all three checks must pass before the cast.
        if (state == BaseCacheData.DataState.DataStateSUCCESS && data instanceof User && fragment.getActivity() != null) {
            fragment.refreshUserInfo((User) data);
        }
    }

    @Override
    public void onError(int errorCode) {
        LogUtil.info("MobileUserInfoFragment", "load user failed: " + errorCode);
    }
}
