/*
 * Binds a ListAdapter to the list view found under R.id.list in the browser's layout and turns
 * item taps into browser actions. The adapter may be set before the view exists; onViewReady
 * attaches it once the view is found, and until then getAdapterView returns a do-nothing adapter
 * view. List data given to onDataReady goes to adapters implementing ListUpdater. When the adapter
 * reports a change and auto-adjust is on, findChangedRange locates where the old first and last
 * items now sit and smoothAdjustPosition scrolls so the user keeps seeing the same content.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.IAdapterView;
import com.handmark.pulltorefresh.floating_header.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.floating_header.PullToRefreshHeaderFooterGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.common.config.AppConfig;
import com.tencent.common.log.TLog;
import com.tencent.common.mvp.ViewActionListener;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.gpcd.framework.lol.R;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.List;

public class ListBrowser<DataSrc> extends LolBrowser<DataSrc> implements IAdapterView, ResetScrollAble {
    protected IAdapterView adapterView;

    private ListAdapter adapter;
    private boolean scrollResetEnabled;
    private boolean autoAdjustOnChange;
    private boolean smoothAdjust;

    private Object firstItem;
    private Object lastItem;

    public ListBrowser(Context context) {
        this(context, null);
    }


    public ListBrowser(Context context, ListAdapter adapter) {
        super(context);
        setDeferInflate(false);
        setAdapter(adapter);
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        View list = view.findViewById(R.id.list);
        // A view that already implements IAdapterView is used directly, a plain AdapterView is
        // wrapped, and any other view leaves adapterView null so getAdapterView falls back to the
        // empty variant.
        if (list instanceof IAdapterView) {
            this.adapterView = ((IAdapterView) list);
        } else if (list instanceof AdapterView) {
            this.adapterView = new IAdapterView() {
                @Override
                public void setAdapter(ListAdapter adapter) {
                    ((AdapterView) list).setAdapter(adapter);
                }

                @Override
                public AbsListView getListView() {
                    return (AbsListView) list;
                }
            };
        }
        // The subclass hook runs before the adapter is attached, so a subclass can prepare the
        // list before it receives data.
        onAdapterViewReady(view);
        if (adapter != null) {
            // Attaches an adapter that was passed in before the view existed.
            getAdapterView().setAdapter(adapter);
        }

        // add listener to adapter item
        bindItemListeners(getListView());
    }

    protected void onAdapterViewReady(View view){

    }

    @Override
    protected void onDataReady(DataSrc dataSrc) {
        // Data that is not a List, or an adapter without ListUpdater, is ignored here.
        if (dataSrc instanceof List && adapter instanceof ListUpdater) {
            ((ListUpdater) adapter).update((List) dataSrc);
        }
    }

    protected void bindItemListeners(AdapterView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = getItemAt(adapterView, position);
                if (item != null) {
                    // Taps dispatch action -5 with the item; positions outside the adapter resolve
                    // to null and dispatch nothing.
                    dispatchAction(-5, item);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = getItemAt(adapterView, i);
                // Long press dispatches -9 and consumes the event only when dispatchAction returns
                // true.
                return item != null && dispatchAction(-9, item);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (getAdapterView() != null) {
            getAdapterView().setAdapter(adapter);
        }
        if (adapter != null) {
            // The observer reads autoAdjustOnChange when a change arrives, not when it is
            // registered.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (autoAdjustOnChange) {
                        adjustPosition();
                    }
                }
            });
        }
        // Styles get the listener both here and in setActionListener, so adapter and listener can
        // be set in either order.
        applyItemStyles();
    }

    @Override
    public AbsListView getListView() {
        return getAdapterView().getListView();
    }

    @Override
    public void setActionListener(ViewActionListener viewActionListener) {
        super.setActionListener(viewActionListener);
        applyItemStyles();
    }

    private void applyItemStyles() {
        if (adapter instanceof StyleListAdapter) {
            List<ListItemStyle> styles = ((StyleListAdapter) adapter).getStyles();
            for (ListItemStyle style : styles) {
                style.setViewActionListener(getActionListener());
            }
        }
    }

    protected boolean isScrollResetEnabled() {
        return scrollResetEnabled;
    }

    @Override
    public void resetScroll() {
        getListView().setSelection(0);
    }

    protected void adjustPosition() {
        AbsListView listView = getAdapterView().getListView();
        int[] range = findChangedRange(adapter);
        smoothAdjustPosition(range, listView);
    }

    @Nullable
    private Object getItemAt(AdapterView<?> parent, int position) {
        // For a header-footer grid the position is shifted by one full row of columns per header
        // view; e.g. 2 headers in a 3-column grid add 6.
        if (!(getAdapterView() instanceof PullToRefreshListView) && getAdapterView() instanceof PullToRefreshHeaderFooterGridView) {
            PullToRefreshHeaderFooterGridView listView = (PullToRefreshHeaderFooterGridView) getAdapterView();
            GridViewWithHeaderAndFooter refreshableView = listView.getRefreshableView();
            int headerViewCount = refreshableView.getHeaderViewCount();
            position += headerViewCount * refreshableView.getColumnsCount();
        }

        Adapter adapter = parent.getAdapter();
        int count = adapter.getCount();
        return position >= 0 && position < count ? adapter.getItem(position) : null;
    }

    public IAdapterView getAdapterView() {
        // A new empty view is built on each call while no list was found, so early setAdapter
        // calls do nothing and getListView returns a fresh detached ListView.
        return adapterView == null ? new EmptyAdapterView() : adapterView;
    }

    private class EmptyAdapterView implements IAdapterView {
        @Override
        public void setAdapter(ListAdapter adapter) {

        }

        @Override
        public AbsListView getListView() {
            return new ListView(context);
        }
    }

    protected int[] findChangedRange(ListAdapter adapter) {
        // Old endpoints are saved and new ones recorded before any early return, so each call
        // compares against the adapter state seen at the previous call.
        Object preFirstItem = firstItem;
        Object preLastItem = lastItem;

        // An empty or missing adapter records Integer 0 as both endpoints.
        firstItem = adapter == null || adapter.isEmpty() ? 0 : adapter.getItem(0);
        lastItem = adapter == null || adapter.isEmpty() ? 0 : adapter.getItem(adapter.getCount() - 1);

        if (adapter == null) {
            return null;
        }

        int count = adapter.getCount();
        int start = -1;
        int end = -1;

        // On the first call both endpoints are still null, the scan is skipped and the method
        // returns null.
        if (null != preLastItem && null != preFirstItem) {
            for (int i = 0; i < count; i++) {
                Object item = adapter.getItem(i);
                // Only the first match of each endpoint counts, so duplicate items resolve to
                // their earliest index.
                if (start == -1 && preFirstItem.equals(item)) {
                    start = i;
                }
                if (end == -1 && preLastItem.equals(item)) {
                    end = i;
                }
            }
        }

        if (AppConfig.isDebugMode()) {
            TLog.i("ListBrowser", "( " + start + "," + end + ")");
        }

        if (start == -1 || end == -1) {
            return null;
        }
        if (end < start) {
            return null;
        }
        // No change
        if (start == 0 && end == count - 1) {
            return null;
        }
        // A range starting at 0 and ending at 0 or at the last index is not moved; with count 5,
        // {0, 2} is returned, and so is {2, 4}, from two items inserted at the top.
        if (start <= 0 && (end <= 0 || end >= count - 1)) {
            return null;
        }
        return new int[]{start, end};
    }

    private void smoothAdjustPosition(int[] adjust, AbsListView listView) {
        if (adjust != null && listView != null && listView.getChildCount() != 0) {
            final int start = adjust[0];
            final int end = adjust[1];
            // The middle visible child's height is taken as a typical row height.
            int itemHeight = listView.getChildAt(listView.getChildCount() / 2).getHeight();
            int screenHeight = DeviceUtils.getScreenHeight(context);
            // The scroll step is the smaller of 1.2 rows and a quarter screen; e.g. a 200 px row
            // on a 1920 px screen gives min(240, 480) = 240.
            final int dy = (int) Math.min(itemHeight * 1.2f, screenHeight * 0.25f);
            // A range starting above 0 means items arrived above the old content: the list jumps
            // to the old first item, but only when smoothAdjust is set; a range starting at 0
            // instead scrolls down by dy.
            if (start > 0) {
                if (smoothAdjust) {
                    final AbsListView finalList = listView;
                    int p = start;
                    if (listView instanceof ListView) {
                        // ListView positions count header views, so the adapter index is shifted
                        // by the header count.
                        p += ((ListView)listView).getHeaderViewsCount();
                    }
                    final int target = p;
                    // Posted so the selection runs on a later turn of the UI thread's queue, after
                    // the current change handling.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            finalList.setSelection(target);
                        }
                    });
                    final AbsListView listView1 = listView;
                    listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        long startTime = System.currentTimeMillis();
                        @Override
                        public boolean onPreDraw() {
                            boolean success = true;
                            // 超时
                            final boolean useFallback = System.currentTimeMillis() - startTime > 2000;
                            if (useFallback) {
                                TLog.d("ListBrowser", "smoothAdjustPosition ERROR");
                                listView1.getViewTreeObserver().removeOnPreDrawListener(this);
                                listView1.setSelection(target);
                                if (start != end) {
                                    final int actualOffset = -dy;
                                    MainLooper.getInstance().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView1.smoothScrollBy(actualOffset, 700);
                                        }
                                    }, 80);
                                }
                            } else {
                                // While the list still shows position 0 the jump has not taken
                                // effect, so the selection is reapplied and returning false
                                // cancels this frame's draw.
                                if (listView1.getFirstVisiblePosition() == 0) {
                                    listView1.setSelection(target);
                                    success = false;
                                } else {
                                    listView1.getViewTreeObserver().removeOnPreDrawListener(this);
                                    // Once the jump lands, a range spanning more than one item is
                                    // scrolled back by dy after 80 ms so part of the content above
                                    // the old first item shows.
                                    if (start != end) {
                                        final int actualOffset = -dy;
                                        MainLooper.getInstance().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView1.smoothScrollBy(actualOffset, 700);
                                            }
                                        }, 80);
                                    }
                                }
                            }
                            return success;
                        }
                    });
                }
            } else {
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollBy(dy, 700);
                    }
                });
            }
        }
    }
}
