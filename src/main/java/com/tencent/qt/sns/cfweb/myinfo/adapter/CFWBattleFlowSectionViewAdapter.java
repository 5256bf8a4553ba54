/*
 * Section on a profile page that shows a battle summary header above a short list of recent
 * battles drawn with CFWBattleFlowItem rows. Callers push in the summary and the game role.
 * setSummary and clearSummary trigger a refresh, while setGameRole only stores the role for the
 * click handler. Lists passed through setItems or setItems2 are remembered so the header can tell
 * whether the list is empty. Tapping the summary opens CFWBattleDetailActivity for the stored
 * role.
 */
package com.tencent.qt.sns.cfweb.myinfo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.cfweb.myinfo.battle.CFWBattleDetailActivity;
import com.tencent.qt.sns.cfweb.protocol.bean.AllBattleSummary;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.v3.viewadapter.VertListSectionViewAdapter;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;

import java.text.DecimalFormat;
import java.util.List;

public class CFWBattleFlowSectionViewAdapter extends VertListSectionViewAdapter {
    private AllBattleSummary summary;

    private GameRole gameRole;

    private List currentItems;

    public CFWBattleFlowSectionViewAdapter(Context context, UserMobileZoneContext userMobileZoneContext,
                                           View.OnClickListener retryListener, View.OnClickListener footOnclick) {
        // Passes the section title, the body and item layouts, and the row class. It also passes
        // an extras bundle carrying the zone context (a new UserMobileZoneContext when null), the
        // empty-state text with the retry listener, and the footer text with its click listener.
        super(context, "战绩", 0, R.layout.layout_cfw_battle_flow_section_body, R.layout.layout_cfw_battle_flow_item,
                CFWBattleFlowItem.class, BattleCommon.putUserMobileZoneContext(new Bundle(),
                        userMobileZoneContext == null ? new UserMobileZoneContext() : userMobileZoneContext),
                "那么久没玩过一把游戏，我都不能忍了你还能忍？", retryListener,
                "查看全部战绩", footOnclick);
    }

    @Override
    protected BaseItemAdapter createItemAdapter() {
        // Uses the inherited items, builder and extras so that rows get the date-header grouping
        // from CFWBattleFlowAdapter; no item listener is set.
        return new CFWBattleFlowAdapter(context, items, itemBuilder, extras, null);
    }

    public void setSummary(AllBattleSummary summary) {
        this.summary = summary;
        refresh();
    }

    public void clearSummary() {
        summary = null;
        refresh();
    }

    @Override
    public <T> void setItems(List<T> items) {
        // Kept only so bindHolder can tell whether the list is null or empty.
        currentItems = items;
        super.setItems(items);
    }

    @Override
    public <T> void setItems2(List<T> items, int totalRecordCount) {
        currentItems = items;
        super.setItems2(items, totalRecordCount);
    }

    public void setGameRole(GameRole gameRole) {
        this.gameRole = gameRole;
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean firstBind) {
        super.bindHolder(holder, firstBind);

        boolean isEmptyItems = currentItems == null || currentItems.isEmpty();

        // 有战绩条目时隐藏汇总下方的分隔线
        holder.findView(R.id.summary_bottom_divider).setVisibility(!isEmptyItems ? View.GONE : View.VISIBLE);

        // Until a summary is set, all four figures show placeholders.
        if (summary == null) {
            holder.setText(R.id.total_match, "--");
            holder.setText(R.id.total_kill, "--");
            holder.setText(R.id.win_rate, "--");
            holder.setText(R.id.kd, "--");
        } else {
            DecimalFormat df = new DecimalFormat();
            holder.setText(R.id.total_match, String.valueOf(summary.totalMatchNum));
            holder.setText(R.id.total_kill, String.valueOf(summary.totalKillNum));

            // The percent pattern multiplies by 100 and keeps at most two decimals, so a win rate
            // of 0.5234 shows as 52.34% and 0.5 shows as 50%.
            df.applyPattern("##.##%");
            holder.setText(R.id.win_rate, df.format(summary.winRate));

            // Keeps at least one integer digit and at most two decimals: 1.5 shows 1.5, 2.0 shows
            // 2, and 0.456 shows 0.46.
            df.applyPattern("#0.##");
            holder.setText(R.id.kd, df.format(summary.kd));
        }

        // 查看过往战绩
        holder.findView(R.id.cfw_battle_summary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String showGameAreaName = "";
                String rankPicUrl = "";
                // The role's fields are read at tap time, so setGameRole must have been called
                // before the summary is tapped. A missing game profile leaves the area name and
                // rank URL empty.
                AccountRole.GameProfile gameProfile = gameRole.getGameProfile();
                if (gameProfile != null) {
                    showGameAreaName = gameProfile.getShowGameAreaName();
                    rankPicUrl = gameProfile.getRankUrl();
                }

                String mySelfUuid = AuthorizeSession.getInstance().getSessionId();
                // The viewer is the owner when the session id equals the role's uuid. The session
                // id, not the role's uuid, is what is passed on as the user uuid.
                boolean isOwner = mySelfUuid.equals(gameRole.getUuid());

                CFWBattleDetailActivity.start(getContext(), mySelfUuid, gameRole.getAreaId(), gameRole, showGameAreaName, rankPicUrl, isOwner);
            }
        });
    }
}
