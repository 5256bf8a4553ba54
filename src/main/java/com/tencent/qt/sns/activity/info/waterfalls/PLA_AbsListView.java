/*
 * Installs its own AbsListView scroll listener once, at construction. It forwards each scroll
 * state change and scroll position to the listener set through the
 * PLA_AbsListView.OnScrollListener overload, passing this view instead of the plain list. With no
 * listener set, the events are dropped.
 */
package com.tencent.qt.sns.activity.info.waterfalls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * A waterfall list that reports its scrolling to a PLA_AbsListView.OnScrollListener. Positions
 * and counts are those of the list's rows.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {
        /**
         * Copied from AbsListView so the state values passed on compare equal to the plain list's
         * constants.
         */
        int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        int SCROLL_STATE_TOUCH_SCROLL = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        int SCROLL_STATE_FLING = AbsListView.OnScrollListener.SCROLL_STATE_FLING;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private OnScrollListener plaScrollListener;

    public PLA_AbsListView(Context context) {
        super(context);
        init();
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Goes through super so the overload is not picked; a later plain listener set through the
        // inherited setter would replace this forwarder and stop the events.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (plaScrollListener != null) {
                    plaScrollListener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (plaScrollListener != null) {
                    plaScrollListener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.plaScrollListener = listener;
    }
}
