/*
 * Turns a tap on a battle row into a start of the flow detail screen. The tapped match record is
 * passed wrapped as a HistoryMatchDetailInfoSerial, along with a zone context built from the
 * fragment's user id and the open, area and plat ids that RoleListListener sets when a role is
 * selected.
 */
package com.tencent.qt.sns.mobile.user;

import android.view.View;
import android.widget.AdapterView;

import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchDetailInfo;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.mobile.battle.HistoryMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleFlowDetailActivity;

/**
 * A battle row opens that battle's detail; guests' rows open nothing.
 */
class BattleItemClickListener implements AdapterView.OnItemClickListener {
    private final MobileUserInfoFragment fragment;

    BattleItemClickListener(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the list is not clickable, or when the fragment has no activity
        // to start the screen from.
        if (!fragment.listView.isClickable() || fragment.getActivity() == null) {
            return;
        }
        Object item = parent.getItemAtPosition(position);
        // A null item, or any row not backed by a match record, is skipped, since instanceof is
        // false for null.
        if (!(item instanceof HistoryMatchDetailInfo)) {
            return;
        }
        UserMobileZoneContextEx zoneContext = UserMobileZoneContextEx
                .newBuilder(new UserMobileZoneContext(fragment.userId, fragment.openId, fragment.areaId, fragment.platId))
                .build();
        MobileBattleFlowDetailActivity.start(fragment.getActivity(),
                new HistoryMatchDetailInfoSerial((HistoryMatchDetailInfo) item), zoneContext);
    }
}
