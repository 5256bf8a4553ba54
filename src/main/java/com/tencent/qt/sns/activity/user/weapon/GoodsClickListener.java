package com.tencent.qt.sns.activity.user.weapon;

import android.view.View;

/**
 * The goods tab: shows its page and opens the category filter of its type.
 */
class GoodsClickListener implements View.OnClickListener
{
    private final StorehouseActivity activity;

    GoodsClickListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.viewPager.setCurrentItem(2);
        StorehouseActivity.callShowFilterPopup(this.activity, StoreItem.Type.GOODS);
    }
}
