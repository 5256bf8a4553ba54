/*
 * Shows loading through a PullToRefreshBase's refresh indicator and shows errors as toasts when
 * enabled. While loading is shown programmatically, the view's refresh listeners are detached so
 * that starting the indicator does not also fire a pull action. hideLoading completes the refresh
 * and puts the listeners back.
 */
package com.tencent.qt.qtl.mvp;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.mvp.base.LoadingBrowser;
import com.tencent.qt.qtl.ui.UiUtil;

public class PullRefreshLoadingBrowser implements LoadingBrowser {
    /**
     * The identity hash tells instances apart in the log.
     */
    private final String tag = "PullRefreshLoadingBrowser#" + Integer.toHexString(hashCode());
    private PullToRefreshBase refreshView;

    public void setRefreshView(PullToRefreshBase refreshView) {
        this.refreshView = refreshView;
    }


    @Override
    public void setLoadingVisible(boolean visible) {
        TLog.i(tag, "showLoading");
        // Passing false does nothing here; the indicator is only cleared through hideLoading.
        if (refreshView != null && visible) {
            beginRefreshing();

        }
    }

    @Override
    public void showError(String error) {
        if (toastEnabled)
            UiUtil.showToast(BaseApp.getInstance().getBaseContext(), error);
    }

    @Override
    public void hideLoading() {
        TLog.i(tag, "dismissLoading");
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
        // Listeners come back only after onRefreshComplete, so the completing refresh cannot
        // trigger them.
        restoreRefreshListeners();
    }

    private void beginRefreshing() {
        if (refreshView != null) {
            setRefreshing();
        }
    }

    /**
     * Captured only while null, so repeated loading calls before hideLoading keep the original
     * listeners instead of overwriting them with the nulls set below.
     */
    private PullToRefreshBase.OnRefreshListener savedRefreshListener;
    private PullToRefreshBase.OnRefreshListener2 savedRefreshListener2;

    private void setRefreshing() {
        if (savedRefreshListener == null)
            savedRefreshListener = refreshView.getOnRefreshListener();

        if (savedRefreshListener2 == null)
            savedRefreshListener2 = refreshView.getOnRefreshListener2();

        // Both listener kinds are cleared so the library does not call a refresh listener for this
        // programmatically started refresh.
        refreshView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
        refreshView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2)null);
        refreshView.setRefreshing();
    }

    private void restoreRefreshListeners() {
        if (refreshView != null) {
            if (savedRefreshListener != null) {
                refreshView.setOnRefreshListener(savedRefreshListener);
                // Cleared after restoring so the next setRefreshing captures whatever listener is
                // current then.
                savedRefreshListener = null;
            }

            if (savedRefreshListener2 != null) {
                refreshView.setOnRefreshListener(savedRefreshListener2);
                savedRefreshListener2 = null;
            }
        }
    }


    /**
     * Toggled by PullRefreshListBrowser to follow page visibility; true until changed.
     */
    private boolean toastEnabled = true;
    public void setToastEnabled(boolean toastEnabled) {
        this.toastEnabled = toastEnabled;
    }
}
