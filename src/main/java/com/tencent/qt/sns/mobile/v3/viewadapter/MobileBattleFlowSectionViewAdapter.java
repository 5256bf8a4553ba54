/*
 * Shows a section listing a player's battle records under a four-slot summary header, built on the
 * vertical list section base class. The constructor gives the parent the body and item layouts, an
 * empty-list message, a footer label, the item click listener and a Bundle carrying the zone
 * context. setSummary and setSeeAll store state and then call the inherited refresh. bindHolder
 * reads that state to fill the header titles and values by battle type and game mode, and to set
 * the footer's text, colour, arrow and enabled state. It also keeps the holder it was given, so
 * removeTitleExtra can only work after at least one bind.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryClassifySummaryInfo;
import com.tencent.protocol.cfm_game_proxy_protos.game_type;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.SurvivalGameMode;
import com.tencent.qt.sns.mobile.battle.adapter.MobileBattleFlowAdapterEx;
import com.tencent.qt.sns.mobile.battle.item.MobileBattleFlowItem;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.configuration.PreferenceManager;
import com.tencent.wegame.common.utils.CollectionUtils;
import com.tencent.wegame.common.utils.DeviceUtils;

public class MobileBattleFlowSectionViewAdapter extends VertListSectionViewAdapter {

    /**
     * Header data; while null, bindHolder leaves the header's titles, values and tag as they were.
     */
    private HistoryClassifySummaryInfo summaryInfo;
    /**
     * A value of 1 selects the survival header (season score, wins, top-ten count, KD). Any other
     * value selects the header that shows the title icon.
     */
    private int battleType;
    /**
     * Compared with the survival map values when battleType is 1, and with the cooperation game
     * type otherwise.
     */
    private int gameMode;
    private View.OnClickListener totalBattleListener;

    /**
     * When false, the footer reads as "no more records" and is disabled. When true, it offers the
     * full-record link with an arrow.
     */
    private boolean seeAll = false;

    /**
     * Set by each bindHolder; removeTitleExtra dereferences it, so it is null until the first
     * bind.
     */
    private ViewHolder viewHolder;

    public MobileBattleFlowSectionViewAdapter(Context context, String title,
                                              UserMobileZoneContextEx userMobileZoneContextEx,
                                              Class<? extends BaseItem> itemClass, View.OnClickListener onClickListener, View.OnClickListener totalBattleListener) {
        // When no zone context is given, a blank one is built from a null game profile, so the
        // Bundle always carries a context for the items.
        super(context, title, 0, R.layout.layout_mobile_battle_flow_section_body,
                R.layout.layout_mobile_battle_flow_item_v2, itemClass,
                BattleCommon.putUserMobileZoneContextEx(new Bundle(), userMobileZoneContextEx == null ?
                        UserMobileZoneContextEx.newBuilder(new UserMobileZoneContext((AccountRole.GameProfile) null)).build() : userMobileZoneContextEx),
                "那么久没玩过一把游戏，我都不能忍了你还能忍？",
                null, "查看全部战绩",
                onClickListener);
        this.totalBattleListener = totalBattleListener;
    }

    public MobileBattleFlowSectionViewAdapter(Context context, String title,
                                              UserMobileZoneContextEx userMobileZoneContextEx,
                                              View.OnClickListener onClickListener, View.OnClickListener totalBattleListener) {
        this(context, title, userMobileZoneContextEx, MobileBattleFlowItem.class, onClickListener, totalBattleListener);
    }

    @Override
    protected BaseItemAdapter createItemAdapter() {
        // Hands the inherited items, itemBuilder and extras (including the zone-context Bundle) to
        // the battle-flow item adapter.
        return new MobileBattleFlowAdapterEx(context, items, itemBuilder, extras, null);
    }

    /**
     * All three values are replaced together before refreshing, so battleType and gameMode always
     * describe the same summary.
     */
    public void setSummary(int battleType, int gameMode, HistoryClassifySummaryInfo summaryInfo) {
        this.battleType = battleType;
        this.gameMode = gameMode;
        this.summaryInfo = summaryInfo;
        refresh();
    }

    private boolean isListEmpty() {
        return CollectionUtils.isEmpty(items);
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean init) {
        // The parent binds first; the code below then overrides the header and footer views it
        // filled.
        super.bindHolder(holder, init);
        this.viewHolder = holder;
        bindFooter(holder);
        ImageView iv_title = (ImageView) holder.findView(R.id.iv_title);

        // The divider shows only when there are no items.
        holder.setVisibility(R.id.divider, items.isEmpty() ? View.VISIBLE : View.GONE);
        holder.findView(R.id.total_battle_view).setOnClickListener(totalBattleListener);

        // The title image is cleared on every bind, so a survival summary does not keep an icon
        // loaded for an earlier non-survival one. Only the non-survival branch loads a new icon.
        holder.setImageBitmap(R.id.iv_title, null);
        // Called on every bind, but the hint is only added the first time the preference flag is
        // unset.
        addTitleExtra(holder);
        if (summaryInfo != null) {
            if(battleType == 1) {
                holder.setVisibility(R.id.iv_tag, View.VISIBLE);
                holder.setVisibility(R.id.tv_value_1, View.VISIBLE);
                // Only the desert and green maps have a tag icon; for any other mode the tag is
                // hidden, though tv_value_1 stays visible.
                if(gameMode == SurvivalGameMode.DesertMap.getValue()) holder.setImageResource(R.id.iv_tag, R.drawable.desert_map_tag_icon);
                else if(gameMode == SurvivalGameMode.GreenMap.getValue()) holder.setImageResource(R.id.iv_tag, R.drawable.green_map_tag_icon);
                else holder.setVisibility(R.id.iv_tag, View.GONE);
                holder.setText(R.id.tv_title_1, "赛季分");
                holder.setText(R.id.tv_title_2, "胜场");
                holder.setText(R.id.tv_title_3, "前十数");
                holder.setText(R.id.tv_title_4, "KD值");

                holder.setText(R.id.tv_value_1, NumberUtils.integerToString(summaryInfo.season_score));
                holder.setText(R.id.tv_value_2, NumberUtils.integerToString(summaryInfo.alive_num));
                holder.setText(R.id.tv_value_3, NumberUtils.integerToString(summaryInfo.top10_num));
                // k_d is kept in hundredths: a k_d of 153 gives 153 / 100.0 = 1.53 and shows
                // "1.53".
                holder.setText(R.id.tv_value_4, String.format("%.2f", NumberUtils.getIntValue(summaryInfo.k_d) / 100.0F));
            }
            else{
                holder.setVisibility(R.id.iv_tag, View.GONE);
                // The first value slot is hidden because the title icon loaded below fills that
                // position.
                holder.setVisibility(R.id.tv_value_1, View.GONE);
                String title_icon_url = MobileBattleUtils.getTitleImageUrl(NumberUtils.getIntValue(summaryInfo.title_icon_id));
                ImageLoader.getInstance().displayImage(title_icon_url, iv_title);
                if(gameMode == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()){
                    holder.setText(R.id.tv_title_1, "称号");
                    holder.setText(R.id.tv_title_2, "总场次");
                    holder.setText(R.id.tv_title_3, "通关数");
                    holder.setText(R.id.tv_title_4, "通关率");
                    holder.setText(R.id.tv_value_2, NumberUtils.integerToString(summaryInfo.match_num));
                    holder.setText(R.id.tv_value_3, NumberUtils.integerToString(summaryInfo.pass_through_num));
                    // Rates are in hundredths of a percent: a pass_through_rate of 4567 gives
                    // 45.67, shown as "45.7%".
                    holder.setText(R.id.tv_value_4, String.format("%.1f%%", NumberUtils.getIntValue(summaryInfo.pass_through_rate) / 100.0F));
                }
                else{
                    holder.setText(R.id.tv_title_1, "称号");
                    holder.setText(R.id.tv_title_2, "击杀数");
                    holder.setText(R.id.tv_title_3, "KD值");
                    holder.setText(R.id.tv_title_4, "爆头率");
                    holder.setText(R.id.tv_value_2, NumberUtils.integerToString(summaryInfo.kill_num));
                    holder.setText(R.id.tv_value_3, String.format("%.2f", NumberUtils.getIntValue(summaryInfo.k_d) / 100.0F));
                    // Same scaling as the survival KD and the pass rate: k_d 250 shows "2.50", and
                    // head_shoot_rate 1234 shows "12.3%".
                    holder.setText(R.id.tv_value_4, String.format("%.1f%%", NumberUtils.getIntValue(summaryInfo.head_shoot_rate) / 100.0F));
                }
            }
        }
    }

    public void setSeeAll(boolean seeAll) {
        this.seeAll = seeAll;
        refresh();
    }

    private void bindFooter(ViewHolder holder) {
        // An empty list hides the whole footer, whatever seeAll says.
        holder.setVisibility(getFooterContainerId(), isListEmpty() ? View.GONE : View.VISIBLE);
        TextView seeAllTextView = (TextView) holder.findView(R.id.see_all_text_view);
        if (!this.seeAll) {
            seeAllTextView.setText("没有更多的战绩流水");
            seeAllTextView.setTextColor(getContext().getResources().getColor(R.color.common_color_2));
            seeAllTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Disabled in the "no more" state and enabled in the see-all state, so the footer only
            // reacts as a link when it offers one.
            holder.findView(R.id.section_footer_container_view).setEnabled(false);
        } else {
            seeAllTextView.setText("查看全部战绩");
            seeAllTextView.setTextColor(getContext().getResources().getColor(R.color.common_color_4));
            seeAllTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getContext().getResources().getDrawable(R.drawable.double_arrow_orange),
                    null);
            holder.findView(R.id.section_footer_container_view).setEnabled(true);
        }
    }

    public void removeTitleExtra() {
        // Needs a prior bindHolder, since it reads the stored holder.
        RelativeLayout sectionContainer = (RelativeLayout) viewHolder.findView(R.id.section_container_view);
        View view = viewHolder.findView(R.id.title_extra_layout);
        // The hint view is absent unless addTitleExtra added it in this container.
        if(view != null) {
            sectionContainer.removeView(view);
        }
    }

    // Adds the title hint only once; the shown flag is kept in preferences.
    protected void addTitleExtra(ViewHolder holder){
        PreferenceManager preferenceManager = new PreferenceManager(getContext());
        boolean isShow = preferenceManager.getGlobalBoolean("layout_mobile_battle_flow_title_extra", false);
        if(!isShow){
            // The flag is written before the view is added, so every later bind skips this branch
            // even if the section is rebuilt.
            preferenceManager.setGlobalBoolean("layout_mobile_battle_flow_title_extra", true);
            RelativeLayout sectionContainer = (RelativeLayout) holder.findView(R.id.section_container_view);
            // Inflated without a parent, so its layout params are usually null and get replaced
            // just below.
            final LinearLayout titleExtraView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_mobile_battle_flow_title_extra, null);
            // INVISIBLE keeps the hint out of sight while it is laid out; it appears after the
            // delay below.
            titleExtraView.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)titleExtraView.getLayoutParams();
            if(linearParams == null) linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10 dp top margin with top and right alignment pins the hint to the container's
            // top-right corner.
            linearParams.setMargins(0, DeviceUtils.dp2px(getContext(), 10.0F), 0, 0);
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sectionContainer.addView(titleExtraView, linearParams);
            // After 500 ms the hint is made visible through the captured final view reference.
            ThreadPool.runDelayed(new Runnable() {
                @Override
                public void run() {
                    titleExtraView.setVisibility(View.VISIBLE);
                }
            }, 500L);
        }
    }
}
