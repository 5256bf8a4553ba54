package com.tencent.qt.sns.activity.user.weapon;

import android.widget.PopupWindow;

/**
 * Drops the activity's reference to the filter popup once it is gone.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener
{
    private final StorehouseActivity activity;

    PopupDismissListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        this.activity.dismissPopup();
    }
}
