/*
 * Adds a rotating notice bar to the competition news list. The bar is created after the parent's
 * list setup and passed to onViewReady, and its notices reload on pull-down. In onDestroy its
 * rotation is stopped and the reference cleared.
 */
package com.tencent.qt.sns.activity.info.ex;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.qt.sns.activity.info.ex.view.NewsNotifyBarView;

public class CFNewsNotifyGameBaseInfoListFragment extends CFNewsInfoWithCompetitionListFragment {
    NewsNotifyBarView notifyBarView;

    @Override
    protected void onSetupHeader() {
        super.onSetupHeader();
    }

    @Override
    protected void onSetupListView() {
        super.onSetupListView();
        notifyBarView = new NewsNotifyBarView(getActivity());
        // This runs after super, so onViewReady receives the notice bar after the competition
        // slide view.
        onViewReady(notifyBarView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != notifyBarView) {
            notifyBarView.stopRotation();
            notifyBarView = null;
        }
    }

    /**
     * This calls super, so a pull-down here refreshes the list and the competitions, and also
     * reloads the notices.
     */
    @Override
    protected void onPullDownRefresh(PullToRefreshBase refreshView) {
        super.onPullDownRefresh(refreshView);
        if (null != notifyBarView) {
            notifyBarView.loadNotices();
        }
    }

}
