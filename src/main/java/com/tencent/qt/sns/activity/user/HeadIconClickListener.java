package com.tencent.qt.sns.activity.user;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.qt.sns.activity.editinfo.EditMyInfoActivity;

/**
 * On the user's own page the head icon opens the profile editor; its result (request 3) reloads
 * the head image and the contact.
 */
class HeadIconClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    HeadIconClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || !fragment.isSelfMode()) {
            return;
        }
        fragment.startActivityForResult(new Intent(activity, EditMyInfoActivity.class), 3);
    }
}
