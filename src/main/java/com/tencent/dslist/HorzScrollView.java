/*
 * Lays out one view per adapter row, side by side, in a single horizontal LinearLayout inside the
 * scroller, with no recycling of views. setAdapter moves the shared observer onto the new adapter
 * and rebuilds at once. After that, every change or invalidation the adapter reports rebuilds the
 * whole row through fill.
 */
package com.tencent.dslist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal scroller that shows all rows of an adapter side by side, built again whenever
 * the adapter's data changes.
 */
public class HorzScrollView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    /**
     * One observer object is kept so that the same instance can later be unregistered from an
     * adapter that is being replaced.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorzScrollView(Context context) {
        this(context, null);
    }

    public HorzScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The LinearLayout is the scroller's only direct child. Its WRAP_CONTENT width lets the
        // row grow wider than the screen, which is what makes it scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter newAdapter) {
        // Unregistering first keeps a replaced adapter from still calling fill after it has been
        // swapped out.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Each rebuild clears the row and asks getView for every position with a null convertView, so
     * no old view is reused. A null adapter leaves the row empty.
     */
    private void fill() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }
}
