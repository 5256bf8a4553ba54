/*
 * Grid click handler of a StorehouseFragment: looks up the StoreItem at the tapped position in the
 * fragment's adapter and opens it through openItem.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped storehouse item.
 */
class StoreItemClickListener implements AdapterView.OnItemClickListener
{
    private final StorehouseFragment fragment;

    StoreItemClickListener(StorehouseFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        StoreItem item = this.fragment.adapter.getItem(position);
        // A null item at that position is skipped, so the tap does nothing.
        if (item != null)
            this.fragment.openItem(item);
    }
}
