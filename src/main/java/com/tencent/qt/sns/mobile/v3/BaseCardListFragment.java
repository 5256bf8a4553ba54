/*
 * Builds a pull-to-refresh scrolling page from top and bottom views supplied by a subclass, and
 * starts a refresh shortly after setup and again on each pull down. A pull down clears the pending
 * list and calls requestData. Subclasses wrap each request in waitObservable, which adds it to
 * pendingReqNames on subscribe and removes it when it ends. The refresh indicator stops once that
 * list is empty, and new refreshes are ignored while it is not. Pull distance and vertical scroll
 * offset are forwarded to an OnScrollListener taken from the parent fragment or activity, with
 * contentHeight passed as the pull maximum.
 */
package com.tencent.qt.sns.mobile.v3;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView3;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dslist.SmartLoadFragment;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.uicomponent.common.CompatScrollView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardListFragment extends SmartLoadFragment {
    @InjectView(R.id.scroll_view)
    protected PullToRefreshScrollView3 scrollView;

    @InjectView(R.id.scroll_content_container_view)
    protected LinearLayout contentContainer;

    private CompatScrollView compatScrollView;

    private int contentHeight;

    /**
     * Simple class names of the requests in flight. One entry is added per subscription and one
     * matching entry is removed when that request terminates, so two requests whose observables
     * share a class count twice.
     */
    private List<String> pendingReqNames = new ArrayList<>();

    @NonNull
    protected abstract List<View> createBottomViews(ViewGroup contentContainer);

    protected abstract void requestData();

    @NonNull
    protected abstract List<View> createTopViews(ViewGroup contentContainer);

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pc_single_role;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        InjectUtil.injectViews(this, contentView);

        List<View> topViews = createTopViews(contentContainer);
        // contentHeight is the sum of the top views' heights, plus the title bar with status bar,
        // plus a fixed offset; bottom views are not counted. For example, top views of 300 and
        // 200px, a 150px title bar and a 50px offset give 700. It is passed as max to
        // onPullScroll.
        contentHeight = 0;
        if (!CollectionUtils.isEmpty(topViews)) {
            for (View view : topViews) {
                if (view != null) {
                    // Views are added in list order, top views before bottom ones, and each top
                    // view's height is read right after it is added.
                    contentContainer.addView(view);
                    contentHeight = contentHeight + ViewUtil.getViewHeight(view);
                }
            }
        }
        contentHeight = contentHeight +
                TitleView.getTitleBarHeightWithStatus(getContext()) +
                getContext().getResources().getDimensionPixelSize(R.dimen.battle_role_summary_bottom_part_container_offset);

        List<View> bottomViews = createBottomViews(contentContainer);
        if (!CollectionUtils.isEmpty(bottomViews)) {
            for (View view : bottomViews) {
                if (view != null) {
                    contentContainer.addView(view);
                }
            }
        }


        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CompatScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CompatScrollView> refreshView) {
                // A pull while requests are still pending starts nothing new; the indicator stops
                // when those requests end.
                if (pendingReqNames.isEmpty()) {
                    TLog.log(TAG, String.format("[onPullDownToRefresh] about to post all requests, pendingReqNames=%s", pendingReqNames));
                    postAllRequests();
                } else {
                    TLog.log(TAG, String.format("[onPullDownToRefresh] ignore, pendingReqNames=%s", pendingReqNames));
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CompatScrollView> refreshView) {

            }
        });

        // The listener is null when neither the parent fragment nor the activity implements it.
        scrollView.setOnPullEventListener(getPullEventListener());

        // Never null: it falls back to the no-op adapter.
        final OnScrollListener scrollListener = getScrollListener();



        compatScrollView = (CompatScrollView) scrollView.getRefreshableView();

        scrollView.setOnPullScrollListener(new PullToRefreshBase.OnPullScrollListener() {
            @Override
            public void onPullScroll(PullToRefreshBase refreshView, PullToRefreshBase.Mode direction, int scrollValue) {
                scrollListener.onPullScroll(scrollValue, contentHeight);
            }
        });

        compatScrollView.setOnScrollChangedListener(new CompatScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                scrollListener.onScrollY(t);
            }
        });

        // Reports the unscrolled starting state once, before any user scroll.
        scrollListener.onPullScroll(0, contentHeight);
        scrollListener.onScrollY(0);
    }

    @NonNull
    private OnScrollListener getScrollListener() {
        OnScrollListener scrollListener;
        Fragment parentFragment = getParentFragment();
        // The parent fragment is checked before the activity.
        if (parentFragment instanceof OnScrollListener) {
            scrollListener = (OnScrollListener) parentFragment;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnScrollListener) {
                scrollListener = (OnScrollListener) activity;
            } else {
                scrollListener = new OnScrollListenerAdapter();
            }
        }
        return scrollListener;
    }

    private PullToRefreshBase.OnPullEventListener<CompatScrollView> getPullEventListener() {
        PullToRefreshBase.OnPullEventListener<CompatScrollView> eventListener;
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PullToRefreshBase.OnPullEventListener) {
            eventListener = (PullToRefreshBase.OnPullEventListener) parentFragment;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof PullToRefreshBase.OnPullEventListener) {
                eventListener = (PullToRefreshBase.OnPullEventListener) activity;
            } else {
                eventListener = null;
            }
        }
        return eventListener;
    }

    @Override
    protected void onPostInitView() {
        super.onPostInitView();
        // Posting defers the mode change until after the current message; the refresh then waits a
        // further 200ms.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 200);
            }
        });
    }


    protected void stopRefreshingIfCan() {
        // Runs after each request ends. With two requests pending, the first end leaves one and
        // the indicator keeps spinning; the second end empties the list and stops it.
        if (pendingReqNames.isEmpty() && scrollView != null) {
            TLog.log(TAG, String.format("[stopRefreshingIfCan] stop refreshing, pendingReqNames=%s", pendingReqNames));
            scrollView.onRefreshComplete();
        }
    }

    private void refresh() {
        if (scrollView != null && pendingReqNames.isEmpty()) {
            TLog.log(TAG, String.format("[refresh] refreshing and about to post all requests, pendingReqNames=%s", pendingReqNames));

            CompatScrollView compatScrollView = (CompatScrollView) scrollView.getRefreshableView();

            // Returns the content to the top before setRefreshing starts the refresh.
            compatScrollView.smoothScrollTo(0, 0);
            scrollView.setRefreshing();
        } else {
            TLog.log(TAG, String.format("[refresh] ignore, pendingReqNames=%s", pendingReqNames));
        }
    }

    private void postAllRequests() {
        // No network only shows an error; the requests are still made.
        if (!NetWorkHelper.isNetworkAvailable(getContext())) {
            UIUtil.showNetworkError(getContext());
        }

        // Clearing the list before requestData starts the pending count fresh for this round.
        pendingReqNames.clear();
        requestData();
    }

    // Tracks the request while it is pending; refreshing stops once no request is pending
    protected <T> Observable<T> waitObservable(Observable<T> observable) {
        final String requestName = observable.getClass().getSimpleName();
        // The end of a request stops the pull-to-refresh views, so it is observed on the main thread.
        return observable.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Disposable disposable) {
                // Runs at subscription, so a request that is built but never subscribed is never
                // counted.
                pendingReqNames.add(requestName);
                TLog.log(TAG, String.format("[waitObservable] pendingReqNames=%s", pendingReqNames));
            }
        }).doAfterTerminate(new Action() {
            @Override
            public void run() {
                // doAfterTerminate runs after completion or error, and on the main thread because
                // of observeOn. A request that is disposed before it ends never reaches this line,
                // so its name stays in the list.
                pendingReqNames.remove(requestName);
                TLog.log(TAG, String.format("[waitObservable] [doAfterTerminate] pendingReqNames=%s", pendingReqNames));
                stopRefreshingIfCan();
            }
        });
    }



    /**
     * onPullScroll receives the pull distance as current and contentHeight as max. onScrollY
     * receives the scroll view's vertical offset.
     */
    public static interface OnScrollListener {
        void onPullScroll(int current, int max);
        void onScrollY(int scrollY);
    }

    /**
     * No-op listener used when neither the parent fragment nor the activity implements
     * OnScrollListener.
     */
    public static class OnScrollListenerAdapter implements OnScrollListener {
        @Override
        public void onPullScroll(int current, int max) {

        }

        @Override
        public void onScrollY(int scrollY) {

        }
    }
}
