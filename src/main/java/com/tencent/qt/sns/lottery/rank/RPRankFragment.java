/*
 * Reuses the parent rank page for the second tab: a fixed tips header, prize names in place of
 * ticket counts, no reward column, and tips left as set here.
 */
package com.tencent.qt.sns.lottery.rank;

import com.tencent.qt.sns.utils.ListViewUtil;

public class RPRankFragment extends RichRankFragment {

    @Override
    protected void setupContent() {
        super.setupContent();
        rankHeader.setTips("每周二23:59清空排名");
        ListViewUtil.setVisibilityAndHeight(true, rankHeader);
        adapter.setShowReward(false);
        adapter.setShowWinning(true);
    }

    @Override
    protected void updateTips(RankData data) {
        // 不更新提示
    }

    @Override
    protected int getPageCount() {
        return 2;
    }
}
