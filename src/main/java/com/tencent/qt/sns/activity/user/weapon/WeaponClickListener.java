package com.tencent.qt.sns.activity.user.weapon;

import android.view.View;

/**
 * The weapon tab: shows its page and opens the category filter of its type.
 */
class WeaponClickListener implements View.OnClickListener
{
    private final StorehouseActivity activity;

    WeaponClickListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.viewPager.setCurrentItem(0);
        StorehouseActivity.callShowFilterPopup(this.activity, StoreItem.Type.EQUIPMENT);
    }
}
