/*
 * Opens GloryPictureActivity when the block is clicked. The click is ignored when the fragment has
 * no activity or dataView, or when dataView reports glory as not enabled; the intent carries no
 * extras, so the page is not told whose data was on screen.
 */
package com.tencent.qt.sns.activity.user.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.qt.sns.activity.user.glory.GloryPictureActivity;

/**
 * The glory block opens all glory screenshots of the signed-in user.
 */
class GloryClickListener implements View.OnClickListener {
    private final HistoryFragment fragment;

    GloryClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || fragment.dataView == null || !fragment.dataView.isGloryEnabled()) {
            return;
        }
        activity.startActivity(new Intent(activity, GloryPictureActivity.class));
    }
}
