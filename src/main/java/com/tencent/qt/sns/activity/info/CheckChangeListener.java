package com.tencent.qt.sns.activity.info;

import android.widget.CompoundButton;
import android.widget.ListView;

/**
 * The select-all box of the download center: ticking it selects every record, unticking it
 * clears the selection. A change made by SelectionListener (tagged) is not fed back.
 */
public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final CacheVideoActivity activity;
    private final ListView listView;

    public CheckChangeListener(CacheVideoActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getTag() != null) {
            return;
        }
        if (listView.getAdapter() instanceof RecordAdapter) {
            ((RecordAdapter) listView.getAdapter()).selectAll(isChecked);
        } else if (activity.adapter != null) {
            activity.adapter.selectAll(isChecked);
        }
    }
}
