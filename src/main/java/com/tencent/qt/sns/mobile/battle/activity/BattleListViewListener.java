package com.tencent.qt.sns.mobile.battle.activity;

import com.tencent.qt.sns.ui.common.listview.QTListView;

/**
 * A pull on the battle detail list requests both parts again; there is no further page.
 */
class BattleListViewListener implements QTListView.IXListViewListener
{
    private final MobileBattleDetailActivity activity;

    BattleListViewListener(MobileBattleDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onRefresh()
    {
        this.activity.requestHistoryMatch();
        this.activity.requestLadderMatch();
    }

    @Override
    public void onLoadMore()
    {
        this.activity.listView.stopLoadMore();
    }
}
