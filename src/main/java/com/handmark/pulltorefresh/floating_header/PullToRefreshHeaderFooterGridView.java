/*
 * Puts a grid that can hold header and footer views inside the pull-to-refresh base and adds an
 * optional floating header managed by a FloatingHeaderPullRefreshImpl. Each constructor creates
 * that helper after super(...) returns. The base's pull, release, refreshing and reset transitions
 * and the grid's scroll events are forwarded to the helper. Header height changes come back
 * through onHeaderHeightChanged. setupFloatHeader has to be called to attach the header view and
 * install the scroll listener that keeps the floating header in step, and saved instance state
 * also carries the helper's state.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.ItemClickable;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.tencent.wegame.framework_pulltorefresh.R;

public class PullToRefreshHeaderFooterGridView extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> implements
        ItemClickable, FloatingHeader.OnHeaderHeightChangedListener, FloatingHeaderScrollView {

    /**
     * Assigned only after the superclass constructor returns. The pull-state and scroll callbacks
     * check it for null before use.
     */
    private FloatingHeaderPullRefreshImpl floatingHeader;

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        return createGridView(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    public PullToRefreshHeaderFooterGridView(Context context) {
        super(context);
        // A null AttributeSet is passed because these constructors have no XML attributes. Only
        // the (Context, AttributeSet) constructor hands real attributes to the helper.
        initFloatingHeader(null);
    }

    public PullToRefreshHeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFloatingHeader(attrs);
    }

    public PullToRefreshHeaderFooterGridView(Context context, Mode mode) {
        super(context, mode);
        initFloatingHeader(null);
    }

    public PullToRefreshHeaderFooterGridView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        initFloatingHeader(null);
    }

    private void initFloatingHeader(AttributeSet attrs) {
        floatingHeader = new FloatingHeaderPullRefreshImpl(this, attrs);
    }

    /**
     * Besides building the grid, installs a default scroll listener that calls autoPullUpToRefresh
     * on every scroll. It also gives the grid the R.id.gridview id.
     */
    protected final GridViewWithHeaderAndFooter createGridView(Context context, AttributeSet attrs) {
        final GridViewWithHeaderAndFooter gridView = new GridViewWithHeaderAndFooter(context, attrs);
        gridView.setDefaultOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                autoPullUpToRefresh();
            }
        });
        // Sets the ordinary scroll listener to null; it is a separate slot from the default
        // listener above, and setupFloatHeader later fills it.
        gridView.setOnScrollListener(null);
        gridView.setId(R.id.gridview);
        return gridView;
    }

    @Override
    public void setupFloatHeader(@NonNull FloatingHeader header) {
        header.addOnHeaderHeightChangedListener(this);
        View headerView = floatingHeader.attachHeader(header, getHeaderLayout());
        if (headerView != null) {
            getRefreshableView().addHeaderView(headerView);
        }

        // Replaces any earlier ordinary scroll listener on the grid. Both callbacks make the
        // helper recompute the floating header position, so it tracks scroll state changes as well
        // as scrolls.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                updateFloatingHeader();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateFloatingHeader();
            }

            private void updateFloatingHeader() {
                if (floatingHeader != null) {
                    floatingHeader.onScrollChanged();
                }
            }
        });
    }

    /**
     * Forwards to the helper without a null check, unlike the pull-state callbacks below.
     */
    @Override
    public void setEnableFloatingHeaderScroll(boolean enableScroll) {
        floatingHeader.setScrollEnabled(enableScroll);
    }

    public int getScroll() {
        return floatingHeader.getScroll();
    }

    /**
     * In this and the next three overrides, the base class handles the state change first, and
     * only then does the floating header mirror it.
     */
    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        if (floatingHeader != null) {
            floatingHeader.onPull();
        }
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (floatingHeader != null) {
            floatingHeader.showRefreshing();
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();
        if (floatingHeader != null) {
            floatingHeader.onRelease();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (floatingHeader != null) {
            floatingHeader.resetHeader();
        }
    }

    @Override
    public void onHeaderHeightChanged() {
        if (floatingHeader != null) {
            floatingHeader.onHeaderHeightChanged();
        }
    }

    /**
     * Wraps the listener in an AdapterView click listener. A null listener still installs the
     * wrapper, which then ignores every click.
     */
    public void setItemClickListener(final ItemClickListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    final GridViewWithHeaderAndFooter gridView = getRefreshableView();
                    // shift by the cells taken up by header rows
                    int adapterPosition = position - gridView.getHeaderViewCount() * gridView.getColumnsCount();
                    // Example: 2 header rows in 3 columns give 6 cells, so a click at position 10
                    // is item 4. The grid's adapter is the header/footer wrapper, which does this
                    // shift itself, so the item is read at the unshifted position, which the
                    // listener also receives.
                    ListAdapter adapter = gridView.getAdapter();
                    // Negative shifted positions fall inside the header cells and are skipped:
                    // with 6 header cells, a click at position 3 gives -3. Values not below the
                    // adapter's count are skipped too.
                    if (adapterPosition >= 0 && adapterPosition < adapter.getCount()) {
                        listener.onItemClick(PullToRefreshHeaderFooterGridView.this, position, adapter.getItem(position));
                    }
                }
            }
        });
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the helper from the same bundle that onPtrSaveInstanceState filled, after the
        // base has read its own entries.
        super.onPtrRestoreInstanceState(savedInstanceState);
        floatingHeader.restoreState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle saveState) {
        super.onPtrSaveInstanceState(saveState);
        floatingHeader.saveState(saveState);
    }
    
    public void setFloatingHeaderBgColor(int color){
    	this.floatingHeader.setFloatingBackgroundColor(color);
    }

}
