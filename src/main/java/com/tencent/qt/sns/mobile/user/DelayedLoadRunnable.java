package com.tencent.qt.sns.mobile.user;

/**
 * Loads the signed-in user's info shortly after the page is set up.
 */
class DelayedLoadRunnable implements Runnable {
    private final MobileUserInfoFragment fragment;

    DelayedLoadRunnable(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.loadUserInfo();
    }
}
