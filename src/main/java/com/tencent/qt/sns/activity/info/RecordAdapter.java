/*
 * Builds each row in code and keeps the selection as a set of record ids beside the record list it
 * was given. That list is the caller's own list, and removeRecords edits it in place. Ids are the
 * "recordid" value turned to text, so the selection follows records, not positions, and stays
 * correct after rows are removed. Every change to the mode, the selection or the list redraws the
 * rows and then reports the new count through notifySelection.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the download center: name, progress and size of each download record (the maps built
 * by CacheVideoActivity). In manage mode each row gets a check box; the listener hears how many
 * rows are selected.
 */
public class RecordAdapter extends BaseAdapter {

    public interface OnSelectionListener {
        void onSelectionChanged(int selectedCount, boolean allSelected);
    }

    private final Context context;
    private final List<HashMap<String, Object>> records;
    /**
     * Each id is String.valueOf of the record's "recordid" entry, so records without that key all
     * share the id "null".
     */
    private final Set<String> selectedIds = new HashSet<String>();
    private boolean manageMode;
    private OnSelectionListener selectionListener;

    public RecordAdapter(Context context, List<HashMap<String, Object>> records) {
        this.context = context;
        this.records = records;
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    public boolean isManageMode() {
        return manageMode;
    }

    /**
     * Leaving manage mode drops the selection, so entering it again starts empty and the listener
     * hears 0 selected.
     */
    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        if (!manageMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * With select false this only clears the selection.
     */
    public void selectAll(boolean select) {
        selectedIds.clear();
        if (select) {
            for (HashMap<String, Object> record : records) {
                selectedIds.add(recordId(record));
            }
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Hands out a copy, so the caller can pass it to removeRecords while that method shrinks
     * selectedIds.
     */
    public Set<String> getSelectedRecordIds() {
        return new HashSet<String>(selectedIds);
    }

    public void removeRecords(Set<String> recordIds) {
        // Walks backwards so that removing index i does not shift the indexes still to visit. For
        // example, with 3 records where 0 and 2 match, 2 goes first and record 0 stays at index 0.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (recordIds.contains(recordId(records.get(i)))) {
                records.remove(i);
            }
        }
        // Removed ids leave the selection too, so the reported count only covers rows that still
        // exist.
        selectedIds.removeAll(recordIds);
        notifyDataSetChanged();
        notifySelection();
    }

    private static String recordId(HashMap<String, Object> record) {
        return String.valueOf(record.get("recordid"));
    }

    private void notifySelection() {
        if (selectionListener != null) {
            // allSelected needs a non-empty list. With 0 records and 0 selected the sizes are
            // equal, but it reports false.
            selectionListener.onSelectionChanged(selectedIds.size(),
                    !records.isEmpty() && selectedIds.size() == records.size());
        }
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class RowHolder {
        CheckBox checkBox;
        TextView nameView;
        ProgressBar progressBar;
        TextView sizeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // 10 dp in pixels. At density 2.0 the padding is 20 px on each side.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            holder = new RowHolder();
            holder.checkBox = new CheckBox(context);
            // The check box neither takes focus nor clicks, so a tap reaches the row's own
            // listener. The box only mirrors selectedIds.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setClickable(false);
            row.addView(holder.checkBox);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder.nameView = new TextView(context);
            holder.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            holder.progressBar.setMax(100);
            holder.sizeView = new TextView(context);
            texts.addView(holder.nameView);
            texts.addView(holder.progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            texts.addView(holder.sizeView);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final HashMap<String, Object> record = records.get(position);
        final String id = recordId(record);
        holder.nameView.setText(String.valueOf(record.get("name")));
        Object progress = record.get("progress");
        // Progress shows out of 100 and must be an Integer. Any other type, such as a Long or a
        // String, shows as 0.
        holder.progressBar.setProgress(progress instanceof Integer ? (Integer) progress : 0);
        holder.sizeView.setText(String.valueOf(record.get("size")));
        holder.checkBox.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        // Set on every bind because a recycled row still shows the last record's state.
        holder.checkBox.setChecked(selectedIds.contains(id));
        // Outside manage mode the listener is cleared, so a row recycled from manage mode does not
        // toggle the selection.
        convertView.setOnClickListener(manageMode ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the id was not selected, and then it is added. So each
                // tap toggles the row.
                if (!selectedIds.remove(id)) {
                    selectedIds.add(id);
                }
                notifyDataSetChanged();
                notifySelection();
            }
        } : null);
        return convertView;
    }
}
