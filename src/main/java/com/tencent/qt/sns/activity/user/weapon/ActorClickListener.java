package com.tencent.qt.sns.activity.user.weapon;

import android.view.View;

/**
 * The role tab: shows its page and opens the category filter of its type.
 */
class ActorClickListener implements View.OnClickListener
{
    private final StorehouseActivity activity;

    ActorClickListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.viewPager.setCurrentItem(1);
        StorehouseActivity.callShowFilterPopup(this.activity, StoreItem.Type.ROLE);
    }
}
