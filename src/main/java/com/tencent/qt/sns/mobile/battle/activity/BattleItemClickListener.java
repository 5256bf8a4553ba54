/*
 * Turns a tap on a game type row of the battle detail list into the start of
 * MobileBattleDetailByTypeActivity. The area, open id, platform and ladder info are read off the
 * activity at tap time and the game type comes from the tapped row.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryTotalMatchByTypeInfo;

/**
 * A game type row opens the battle detail of that game type.
 */
class BattleItemClickListener implements AdapterView.OnItemClickListener
{
    private final MobileBattleDetailActivity activity;

    BattleItemClickListener(MobileBattleDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions count the list's header rows first.
        int index = position - this.activity.listView.getHeaderViewsCount();
        // Taps on header rows give a negative index and are ignored; e.g. with one header,
        // position 0 gives -1.
        if (index < 0 || index >= this.activity.adapter.getCount())
            return;
        HistoryTotalMatchByTypeInfo info = this.activity.adapter.getItem(index);
        // A row without a game type cannot say which detail to open.
        if (info == null || info.game_type == null)
            return;
        Intent intent = new Intent(this.activity, MobileBattleDetailByTypeActivity.class);
        intent.putExtra("area_id", this.activity.areaId);
        intent.putExtra("game_open_id", this.activity.gameOpenId);
        intent.putExtra("plat_type", this.activity.platId);
        intent.putExtra("game_type", NumberUtils.toInt(info.game_type));
        // Null when no ladder reply has been stored yet.
        intent.putExtra("user_ladder_info", this.activity.ladderMatchInfo);
        this.activity.startActivity(intent);
    }
}
