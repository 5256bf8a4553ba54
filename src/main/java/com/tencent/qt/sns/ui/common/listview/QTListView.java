/*
 * Touch moves stretch the header (when the first row is showing) or the footer's bottom margin
 * (when the last row is showing) by the finger distance divided by 1.8. On release, the stretched
 * amount decides whether onRefresh or onLoadMore fires. A Scroller then springs the header or
 * footer back, one frame at a time in computeScroll. The list registers itself as its own scroll
 * listener so it can track totalItemCount, and it forwards scroll events to the listener set
 * through setOnScrollListener. The refreshing and loadingMore flags block repeat notifications
 * until the owner calls stopRefresh or stopLoadMore.
 */
package com.tencent.qt.sns.ui.common.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.tencent.qt.sns.R;

/**
 * A ListView that refreshes when pulled down past its header and loads more when pulled up past
 * its footer (or when the footer is tapped). The listener set with setXListViewListener is told;
 * the owner calls stopRefresh / stopLoadMore when its data has arrived.
 */
public class QTListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A scroll listener that is also told while the header or footer springs back.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    /**
     * Values of scrollBack, telling computeScroll whether the running scroll drives the header
     * height or the footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Footer margin in pixels that must be passed before a release starts loading more; the same
     * threshold switches the footer to its ready hint.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger travel is divided by this; for example, a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no touch is being tracked; onTouchEvent sets it back to -1 on release or cancel.
     */
    private float lastY = -1;
    private Scroller scroller;
    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;
    private OnResizeListener resizeListener;

    private QTListViewHeader header;
    private RelativeLayout headerContent;
    /**
     * Measured once from the header content after its first layout; it stays 0 before that.
     */
    private int headerHeight;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;

    private QTListViewFooter footer;
    private boolean pullLoadEnabled;
    private boolean loadingMore;
    private boolean footerAdded = false;

    /**
     * Copied from onScroll; it counts header and footer rows, so totalItemCount - 1 is the last
     * row.
     */
    private int totalItemCount;
    private int scrollBack;

    public QTListView(Context context) {
        super(context);
        initView(context);
    }

    public QTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor runs this, so each list gets its own header, footer and scroller.
     */
    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The override of setOnScrollListener only stores the outside listener, so the super call
        // is the one place the list registers itself.
        super.setOnScrollListener(this);

        header = new QTListViewHeader(context);
        headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
        addHeaderView(header);

        footer = new QTListViewFooter(context);
        // The footer is created collapsed here but is only attached in setAdapter.
        footer.hide();

        // The listener removes itself after the first layout pass, so later size changes of the
        // content do not update headerHeight.
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                headerHeight = headerContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // footerAdded keeps the footer from being added a second time when the adapter is
        // replaced.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    /**
     * INVISIBLE rather than GONE keeps the content's size, so headerHeight stays meaningful.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Enabling clears loadingMore, so a load that never called stopLoadMore stops blocking
     * startLoadMore. Tapping the footer then loads more as well.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            loadingMore = false;
            footer.show();
            footer.setState(QTListViewFooter.STATE_NORMAL);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * The header state is reset even when no refresh is running, which clears a ready hint left by
     * an interrupted pull.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
        header.setState(QTListViewHeader.STATE_NORMAL);
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setState(QTListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * Opens the header in its refreshing state and tells the listener, as a pull would.
     */
    public void startRefresh() {
        startRefresh(true);
    }

    /**
     * Opens the header in its refreshing state; the listener is told only when notify is set.
     */
    public void startRefresh(boolean notify) {
        if (!pullRefreshEnabled || refreshing) {
            return;
        }
        refreshing = true;
        header.setState(QTListViewHeader.STATE_REFRESHING);
        // Before the first layout, headerHeight is 0, so the height set in the header's layout
        // params is used instead.
        int height = headerHeight > 0 ? headerHeight : headerContent.getLayoutParams().height;
        header.setVisiableHeight(height);
        // Scrolling to the top keeps the opened header on screen.
        setSelection(0);
        if (notify && listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    public void setRefreshTime(String time) {
        ((android.widget.TextView) header.findViewById(R.id.xlistview_header_time)).setText(time);
    }

    public QTListViewHeader getRefreshHeader() {
        return header;
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void invokeOnScrolling() {
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScrolling(this);
        }
    }

    /**
     * Shows the ready hint once the opened height passes the full content height; for example,
     * with headerHeight 150, 160 px is ready and 140 px is normal.
     */
    private void updateHeaderHeight(float delta) {
        header.setVisiableHeight((int) delta + header.getVisiableHeight());
        if (pullRefreshEnabled && !refreshing) {
            header.setState(header.getVisiableHeight() > headerHeight
                    ? QTListViewHeader.STATE_READY : QTListViewHeader.STATE_NORMAL);
        }
        setSelection(0);
    }

    /**
     * While refreshing, it springs back only to the full header height so the spinner stays
     * visible; otherwise it collapses to 0.
     */
    private void resetHeaderHeight() {
        int height = header.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // A refreshing header that is not pulled past full height is left as it is.
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = (refreshing && height > headerHeight) ? headerHeight : 0;
        scrollBack = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    /**
     * The margin grows as the finger moves up. A result below 0 is ignored by the footer, so the
     * margin stays at its last value.
     */
    private void updateFooterHeight(float delta) {
        int height = footer.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loadingMore) {
            footer.setState(height > PULL_LOAD_MORE_DELTA
                    ? QTListViewFooter.STATE_READY : QTListViewFooter.STATE_NORMAL);
        }
        footer.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Guards against a second onLoadMore from tap and release together while a load is
        // pending.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        footer.setState(QTListViewFooter.STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a move that arrives with no tracked down event, so the first delta is 0 instead
        // of being measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header branch has priority: it applies when the first row is showing and the
                // header is already open or the finger moves down.
                if (pullRefreshEnabled && getFirstVisiblePosition() == 0
                        && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (pullLoadEnabled && getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Up, cancel and any other action end the drag. Each edge decides its trigger and then
            // springs back.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only when the header was pulled past its full height;
                    // resetHeaderHeight then keeps it at that height.
                    if (pullRefreshEnabled && !refreshing && header.getVisiableHeight() > headerHeight) {
                        refreshing = true;
                        header.setState(QTListViewHeader.STATE_REFRESHING);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (pullLoadEnabled && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always goes on to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Applies the scroller's current value to the header or footer, and asks for another frame
        // until the scroll is finished.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                header.setVisiableHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for onTouchEvent's last-row check before the call is forwarded.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
