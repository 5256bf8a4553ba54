package com.tencent.qt.sns.activity.user.weapon;

import android.view.View;

/**
 * The cursor scrolls the grid back to its first item.
 */
class CursorClickListener implements View.OnClickListener
{
    private final StorehouseFragment fragment;

    CursorClickListener(StorehouseFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        this.fragment.gridView.setSelection(0);
    }
}
