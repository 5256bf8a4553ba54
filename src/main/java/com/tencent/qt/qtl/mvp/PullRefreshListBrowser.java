/*
 * Wraps a pull-to-refresh list as a paged browser. Pull-down gestures become action -1, or -3 when
 * scroll reset is enabled, and pull-up gestures become action -2, all sent through dispatchAction.
 * updatePageState then picks which pull directions the view allows. A PullRefreshLoadingBrowser is
 * bound to the same view so loading state shows as its refresh indicator, with toasts only while
 * the page is visible to the user. A floating header may be attached, with the empty view pushed
 * down by half its height, and any fragments passed to attachSeeds before onAdapterViewReady are
 * placed in a header row of the list.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeader.OnHeaderHeightChangedListener;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderPullRefreshListView;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.common.mvp.FragmentSeed;
import com.tencent.common.mvp.FragmentSoil;
import com.tencent.common.mvp.base.LoadingBrowser;
import com.tencent.common.mvp.base.PageableBrowser;
import com.tencent.common.thread.MainLooper;
import com.tencent.gpcd.framework.lol.R;
import com.tencent.imageloader.core.ImageLoader;

public class PullRefreshListBrowser<DataSrc> extends ListBrowser<DataSrc> implements FragmentSoil, PageableBrowser {
    /**
     * Decides whether onAdapterViewReady tries to attach a floating header.
     */
    private boolean floatingHeaderEnabled = true;

    public PullRefreshListBrowser(Context context) {
        this(context, null, true);
    }

    public PullRefreshListBrowser(Context context, ListAdapter adapter) {
        this(context, adapter, true);
    }

    public PullRefreshListBrowser(Context context, Class... styleClasses) {
        this(context, new StyleListAdapter(context, styleClasses));
    }

    public PullRefreshListBrowser(Context context, ListItemStyle... styles) {
        this(context, new StyleListAdapter(context, styles));
    }

    public PullRefreshListBrowser(Context context, ListAdapter adapter, boolean pullEnabled) {
        super(context, adapter);
        // The pull flag only decides whether a floating header is attached in onAdapterViewReady. The
        // other constructors pass true.
        floatingHeaderEnabled = pullEnabled;
        // Installed before any view exists; onViewReady later points it at the refresh view.
        setLoadingBrowser(new PullRefreshLoadingBrowser());
    }

    /**
     * Set by attachSeeds and read once in onAdapterViewReady; seeds attached after that point are
     * never shown.
     */
    private FragmentManager fragmentManager;
    private FragmentSeed[] fragmentSeeds;

    @Override
    public void attachSeeds(FragmentManager fragmentManager, FragmentSeed... fragments) {
        this.fragmentManager = fragmentManager;
        this.fragmentSeeds = fragments;
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        // Syncs toast behaviour with the current visibility as soon as the view exists, not only
        // on later setUserVisible calls.
        updateLoadingState();
        if (adapterView instanceof PullToRefreshBase) {
            getPullToRefreshView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // Scroll-reset mode reports pull-down as -3 so the handler can tell it apart
                    // from a plain refresh (-1).
                    dispatchAction(isScrollResetEnabled() ? -3 : -1, null);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // Pull-up loads the next page.
                    dispatchAction(-2, null);
                }
            });

            LoadingBrowser loadingBrowser = getLoadingBrowser();
            // Points the loading browser at this same widget, so showing or hiding loading drives
            // this list's refresh indicator.
            if (loadingBrowser != null && loadingBrowser instanceof PullRefreshLoadingBrowser) {
                ((PullRefreshLoadingBrowser) loadingBrowser).setRefreshView((PullToRefreshBase) adapterView);
            }
        }

        if (adapterView instanceof FloatingHeaderPullRefreshListView) {
            FloatingHeaderPullRefreshListView lv = (FloatingHeaderPullRefreshListView)adapterView;
            lv.addOnScrollListener(new AbsListView.OnScrollListener(){
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Image loading pauses only during a fling and resumes on idle or touch
                    // scrolling, keeping fast scrolls from queuing loads.
                    if (scrollState == SCROLL_STATE_FLING)
                        ImageLoader.getInstance().pause();
                    else
                        ImageLoader.getInstance().resume();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // The action listener receives raw pull callbacks only if it implements these listener
            // interfaces itself.
            if (actionListener instanceof PullToRefreshBase.OnPullScrollListener) {
                lv.setOnPullScrollListener((PullToRefreshBase.OnPullScrollListener)actionListener);
            }

            if (actionListener instanceof PullToRefreshBase.OnPullEventListener) {
                lv.setOnPullEventListener((PullToRefreshBase.OnPullEventListener)actionListener);
            }
        }
    }

    @Override
    protected void onAdapterViewReady(View rootView) {
        super.onAdapterViewReady(rootView);
        if (floatingHeaderEnabled) {
            View listView = rootView.findViewById(R.id.list);
            // The empty-view margin is only adjusted when a header was really attached.
            if (LolBrowser.attachFloatingHeader(listView)) {
                adjustEmptyViewMargin(rootView, listView);
            }
        }

        if (fragmentSeeds != null && adapterView instanceof PullToRefreshListView) {
            PullToRefreshListView plv = (PullToRefreshListView) adapterView;
            ListView listView = plv.getRefreshableView();
            // Inflating against listView without attaching gives the layout list-style layout
            // params before it is added as a header.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(com.tencent.mvc.R.layout.liner_fragments, listView, false);
            int id = layout.getId();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (int i = 0; i < this.fragmentSeeds.length; i++) {
                FragmentSeed fragmentSeed = this.fragmentSeeds[i];
                Fragment fragment = fragmentSeed.createFragment(getContext());
                // The first fragment replaces whatever already sits in the container, and the rest
                // are added after it, so the seeds appear in array order.
                if (i == 0) {
                    fragmentTransaction.replace(id, fragment);
                } else {
                    fragmentTransaction.add(id, fragment);
                }
            }

            // Allowing state loss keeps this from throwing if the host state was already saved, at
            // the cost that the transaction may be dropped.
            fragmentTransaction.commitAllowingStateLoss();
            listView.addHeaderView(layout);
        }
    }

    @Override
    public void updatePageState(boolean empty, boolean hasMore, boolean loadingMore) {
        if (adapterView instanceof PullToRefreshBase) {
            // Empty always allows pull-down only. With scroll reset: hasMore and loadingMore give
            // BOTH, hasMore alone gives PULL_FROM_START, and no more pages give PULL_FROM_END.
            // Without it, only loadingMore decides (BOTH, otherwise PULL_FROM_START). For example,
            // a non-empty list with scroll reset, hasMore=true and loadingMore=false gets
            // PULL_FROM_START.
            setRefreshMode(empty ? Mode.PULL_FROM_START : isScrollResetEnabled() ? (hasMore ? (loadingMore ? Mode.BOTH : Mode.PULL_FROM_START) : Mode.PULL_FROM_END) : (loadingMore ? Mode.BOTH : Mode.PULL_FROM_START));
        }
    }

    /**
     * The cast throws if the adapter view is not a PullToRefreshBase, which is why callers check
     * instanceof first.
     */
    public PullToRefreshBase getPullToRefreshView() {
        return ((PullToRefreshBase)adapterView);
    }

    /**
     * Posted to the main looper, so callers on any thread get the mode applied on a later
     * main-loop turn, not immediately.
     */
    private void setRefreshMode(final Mode mode) {
        MainLooper.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ((PullToRefreshBase)adapterView).setMode(mode);
            }
        });
    }

    @Override
    public void setUserVisible(boolean isVisible) {
        super.setUserVisible(isVisible);
        // Scrolling of a floating-header scroll view follows page visibility.
        FloatingHeaderScrollView.Helper.setEnabledIfScrollView(adapterView, isVisible);
        updateLoadingState();
    }

    /**
     * Error toasts are shown only while the page is visible to the user.
     */
    private void updateLoadingState() {
        LoadingBrowser loadingBrowser = getLoadingBrowser();
        if (loadingBrowser instanceof PullRefreshLoadingBrowser) {
            ((PullRefreshLoadingBrowser) loadingBrowser).setToastEnabled(isUserVisible());
        }
    }


    /**
     * Created once and reused by every later adjustEmptyViewMargin call.
     */
    private OnHeaderHeightChangedListener headerHeightListener;

    private void adjustEmptyViewMargin(View rootView, View listView) {
        final View emptyView = rootView.findViewById(R.id.empty_view);
        if (emptyView != null) {
            final FloatingHeaderScrollView scrollView = (FloatingHeaderScrollView)listView;
            // The list's context must be a FloatingHeaderHost, otherwise this cast throws.
            final FloatingHeader floatingHeader = ((FloatingHeaderHost)listView.getContext()).getFloatingHeader(scrollView, null);
            if (headerHeightListener == null) {
                headerHeightListener = new OnHeaderHeightChangedListener() {
                    @Override
                    public void onHeaderHeightChanged() {
                        ((ViewGroup.MarginLayoutParams)emptyView.getLayoutParams()).topMargin = floatingHeader.getHeaderHeight()/2;
                        emptyView.requestLayout();
                    }
                };
            }
            ((ViewGroup.MarginLayoutParams)emptyView.getLayoutParams()).topMargin = floatingHeader.getHeaderHeight()/2;
            emptyView.requestLayout();
            floatingHeader.addOnHeaderHeightChangedListener(headerHeightListener);
        }
    }

}
