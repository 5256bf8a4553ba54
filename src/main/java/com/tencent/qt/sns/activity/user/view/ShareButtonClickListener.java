/*
 * Forwards a click on the share button to the fragment's showShareView, with no checks of its own.
 */
package com.tencent.qt.sns.activity.user.view;

import android.view.View;

class ShareButtonClickListener implements View.OnClickListener {
    private final WarehouseFragment fragment;

    ShareButtonClickListener(WarehouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showShareView();
    }
}
