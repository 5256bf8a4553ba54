/*
 * Binds one HistoryMatchDetailInfo to one list row through the BattleViewHolder fields: mode and
 * map names, a win or loss icon, a kill line built from a string resource, and the match start
 * time. The icon is either set and shown or hidden in every branch, so nothing left on the holder
 * from earlier data stays visible. A null item leaves the row's views as they were.
 */
package com.tencent.qt.sns.mobile.battle;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchDetailInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row per battle of a mobile game role: mode and map, result, kills and when it was played.
 */
public class BattleListAdapter extends ListAdapter<BattleListAdapter.BattleViewHolder, HistoryMatchDetailInfo> {

    /**
     * Used only to look up the kill line format string.
     */
    private final Context context;

    public BattleListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(BattleViewHolder holder, HistoryMatchDetailInfo info, int position) {
        if (info == null) {
            return;
        }
        holder.modeText.setText(ByteStringUtils.utf8OrEmpty(info.game_mode_name));
        holder.mapText.setText(ByteStringUtils.utf8OrEmpty(info.map_name));
        // 1 is a win and 2 a loss; any other value shows no result icon.
        int winOrLose = NumberUtils.getIntValue(info.win_or_lose);
        if (winOrLose == 1) {
            holder.resultIcon.setVisibility(ImageView.VISIBLE);
            holder.resultIcon.setImageResource(R.drawable.battle_flow_victory);
        } else if (winOrLose == 2) {
            holder.resultIcon.setVisibility(ImageView.VISIBLE);
            holder.resultIcon.setImageResource(R.drawable.battle_flow_lose);
        } else {
            holder.resultIcon.setVisibility(ImageView.GONE);
        }
        // The format string receives the kill count first and the killed count second, e.g.
        // kill_num 12 and killed_num 5 pass 12 and 5. Below it, multiplying by 1000L makes the
        // product a long, so a seconds value such as 1500000000 becomes 1500000000000 milliseconds
        // without int overflow; the result is printed as month-day hour:minute in the default time
        // zone.
        holder.killText.setText(context.getString(R.string.mobile_battle_list_kill_format,
                NumberUtils.getIntValue(info.kill_num), NumberUtils.getIntValue(info.killed_num)));
        // timestamp is in seconds.
        holder.timeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date(NumberUtils.getIntValue(info.timestamp) * 1000L)));
    }

    @ContentView(R.layout.mobile_battle_list_item)
    public static class BattleViewHolder extends BaseViewHolder {
        @InjectView(R.id.tv_battle_mode)
        TextView modeText;
        @InjectView(R.id.tv_battle_map)
        TextView mapText;
        @InjectView(R.id.iv_battle_result)
        ImageView resultIcon;
        @InjectView(R.id.tv_battle_kill)
        TextView killText;
        @InjectView(R.id.tv_battle_time)
        TextView timeText;
    }
}
