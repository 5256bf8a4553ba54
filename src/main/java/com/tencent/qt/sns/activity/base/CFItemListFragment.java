/*
 * Adds loading, empty-state and retry handling to the base item list fragment through a PageHelper
 * created in initView. The first load shows the helper's loading state. An empty or failed result
 * shows an empty state whose retry action shows loading again and issues a fresh request. Every
 * request first checks connectivity and shows a network-error toast when offline, but the request
 * still proceeds.
 */
package com.tencent.qt.sns.activity.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.qt.sns.R;
import com.tencent.tgp.util.TToast;

/**
 * 一个支持网络加载/失败/重试的ItemListFragment
 */
public class CFItemListFragment extends BaseItemListFragment {

    protected PageHelper pageHelper;

    /**
     * 用于显示页面的各个状态，如加载中，空内容等
     */
    public interface PageHelper {
        void showLoading();

        void showEmptyStateWithAction(int resultCode, String wordingToast, View.OnClickListener retryAction);
    }

    @Override
    protected View buildEmptyView(View container) {
        // A layout that already contains an empty_container_view has that view reused; otherwise
        // the default empty layout is inflated against the list's view without attaching it.
        View embedEmptyView = container.findViewById(R.id.empty_container_view);
        if (embedEmptyView != null) {
            return embedEmptyView;
        } else {
            return LayoutInflater.from(getRealContext()).inflate(R.layout.layout_cf_default_empty_view, (ViewGroup) adapterView.getDSView(), false);
        }
    }

    @Override
    protected void initView(View container) {
        super.initView(container);
        // pageHelper stays null until this runs, so showFirstLoadingPage and updateEmptyStateView
        // do nothing before initView.
        pageHelper = createPageHelper(container);
    }

    /**
     * Subclasses can return another PageHelper; the default one injects its views from this
     * container by id.
     */
    protected PageHelper createPageHelper(View container) {
        return new CFPageHelper(container);
    }

    @Override
    protected void showFirstLoadingPage() {
        if (pageHelper != null) {
            pageHelper.showLoading();
        }
    }

    @Override
    protected void updateEmptyStateView(int resultCode, String serverErrorMessage) {
        if (pageHelper != null) {
            pageHelper.showEmptyStateWithAction(resultCode, serverErrorMessage,
                    new SafeClickListener() {
                        @Override
                        protected void onClicked(View v) {
                            // Retry shows the loading state first, then asks for a new request
                            // with newRequest set to true.
                            showFirstLoadingPage();
                            requestItemList(true);
                        }
                    });
        }
    }

    @Override
    protected boolean isHostDestroyed() {
        return isDestroyed_();
    }

    @Override
    protected void requestItemList(boolean newRequest) {
        // The toast is only a warning; super.requestItemList is called whether or not the network
        // is available.
        if (!NetWorkHelper.isNetworkAvailable(getRealContext())) {
            TToast.showNetworkErrorToast(getRealContext());
        }
        super.requestItemList(newRequest);
    }


}
