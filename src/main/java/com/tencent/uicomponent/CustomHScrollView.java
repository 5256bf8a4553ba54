/*
 * Lays out every row of a ListAdapter side by side in one horizontal LinearLayout inside a
 * horizontal scroller, and sends row taps to a listener. setAdapter moves the data observer from
 * the old adapter to the new one and fills at once. fill throws away all child views and asks the
 * adapter for each row afresh, with no view reuse.
 */
package com.tencent.uicomponent;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal scroller showing all rows of an adapter side by side, whose row taps go to an
 * {@link OnItemClickListener}.
 */
public class CustomHScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(View parent, View view, int position, long id);
    }

    private final LinearLayout container;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Both callbacks rebuild every row, so even a one-item change re-creates all row views.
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

    public CustomHScrollView(Context context) {
        this(context, null);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its content horizontally so that it can grow wider than the scroller
        // and scroll, while it fills the height.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void fill() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a new row view, because the old ones
            // were just removed.
            final View child = adapter.getView(i, null, container);
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener and the id are read at tap time, so a listener set after
                        // fill still gets taps, and the id is the adapter's current one.
                        onItemClickListener.onItemClick(CustomHScrollView.this, child, position, adapter.getItemId(position));
                    }
                }
            });
            container.addView(child);
        }
    }
}
