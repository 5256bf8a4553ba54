package com.tencent.qt.sns.activity.user.view;

import android.view.View;

/**
 * On the user's own page a shown item opens the item choice of its slot, to change it.
 */
class WeaponImageClickListener implements View.OnClickListener {
    private final WarehouseFragment fragment;

    WeaponImageClickListener(WarehouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AddWeaponClickListener.openSlot(fragment, AddWeaponClickListener.slotOf(v.getId()));
    }
}
