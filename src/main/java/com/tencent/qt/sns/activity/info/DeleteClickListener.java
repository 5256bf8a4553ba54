/*
 * Reads the selected ids from the activity's adapter and asks the download manager to remove those
 * records when downloading is available. It then drops the records from the adapter.
 */
package com.tencent.qt.sns.activity.info;

import android.view.View;

import com.tencent.httpproxy.api.FactoryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Deletes the selected download records from the download manager and from the list.
 */
public class DeleteClickListener implements View.OnClickListener {
    private final CacheVideoActivity activity;

    public DeleteClickListener(CacheVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.adapter == null) {
            return;
        }
        Set<String> selected = activity.adapter.getSelectedRecordIds();
        // With no adapter or an empty selection, the tap does nothing.
        if (selected.isEmpty()) {
            return;
        }
        List<String> recordIds = new ArrayList<String>(selected);
        // When downloading is disabled, only the list rows are removed.
        if (!CacheDirManager.isDownloadDisabled()) {
            FactoryManager.getDownloadManager().removeDownloadRecords(recordIds);
        }
        activity.adapter.removeRecords(selected);
    }
}
