/*
 * Fills a card with one squad member's escape-mode statistics. setMemberInfo stores the member and
 * calls refresh, and bindHolder then writes each figure into its own text view. Counts go through
 * NumberUtils.integerToString, distances through BattleCommon.formatDistance and times through
 * BattleCommon.formatDuration. The mode fixed at construction decides whether the assist row and
 * its divider appear.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.view.View;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeModeDetailInfo;
import com.tencent.protocol.cfm_game_proxy_protos.GroupInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.BattleCommon;

/**
 * 手游吃鸡游戏内数据
 */

public class MobileSurvivalStaticViewAdapter extends BaseCardViewAdapter {
    /**
     * Mode 1 hides the assist row and its divider, and any other value shows them; it is set only
     * in the constructor.
     */
    private int mode;
    /**
     * Stays null until setMemberInfo is called, and in that case bindHolder skips all statistic
     * text.
     */
    private GroupInfo.MemberInfo memberInfo;

    public MobileSurvivalStaticViewAdapter(Context context, int mode) {
        super(context, R.layout.layout_battle_survival_static);
        this.mode = mode;
    }

    public void setMemberInfo(GroupInfo.MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean changed) {
        super.bindHolder(holder, changed);

        // With no member or no escape-mode detail, the text views are not touched and keep
        // whatever they showed before.
        if (memberInfo != null && memberInfo.escapemodedetailinfo != null) {
            EscapeModeDetailInfo escapemodedetailinfo = memberInfo.escapemodedetailinfo;
            holder.setText(R.id.tv_escapemode_sum_damagevalue, NumberUtils.integerToString(escapemodedetailinfo.escapemode_sum_damagevalue));
            holder.setText(R.id.tv_drive_kill_num, NumberUtils.integerToString(escapemodedetailinfo.drive_killcnt));
            // Distance and time fields are first turned into plain ints with
            // NumberUtils.getIntValue and then formatted by BattleCommon.
            holder.setText(R.id.tv_max_kill_distance, BattleCommon.formatDistance(NumberUtils.getIntValue(escapemodedetailinfo.maxkilldistance)));
            holder.setText(R.id.tv_kill_zombie_cnt, NumberUtils.integerToString(escapemodedetailinfo.killzombiecnt));
            holder.setText(R.id.tv_walking_distance, BattleCommon.formatDistance(NumberUtils.getIntValue(escapemodedetailinfo.walkingdistance)));
            holder.setText(R.id.tv_takevehicle_distance, BattleCommon.formatDistance(NumberUtils.getIntValue(escapemodedetailinfo.takevehicledistance)));
            holder.setText(R.id.tv_poison_hit, NumberUtils.integerToString(escapemodedetailinfo.poisonhit));
            holder.setText(R.id.tv_squat_time, BattleCommon.formatDuration(NumberUtils.getIntValue(escapemodedetailinfo.squattime)));
            holder.setText(R.id.tv_prostrate_time, BattleCommon.formatDuration(NumberUtils.getIntValue(escapemodedetailinfo.prostratetime)));
            // The assist count is read from the member record itself, not from the escape-mode
            // detail like the other figures.
            holder.setText(R.id.tv_times_assists, NumberUtils.integerToString(memberInfo.times_assists));
            holder.setText(R.id.tv_rescue_num, NumberUtils.integerToString(escapemodedetailinfo.rescuecnt));
        }

        holder.setVisibility(R.id.battle_survival_assist_view, mode == 1 ? View.GONE : View.VISIBLE);
        holder.setVisibility(R.id.assist_divider, mode == 1 ? View.GONE : View.VISIBLE);

    }


}
