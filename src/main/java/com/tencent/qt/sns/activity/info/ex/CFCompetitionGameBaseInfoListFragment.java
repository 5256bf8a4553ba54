/*
 * Adds a GameAdView, built with argument 1, as a list header after the base header setup, and
 * refreshes it after each pull-down refresh; onSetupHeader must run first so adView is set.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.qt.sns.activity.info.GameAdView;

public class CFCompetitionGameBaseInfoListFragment extends CFGameBaseInfoListFragment {
    GameAdView adView;


    @Override
    protected void onSetupHeader() {
        super.onSetupHeader();
        adView = new GameAdView(getActivity(), 1);
        onViewReady(adView);
    }

    @Override
    protected void onPullDownRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownRefresh(refreshView);
        adView.refresh();
    }
}
