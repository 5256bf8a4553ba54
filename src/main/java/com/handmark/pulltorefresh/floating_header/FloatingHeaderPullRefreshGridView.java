/*
 * A pull-to-refresh grid view that passes its state on to a FloatingHeaderPullRefreshImpl. Each
 * constructor builds the impl and installs the grid's own scroll listener. That listener updates
 * the floating header on every scroll event, then relays the event to the scrollListeners list
 * when one exists. Pull, release, refreshing and reset callbacks from the base class are passed on
 * after the base handling, as are header height changes, background colours and saved state.
 * setupFloatHeader registers this view for height changes and attaches the header to the stock
 * loading layout.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class FloatingHeaderPullRefreshGridView extends PullToRefreshGridView implements FloatingHeader.OnHeaderHeightChangedListener, FloatingHeaderFollowable, FloatingHeaderScrollView {
    /**
     * Listeners that receive each grid scroll event after the floating header is updated; a null
     * list is skipped.
     */
    private List<AbsListView.OnScrollListener> scrollListeners;
    private FloatingHeaderPullRefreshImpl floatingHeaderImpl;

    public FloatingHeaderPullRefreshGridView(Context context) {
        super(context);
        initFloatingHeader(null);
    }

    public FloatingHeaderPullRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFloatingHeader(attrs);
    }

    public FloatingHeaderPullRefreshGridView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        initFloatingHeader(null);
    }

    public FloatingHeaderPullRefreshGridView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
        initFloatingHeader(null);
    }

    /**
     * Runs after the super constructor returns; until then floatingHeaderImpl is null, which the
     * null checks in the hooks below allow for.
     */
    private void initFloatingHeader(AttributeSet attrs) {
        this.floatingHeaderImpl = new FloatingHeaderPullRefreshImpl(this, attrs);
        GridView gridView = getRefreshableView();
        // Takes the grid's single OnScrollListener slot. Other scroll observers must go through
        // scrollListeners, because a later setOnScrollListener call would replace this listener
        // and stop the header updates.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override // android.widget.AbsListView.OnScrollListener
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                updateFloatingHeader();
                if (FloatingHeaderPullRefreshGridView.this.scrollListeners != null) {
                    for (AbsListView.OnScrollListener listener : FloatingHeaderPullRefreshGridView.this.scrollListeners) {
                        listener.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override // android.widget.AbsListView.OnScrollListener
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateFloatingHeader();
                if (FloatingHeaderPullRefreshGridView.this.scrollListeners != null) {
                    for (AbsListView.OnScrollListener listener : FloatingHeaderPullRefreshGridView.this.scrollListeners) {
                        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }

            private void updateFloatingHeader() {
                if (FloatingHeaderPullRefreshGridView.this.floatingHeaderImpl != null) {
                    FloatingHeaderPullRefreshGridView.this.floatingHeaderImpl.onScrollChanged();
                }
            }
        });
    }

    @Override
    public void setupFloatHeader(@NonNull FloatingHeader header) {
        // Registering first means later height changes reach onHeaderHeightChanged, which resizes
        // the impl's placeholder.
        header.addOnHeaderHeightChangedListener(this);
        if (this.floatingHeaderImpl.attachHeader(header, getHeaderLayout()) != null) {
        }
    }

    @Override
    public void setEnableFloatingHeaderScroll(boolean enable) {
        this.floatingHeaderImpl.setScrollEnabled(enable);
    }

    /**
     * Computed on demand and clamped to between 0 and the header height.
     */
    public int getScroll() {
        return this.floatingHeaderImpl.getScroll();
    }

    /**
     * Each state hook runs the base handling first, then mirrors the state on the floating view.
     */
    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        if (this.floatingHeaderImpl != null) {
            this.floatingHeaderImpl.onPull();
        }
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (this.floatingHeaderImpl != null) {
            this.floatingHeaderImpl.showRefreshing();
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();
        if (this.floatingHeaderImpl != null) {
            this.floatingHeaderImpl.onRelease();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (this.floatingHeaderImpl != null) {
            this.floatingHeaderImpl.resetHeader();
        }
    }

    @Override // com.handmark.pulltorefresh.floating_header.FloatingHeader.OnHeaderHeightChangedListener
    public void onHeaderHeightChanged() {
        if (this.floatingHeaderImpl != null) {
            this.floatingHeaderImpl.onHeaderHeightChanged();
        }
    }

    @Override
    public void setHeaderBackground(int color) {
        super.setHeaderBackground(color);
        if (this.floatingHeaderImpl != null) {
            this.floatingHeaderImpl.setHeaderBackgroundColor(color);
        }
    }

    /**
     * The bundle goes to the base class first, then to the impl.
     */
    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);
        this.floatingHeaderImpl.restoreState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle state) {
        super.onPtrSaveInstanceState(state);
        this.floatingHeaderImpl.saveState(state);
    }

    /**
     * Before setupFloatHeader has bound a header layout, this only logs an error.
     */
    public void setFloatingHeaderBgColor(int color) {
        this.floatingHeaderImpl.setFloatingBackgroundColor(color);
    }
}
