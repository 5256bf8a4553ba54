package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.user.BattleFlow;

import java.util.List;

/**
 * Shows the battle list grown by the next page; an empty or failed page ends pull-up loading.
 */
class LoadMoreCallback implements DataLoader.DataListner<List<BattleFlow>> {
    private final TotalBattleFragment fragment;

    LoadMoreCallback(TotalBattleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(DataLoader.ResultType type, List<BattleFlow> battles) {
        if (type == DataLoader.ResultType.INTERMEDIATE) {
            return;
        }
        if (battles != null && type != DataLoader.ResultType.LOAD_ERROR) {
            fragment.setBattleRecords(battles);
        } else if (fragment.dataView != null) {
            fragment.dataView.setFragmentLoading(false);
        }
    }
}
