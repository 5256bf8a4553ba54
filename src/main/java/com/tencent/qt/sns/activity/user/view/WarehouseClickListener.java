/*
 * Opens the full warehouse screen from a WarehouseFragment's warehouse block, using the fragment's
 * current activity as the launch context.
 */
package com.tencent.qt.sns.activity.user.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.qt.sns.activity.user.weapon.MyWareHouseActivity;

/**
 * On the user's own page the warehouse block opens the full warehouse.
 */
class WarehouseClickListener implements View.OnClickListener {
    private final WarehouseFragment fragment;

    WarehouseClickListener(WarehouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        // getActivity returns null once the fragment is detached, so a late click then does
        // nothing.
        if (activity != null) {
            MyWareHouseActivity.start(activity);
        }
    }
}
