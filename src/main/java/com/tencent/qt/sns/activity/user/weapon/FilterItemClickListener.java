/*
 * Handles taps in the storehouse filter popup's list: the tapped FilterItem is applied through
 * StorehouseActivity.callSelectFilter, then the popup closes.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.view.View;
import android.widget.AdapterView;

/**
 * Applies the tapped category of the filter popup and closes the popup.
 */
class FilterItemClickListener implements AdapterView.OnItemClickListener
{
    private final StorehouseActivity activity;
    private final StorehouseActivity.GridAdapter adapter;

    FilterItemClickListener(StorehouseActivity activity, StorehouseActivity.GridAdapter adapter)
    {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FilterItem filter = this.adapter.getItem(position);
        // A position with no item applies nothing.
        if (filter != null)
            StorehouseActivity.callSelectFilter(this.activity, filter);
        // Runs on every tap, whether or not a filter was applied, so the popup never stays open
        // after a tap.
        this.activity.dismissPopup();
    }
}
