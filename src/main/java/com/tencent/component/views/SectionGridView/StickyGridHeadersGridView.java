/*
 * Shows a sectioned adapter as a flat GridView. SectionAdapter expands each section into a header
 * row, the section's items and trailing filler cells, and the grid only ever sees those cells.
 * Each grid position is looked up in that cell table, which getCount rebuilds on every call, to
 * find its section and the inner adapter's item index. Click handling uses this map to report
 * inner positions, and dispatchDraw uses it to find the section at the first visible position and
 * draw that section's header on top. The cell layout depends on the column count read when the
 * table is built.
 */
package com.tencent.component.views.SectionGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose items come in sections, each opened by a header across the full width (from a
 * {@link StickyGridHeadersBaseAdapter}; a plain adapter is shown without sections). With sticky
 * headers on, the header of the section at the top stays pinned over the grid. Item clicks are
 * reported with the position in the given adapter.
 */
public class StickyGridHeadersGridView extends GridView {

    /**
     * When false, dispatchDraw draws only the grid and no pinned header.
     */
    private boolean areHeadersSticky = true;
    private SectionAdapter sectionAdapter;
    /**
     * The header drawn on top, and the section it was made for. The same view is reused while the
     * top section stays the same, and it is passed back to the adapter as the view to recycle when
     * the section changes.
     */
    private View pinnedHeader;
    private int pinnedSection = -1;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAreHeadersSticky(boolean sticky) {
        areHeadersSticky = sticky;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A sectioned adapter is used as it is and any other adapter is wrapped. Either way it
        // goes into a SectionAdapter, which is what the grid itself gets.
        StickyGridHeadersBaseAdapter sectioned = adapter instanceof StickyGridHeadersBaseAdapter
                ? (StickyGridHeadersBaseAdapter) adapter
                : adapter == null ? null : new StickyGridHeadersListAdapterWrapper(adapter);
        sectionAdapter = sectioned == null ? null : new SectionAdapter(sectioned);
        // The pinned header came from the old adapter, so it is dropped and the next draw asks the
        // new adapter for a header.
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(sectionAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        // The grid reports cell positions, which are turned into the inner adapter's positions.
        // Clicks on header or filler cells map to -1 and are not passed on. For example, with 3
        // columns, cell 3 is the first item of the first section and is reported as 0.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = sectionAdapter == null ? -1 : sectionAdapter.itemPositionOf(position);
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    private int columns() {
        // Zero or a negative count falls back to one column, so the modulo and loops in rebuild
        // stay defined.
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is pinned when stickiness is off, when there is no adapter or no child, or when
        // the adapter has no sections.
        if (!areHeadersSticky || sectionAdapter == null || getChildCount() == 0 || !sectionAdapter.hasSections()) {
            return;
        }
        // The first visible cell decides the section; every header, item and filler cell carries
        // its section number.
        int section = sectionAdapter.sectionOf(getFirstVisiblePosition());
        if (section < 0) {
            return;
        }
        if (section != pinnedSection || pinnedHeader == null) {
            pinnedHeader = sectionAdapter.inner.getHeaderView(section, pinnedHeader, this);
            pinnedSection = section;
        }
        if (pinnedHeader == null) {
            return;
        }
        // The header is measured to the grid's width inside its paddings with unbounded height. It
        // is laid out at the origin, then drawn shifted by the left and top padding so it sits
        // over the first row.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedHeader.draw(canvas);
        canvas.restore();
    }

    /** Holds a header and measures to the grid's whole inner width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's measured width less its paddings, never below zero, instead of the
            // width the cell offers, so the header measures to the full row.
            int width = StickyGridHeadersGridView.this.getMeasuredWidth()
                    - StickyGridHeadersGridView.this.getPaddingLeft() - StickyGridHeadersGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell as high as the header beside it. */
    private static class FillerView extends View {
        /**
         * The header this filler stands beside. Its last measured height becomes the filler's
         * height, so the filler matches the header's height.
         */
        private final View partner;

        FillerView(Context context, View partner) {
            super(context);
            this.partner = partner;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), partner == null ? 0 : partner.getMeasuredHeight());
        }
    }

    /**
     * Lays the sections out in grid cells: a header row (header in the first cell, fillers in
     * the rest), then the section's items, then fillers to the end of the row.
     */
    private class SectionAdapter extends BaseAdapter {
        private static final int KIND_HEADER = 0;
        private static final int KIND_FILLER = 1;
        private static final int KIND_ITEM = 2;

        /**
         * The adapter being expanded; dispatchDraw also asks it directly for the pinned header.
         */
        final StickyGridHeadersBaseAdapter inner;
        /** For each cell: kind, section, and the item position (or header's cell). */
        private final List<int[]> cells = new ArrayList<>();
        private final List<View> headerViews = new ArrayList<>();

        private final DataSetObserver innerObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Inner changes are passed on as this adapter's own, and the grid's next getCount
                // call then rebuilds the cell table.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /**
         * Counts the observers registered here. The inner observer is attached when the count goes
         * from zero to one and removed when it falls back to zero, so inner changes are forwarded
         * only while someone listens.
         */
        private int observerCount;

        SectionAdapter(StickyGridHeadersBaseAdapter inner) {
            this.inner = inner;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (observerCount++ == 0) {
                inner.registerDataSetObserver(innerObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--observerCount == 0) {
                inner.unregisterDataSetObserver(innerObserver);
            }
        }

        boolean hasSections() {
            return inner.getNumberOfSections() > 0;
        }

        /**
         * Example with 3 columns and a section of 4 items: a header, fillers at columns 1 and 2,
         * items 0 to 3, then 4 % 3 = 1 so two more fillers. That makes nine cells in three full
         * rows. With no sections, each inner item becomes one cell with section -1.
         */
        private void rebuild() {
            cells.clear();
            int columns = columns();
            int sections = inner.getNumberOfSections();
            if (sections <= 0) {
                for (int i = 0; i < inner.getCount(); i++) {
                    cells.add(new int[]{KIND_ITEM, -1, i});
                }
                return;
            }
            // Item positions run on across sections, so they are the inner adapter's flat indexes.
            int position = 0;
            for (int section = 0; section < sections; section++) {
                cells.add(new int[]{KIND_HEADER, section, 0});
                // Fillers in the header row keep their column, 1 or more, which getView uses to
                // tie them to the header. Trailing fillers get -1 and so have no partner and a
                // height of zero.
                for (int c = 1; c < columns; c++) {
                    cells.add(new int[]{KIND_FILLER, section, c});
                }
                int count = inner.getCountForHeader(section);
                for (int i = 0; i < count; i++) {
                    cells.add(new int[]{KIND_ITEM, section, position++});
                }
                // When the items fill their last row exactly, rest is 0 and no trailing fillers
                // are added.
                int rest = count % columns;
                for (int c = rest; rest != 0 && c < columns; c++) {
                    cells.add(new int[]{KIND_FILLER, section, -1});
                }
            }
        }

        private int[] cell(int position) {
            // The table is built lazily if a lookup comes before any getCount call.
            if (cells.isEmpty()) {
                rebuild();
            }
            return position >= 0 && position < cells.size() ? cells.get(position) : null;
        }

        int itemPositionOf(int position) {
            int[] cell = cell(position);
            return cell != null && cell[0] == KIND_ITEM ? cell[2] : -1;
        }

        int sectionOf(int position) {
            int[] cell = cell(position);
            return cell == null ? -1 : cell[1];
        }

        @Override
        public int getCount() {
            // Rebuilt on every call so the table follows the inner adapter and the current column
            // count.
            rebuild();
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = itemPositionOf(position);
            return item >= 0 ? inner.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemPositionOf(position);
            return item >= 0 ? inner.getItemId(item) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = itemPositionOf(position);
            return item >= 0 && inner.isEnabled(item);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler cells are disabled, so this must be false for the grid to ask
            // isEnabled for each position.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int item = itemPositionOf(position);
            // Headers and fillers are not recycled; only item cells use the inner adapter's view
            // types.
            return item >= 0 ? inner.getItemViewType(item) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] cell = cell(position);
            if (cell[0] == KIND_ITEM) {
                return inner.getView(cell[2], convertView, parent);
            }
            int section = cell[1];
            // Pads the list with nulls so the section's slot exists before it is set or read.
            while (headerViews.size() <= section) {
                headerViews.add(null);
            }
            if (cell[0] == KIND_HEADER) {
                // A new header is made for each header cell with no view to reuse, and it is
                // remembered for the fillers in the same row.
                View header = inner.getHeaderView(section, null, parent);
                headerViews.set(section, header);
                FullWidthLayout container = new FullWidthLayout(parent.getContext());
                if (header != null) {
                    container.addView(header);
                }
                return container;
            }
            return new FillerView(parent.getContext(), cell[2] > 0 ? headerViews.get(section) : null);
        }
    }
}
