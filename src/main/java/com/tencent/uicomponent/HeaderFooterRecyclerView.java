/*
 * Wraps whatever adapter is set in a WrapperAdapter that puts header views at the positions before
 * the inner items and footer views after them, and converts positions both ways by the header
 * count. Header and footer view types are negative numbers counted from two bases, which keeps
 * them apart from the inner adapter's types while those stay outside these ranges. The inner
 * adapter's change events are passed on with positions shifted by headers.size(). Adding or
 * removing a header or footer refreshes everything. A scroll listener calls onLoadMore whenever
 * scrolling goes idle with the last wrapped position, which may be a footer, on screen.
 */
package com.tencent.uicomponent;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows header views before its adapter's items and footer views after
 * them, each across the full width, and calls {@link #onLoadMore} when scrolling stops at the
 * last item. A vertical linear layout is used unless a subclass sets another.
 */
public class HeaderFooterRecyclerView extends RecyclerView {

    /**
     * List order is display order: header index 0 is wrapped position 0.
     */
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Null until setAdapter gets a non-null adapter. Header and footer changes made before then
     * are only stored, and they show once a wrapper exists.
     */
    private WrapperAdapter wrapper;

    public HeaderFooterRecyclerView(Context context) {
        this(context, null);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This fires on every idle with the end in view, so repeated small scrolls at the
                // bottom call onLoadMore each time; this class keeps no loading flag.
                if (newState == SCROLL_STATE_IDLE && isLastItemVisible()) {
                    onLoadMore();
                }
            }
        });
    }

    /** Sets the layout from the view's attributes; subclasses read their own. */
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        // A layout manager is set only when none exists yet, so one set earlier is kept.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }

    /** Replaces the item decorations by this one. */
    protected void applyItemDecoration(ItemDecoration decoration) {
        // Index 0 is removed again and again because the indices shift down after each removal.
        while (getItemDecorationCount() > 0) {
            removeItemDecorationAt(0);
        }
        addItemDecoration(decoration);
    }

    /** Called when scrolling stops with the last row shown. */
    public void onLoadMore() {
    }

    public void addHeaderView(View view) {
        // A view already in the list is ignored, so the same view is never added twice as a
        // header.
        if (!headers.contains(view)) {
            headers.add(view);
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }
    }

    public void addFooterView(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }
    }

    public void removeHeaderView(View view) {
        // remove returns false for a view that is not in the list, and then no refresh happens.
        if (headers.remove(view) && wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void removeFooterView(View view) {
        if (footers.remove(view) && wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public int getHeadersCount() {
        return headers.size();
    }

    public int getFootersCount() {
        return footers.size();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The RecyclerView sees the wrapper, not the given adapter, so getAdapter and all
        // positions include headers and footers.
        wrapper = adapter == null ? null : new WrapperAdapter(adapter);
        super.setAdapter(wrapper);
    }

    /** The adapter given to {@link #setAdapter}, without the headers and footers. */
    public Adapter getInnerAdapter() {
        return wrapper == null ? null : wrapper.inner;
    }

    private boolean isLastItemVisible() {
        Adapter adapter = getAdapter();
        // This counts the wrapper, so headers and footers are included: with 2 headers, 5 items
        // and 1 footer, last is 7.
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        int last = adapter.getItemCount() - 1;
        LayoutManager manager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids are handled by this branch too.
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= last;
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager make an array with one entry per span; the end counts
            // as visible if any span has reached it.
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            for (int position : positions) {
                if (position >= last) {
                    return true;
                }
            }
        }
        // With any other layout manager, onLoadMore is never called.
        return false;
    }

    /**
     * Header types run upward from Integer.MIN_VALUE and footer types from Integer.MIN_VALUE / 2,
     * so the two ranges cannot overlap unless there are about 2^30 headers.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private class WrapperAdapter extends Adapter<ViewHolder> {
        final Adapter inner;
        /**
         * The span lookup the grid had before this adapter was attached; it is given back on
         * detach.
         */
        private GridLayoutManager.SpanSizeLookup oldLookup;

        WrapperAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Inner positions are shifted by the current header count: with 3 headers, a
                    // change at inner position 0 is reported at wrapped position 3.
                    notifyItemRangeChanged(positionStart + headers.size(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headers.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Moves are not converted; they are reported as a full change.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // For example, 2 headers, 5 items and 1 footer give 8 positions.
            return headers.size() + inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                // The header's index is part of its type (index 1 gives MIN_VALUE + 1), which is
                // how onCreateViewHolder knows which view to wrap.
                return TYPE_HEADER_BASE + position;
            }
            int itemPosition = position - headers.size();
            if (itemPosition < inner.getItemCount()) {
                return inner.getItemViewType(itemPosition);
            }
            // The footer's index is what is left after the items: with 2 headers and 5 items,
            // position 7 gives itemPosition 5, footer index 0, type MIN_VALUE / 2.
            return TYPE_FOOTER_BASE + itemPosition - inner.getItemCount();
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = position - headers.size();
            // Headers and footers have no stable id.
            if (itemPosition >= 0 && itemPosition < inner.getItemCount()) {
                return inner.getItemId(itemPosition);
            }
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types outside the header and footer ranges go on to the inner adapter.
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
                return fixedHolder(parent, headers.get(viewType - TYPE_HEADER_BASE));
            }
            if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
                return fixedHolder(parent, footers.get(viewType - TYPE_FOOTER_BASE));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        private ViewHolder fixedHolder(ViewGroup parent, View view) {
            // A view can have only one parent, and addView throws IllegalStateException if it
            // still has one, so the view is first taken out of any earlier holder's frame.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout container = new FrameLayout(parent.getContext());
            container.addView(view);
            // In a staggered grid, full span stretches the header or footer across all columns.
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                container.setLayoutParams(params);
            } else {
                container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // An empty anonymous subclass, because ViewHolder is abstract.
            return new ViewHolder(container) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int itemPosition = position - headers.size();
            if (itemPosition >= 0 && itemPosition < inner.getItemCount()) {
                // The inner adapter binds the holder it created for its own type, at the position
                // shifted back. The cast is unchecked because inner is a raw Adapter.
                inner.onBindViewHolder(holder, itemPosition);
                return;
            }
            // A header or footer type is its index, so a holder may still hold the view that had
            // this index before one was removed; it is given the view now at this position.
            View view = itemPosition < 0 ? headers.get(position) : footers.get(itemPosition - inner.getItemCount());
            // If the holder already holds this view, nothing is moved, which avoids a needless
            // relayout.
            if (view.getParent() != holder.itemView) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((FrameLayout) holder.itemView).removeAllViews();
                ((FrameLayout) holder.itemView).addView(view);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            // Only grids need a span lookup; linear and staggered layouts get their full width
            // from the layout params set in fixedHolder.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
                oldLookup = old;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int itemPosition = position - headers.size();
                        if (itemPosition < 0 || itemPosition >= inner.getItemCount()) {
                            // Header and footer positions take the whole span count, so each fills
                            // a row.
                            return grid.getSpanCount();
                        }
                        // The earlier lookup is asked with the inner position, so it keeps working
                        // as if there were no headers; without a lookup, each item takes one span.
                        return old != null ? old.getSpanSize(itemPosition) : 1;
                    }
                });
            }
        }

        /** Gives the grid back the lookup it had, so a later adapter does not wrap this one's. */
        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager && oldLookup != null) {
                ((GridLayoutManager) manager).setSpanSizeLookup(oldLookup);
            }
        }
    }
}
