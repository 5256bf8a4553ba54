/*
 * Reports the result of a praise request. In a task on the fragment's handler it clears
 * praiseRequesting for both outcomes, and on failure it shows a toast if the fragment still has an
 * activity.
 */
package com.tencent.qt.sns.activity.user;

import android.support.v4.app.FragmentActivity;

import com.tencent.qt.sns.activity.user.pk.CFPraiseProfile;
import com.tencent.qt.sns.ui.common.util.UIUtil;

/**
 * Ends the praise request; a failed one is told to the user.
 */
class PraiseCallback implements CFPraiseProfile.OnSetUserPraiselistener {
    private final UserInfoCommonFragment fragment;

    PraiseCallback(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPraiseResult(final boolean succ) {
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared even when the request failed or the fragment is detached, so
                // it never stays set after a reply.
                fragment.praiseRequesting = false;
                FragmentActivity activity = fragment.getActivity();
                if (!succ && activity != null) {
                    UIUtil.showToast(activity, "操作失败", false);
                }
            }
        });
    }
}
