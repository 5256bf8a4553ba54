/*
 * A collection list whose pull-down and pull-up refresh both defer unchanged to
 * GameBaseInfoListFragment; the detail activity attaches its item modifier when this fragment is
 * added.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.qt.sns.activity.info.ex.framework.GameBaseInfoListFragment;

/**
 * 我的资讯收藏列表Fragment
 */
public class NewsCollectionInfoListFragment extends GameBaseInfoListFragment {


    @Override
    protected void onPullDownRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownRefresh(refreshView);
    }

    @Override
    protected void onPullUpRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpRefresh(refreshView);
    }
}
