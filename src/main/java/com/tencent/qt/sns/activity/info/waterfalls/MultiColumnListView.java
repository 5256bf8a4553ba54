/*
 * Wraps the caller's adapter in ColumnAdapter, which maps each list row to columnCount consecutive
 * items and builds a horizontal LinearLayout of equal-weight cells. The wrapper listens to the
 * inner adapter and passes its change notices on, and it stops listening when another adapter is
 * set. Cells reuse the inner adapter's views by view type, and empty trailing cells are invisible
 * placeholders. A click on a cell reports the item's index shifted by the header count.
 */
package com.tencent.qt.sns.activity.info.waterfalls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that shows its adapter's items in columns (two by default): each list row holds the
 * next items side by side, each column taking an equal share of the width with the column
 * paddings on its sides. A tap on an item is told with the item's position after the headers.
 */
public class MultiColumnListView extends PLA_AbsListView {
    /**
     * Tag key for the view type a cell was built with, so a cell is only handed back to the inner
     * adapter for an item of the same type.
     */
    private static final int TAG_VIEW_TYPE = 0x7f0f0000 + 0xC01;

    private int columnCount = 2;
    private int columnPaddingLeft;
    private int columnPaddingRight;
    private ColumnAdapter columnAdapter;

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColumnCount(int count) {
        // Counts below 1, and the current count, are ignored; after a change, rows are rebuilt
        // because getView rejects recycled rows whose cell count differs.
        if (count > 0 && count != columnCount) {
            columnCount = count;
            if (columnAdapter != null) {
                columnAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setColumnPaddingLeft(int padding) {
        columnPaddingLeft = padding;
    }

    public void setColumnPaddingRight(int padding) {
        columnPaddingRight = padding;
    }

    public void addHeader(View header) {
        addHeaderView(header);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stops the old wrapper from listening, so the previous inner adapter no longer drives
        // this list.
        if (columnAdapter != null) {
            columnAdapter.release();
        }
        columnAdapter = adapter == null ? null : new ColumnAdapter(adapter);
        super.setAdapter(columnAdapter);
    }

    private class ColumnAdapter extends BaseAdapter {
        private final ListAdapter items;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        ColumnAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer);
        }

        void release() {
            items.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // Rounds up: 5 items in 2 columns give 3 rows, and the last row has one empty cell.
            return (items.getCount() + columnCount - 1) / columnCount;
        }

        @Override
        public Object getItem(int row) {
            // A row stands for its first item, or for null when that item would be past the end.
            return row * columnCount < items.getCount() ? items.getItem(row * columnCount) : null;
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView;
            // A recycled row fits only if it has exactly columnCount cells; otherwise a new row of
            // blank placeholder cells is built.
            if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columnCount) {
                rowView = (LinearLayout) convertView;
            } else {
                rowView = new LinearLayout(getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int c = 0; c < columnCount; c++) {
                    rowView.addView(new View(getContext()), cellParams());
                }
            }
            for (int c = 0; c < columnCount; c++) {
                final int index = row * columnCount + c;
                View old = rowView.getChildAt(c);
                View cell;
                if (index < items.getCount()) {
                    int type = items.getItemViewType(index);
                    Object oldType = old.getTag(TAG_VIEW_TYPE);
                    // An old cell is offered as convertView only if its tagged type matches; a
                    // placeholder has no tag, so it is never offered.
                    View reuse = (oldType instanceof Integer && (Integer) oldType == type) ? old : null;
                    cell = items.getView(index, reuse, rowView);
                    cell.setTag(TAG_VIEW_TYPE, type);
                    cell.setVisibility(View.VISIBLE);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is offset by the header count to match list positions,
                            // e.g. item 3 behind one header is reported as 4.
                            performPlaItemClick(v, getHeaderViewsCount() + index, items.getItemId(index));
                        }
                    });
                } else {
                    // An untagged placeholder is kept, but a real item view is swapped for a fresh
                    // blank view instead of being hidden in place.
                    cell = old.getTag(TAG_VIEW_TYPE) == null ? old : new View(getContext());
                    cell.setVisibility(View.INVISIBLE);
                }
                cell.setPadding(columnPaddingLeft, cell.getPaddingTop(), columnPaddingRight, cell.getPaddingBottom());
                if (cell != old) {
                    rowView.removeViewAt(c);
                    rowView.addView(cell, c, cellParams());
                }
            }
            return rowView;
        }

        private LinearLayout.LayoutParams cellParams() {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        }
    }
}
