package com.tencent.qt.sns.mobile.user;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.log.LogUtil;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleFlowsProtocol;
import com.tencent.tgp.network.ProtocolCallback;

/**
 * Shows a page of the role's battles: the first page replaces the list, later pages are appended.
 * The reply's offset is kept as the cursor of the next page, none once the list is finished.
 */
class BattleListCallback implements ProtocolCallback<MobileBattleFlowsProtocol.Result> {
    private final MobileUserInfoFragment fragment;
    private final boolean first;

    BattleListCallback(MobileUserInfoFragment fragment, boolean first) {
        this.fragment = fragment;
        this.first = first;
    }

    @Override
    public void onSuccess(MobileBattleFlowsProtocol.Result result) {
        if (fragment.getActivity() == null) {
            return;
        }
        finishLoading();
        fragment.cursor = result.isFinish ? null : result.offset;
        if (first) {
            fragment.battleAdapter.setData(result.historyMatchDetailInfoList);
        } else {
            fragment.battleAdapter.addData(result.historyMatchDetailInfoList);
        }
        fragment.applyRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onFailure(int resultCode, String msg) {
        LogUtil.info("MobileUserInfoFragment", "battle list failed: " + resultCode + " " + msg);
        if (fragment.getActivity() == null) {
            return;
        }
        finishLoading();
    }

    private void finishLoading() {
        fragment.loadingFlag = false;
        fragment.dismissProgressDialog();
        fragment.pullToRefreshListView.onRefreshComplete();
    }
}
