package com.tencent.qt.sns.activity.info;

/**
 * Keeps the download center's bottom bar in step with the selection: delete is enabled while
 * something is selected, and the select-all box is ticked when every row is.
 */
public class SelectionListener implements RecordAdapter.OnSelectionListener {
    private final CacheVideoActivity activity;

    public SelectionListener(CacheVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int selectedCount, boolean allSelected) {
        if (activity.deleteButton != null) {
            activity.deleteButton.setEnabled(selectedCount > 0);
        }
        if (activity.selectAllBox != null && activity.selectAllBox.isChecked() != allSelected) {
            activity.selectAllBox.setTag(Boolean.TRUE);
            activity.selectAllBox.setChecked(allSelected);
            activity.selectAllBox.setTag(null);
        }
    }
}
