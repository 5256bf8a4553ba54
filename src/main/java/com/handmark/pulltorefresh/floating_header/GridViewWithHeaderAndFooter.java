/*
 * Wraps any adapter given to setAdapter in an inner adapter whose cells run in this order: header
 * rows, the wrapped items, invisible cells that complete the last item row (only when footers
 * exist), then footer rows. Each header or footer takes a whole row of cells. The first cell holds
 * the view in a full-width frame, and the rest are invisible fillers as tall as that view. The
 * inner adapter reads the headers, footers and column count on every call, so the methods that
 * change them call notifyChanged to rebuild the grid. Both scroll listeners are merged into one
 * listener installed on the grid itself.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that can show header views above its items and footer views below them, each across
 * the full width. A header takes a whole row: its first cell holds the header, the other cells
 * of the row are empty.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private HeaderFooterAdapter wrapper;
    /**
     * The last value given to setNumColumns, AUTO_FIT until then; getColumnsCount falls back to it
     * while the grid has not yet laid out its columns.
     */
    private int numColumns = AUTO_FIT;
    /**
     * Heard before scrollListener on each event; either one may be null.
     */
    private OnScrollListener defaultScrollListener;
    private OnScrollListener scrollListener;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A scroll listener that hears every scroll in addition to the one given to
     * setOnScrollListener.
     */
    public void setDefaultOnScrollListener(OnScrollListener listener) {
        defaultScrollListener = listener;
        // Reinstalling builds a new forwarding listener, but it reads both fields when an event
        // arrives, so setting either field always takes effect.
        installScrollListener();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        installScrollListener();
    }

    private void installScrollListener() {
        // Sets the forwarder with super's method because this class's setOnScrollListener would
        // store it as scrollListener, where it would forward to itself.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                if (defaultScrollListener != null) {
                    defaultScrollListener.onScrollStateChanged(view, scrollState);
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (defaultScrollListener != null) {
                    defaultScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (wrapper != null) {
            // The cell count and positions depend on the header list, so the grid must reload its
            // cells; before setAdapter there is nothing to notify.
            wrapper.notifyChanged();
        }
    }

    public void addFooterView(View view) {
        footers.add(view);
        if (wrapper != null) {
            wrapper.notifyChanged();
        }
    }

    public boolean removeHeaderView(View view) {
        // Unlike addHeaderView, it notifies only when the view was actually in the list.
        boolean removed = headers.remove(view);
        if (removed && wrapper != null) {
            wrapper.notifyChanged();
        }
        return removed;
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
        if (wrapper != null) {
            wrapper.notifyChanged();
        }
    }

    /** The number of columns laid out (1 before the first layout of an auto-fit grid). */
    public int getColumnsCount() {
        // For example, an AUTO_FIT grid before its first layout with setNumColumns never called
        // gives 1; after setNumColumns(3) but before layout it gives 3.
        int columns = getNumColumns();
        if (columns <= 0) {
            columns = numColumns > 0 ? numColumns : 1;
        }
        return columns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            // Unregisters the old wrapper's observer so the previous adapter's changes no longer
            // reach this grid.
            wrapper.release();
        }
        // A null adapter clears the grid and leaves no wrapper, so later header and footer changes
        // notify nothing.
        wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An auto-fit grid learns its column count while measuring. A change alters every header,
        // filler and footer position, so the cells must be rebuilt.
        int before = getColumnsCount();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (wrapper != null && before != getColumnsCount()) {
            wrapper.notifyChanged();
        }
    }

    /** Holds a header or footer and measures to the grid's whole inner width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's width minus its side paddings, clamped at 0, is forced as an exact width.
            // This makes the header span all columns rather than one cell; the height spec is
            // passed through.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell as high as the view beside it. */
    private class FillerView extends View {
        private View partner;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With no partner, as in the cells that complete the last item row, it measures 0
            // high; otherwise it matches the header or footer beside it, so its row is as tall as
            // that view.
            int height = partner == null ? 0 : partner.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderFooterAdapter extends android.widget.BaseAdapter {
        private final ListAdapter adapter;
        private final DataSetObserver observer;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's changes and invalidations to the grid's own
            // observers; release undoes this.
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void notifyChanged() {
            notifyDataSetChanged();
        }

        private void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private int columns() {
            return getColumnsCount();
        }

        private int headerCells() {
            // For example, 2 headers in 3 columns give 6 cells.
            return headers.size() * columns();
        }

        /** Item cells plus the empty cells that complete the last item row. */
        private int itemCells() {
            int count = adapter.getCount();
            int columns = columns();
            // For example, 7 items in 3 columns with a footer give 7 + 3 - 1 = 9 cells, so the
            // footer starts on a new row. Without footers the count stays 7 and the last row is
            // left short.
            return footers.isEmpty() || count % columns == 0 ? count : count + columns - count % columns;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            // Header, filler and footer positions fall outside the item range and give null, or -1
            // as the id below.
            int itemPosition = position - headerCells();
            if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                return adapter.getItem(itemPosition);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = position - headerCells();
            if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                return adapter.getItemId(itemPosition);
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and filler cells are disabled, as isEnabled shows, so not all items
            // are enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemPosition = position - headerCells();
            return itemPosition >= 0 && itemPosition < adapter.getCount() && adapter.isEnabled(itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int itemPosition = position - headerCells();
            if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                return adapter.getItemViewType(itemPosition);
            }
            // Header, footer and filler cells are never recycled.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int columns = columns();
            int headerCells = headerCells();
            if (position < headerCells) {
                // Header row position / columns is the header's index, and position % columns is
                // its column. For example, in 3 columns position 4 is header 1, column 1, which
                // gives a filler.
                return fixedCell(headers.get(position / columns), position % columns, parent);
            }
            int itemPosition = position - headerCells;
            if (itemPosition < adapter.getCount()) {
                return adapter.getView(itemPosition, convertView, parent);
            }
            int itemCells = itemCells();
            // Positions after the items but before itemCells are the empty cells that complete the
            // last row.
            if (itemPosition < itemCells) {
                FillerView filler = new FillerView(parent.getContext());
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            // Footer positions are counted from the first cell after the padded item rows, then
            // split into row and column as for headers.
            int footerPosition = itemPosition - itemCells;
            return fixedCell(footers.get(footerPosition / columns), footerPosition % columns, parent);
        }

        private View fixedCell(View view, int column, ViewGroup parent) {
            if (column == 0) {
                // A view can have only one parent, so the header is taken from the container it
                // was last shown in before it goes into a new one.
                ViewGroup oldParent = (ViewGroup) view.getParent();
                if (oldParent != null) {
                    oldParent.removeView(view);
                }
                FullWidthLayout container = new FullWidthLayout(parent.getContext());
                container.addView(view);
                return container;
            }
            FillerView filler = new FillerView(parent.getContext());
            // The filler copies the measured height of the header or footer in its row.
            filler.partner = view;
            filler.setVisibility(INVISIBLE);
            return filler;
        }
    }
}
