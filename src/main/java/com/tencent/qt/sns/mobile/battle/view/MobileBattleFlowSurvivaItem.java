/*
 * Binds one player's entry in a list built on the dslist BaseItem, showing name, avatar, level,
 * kill count, score, a breakdown of score parts and an honor icon. Tapping the content area
 * toggles an expanded detail section, held in the item's own expanded flag, and reports
 * interaction 1 through dispatchInteract. Tapping the avatar reports interaction 2. Every bind
 * re-applies the expanded flag, so the open or closed state follows the item rather than the
 * reused view.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.SurviaItemData;

public class MobileBattleFlowSurvivaItem extends BaseItem {
    /**
     * Lives on the item, not on the view, so it survives scrolling. It starts false, so the
     * details begin collapsed.
     */
    private boolean expanded;

    public MobileBattleFlowSurvivaItem(Context context, Bundle extras, Object data, ItemMetaData meta, int index, String type) {
        super(context, extras, data, meta, index, type);
    }


    @Override
    public void onClick(Context context) {

    }

    @Override
    protected void onBindView(ViewHolder vh, int position, int index, boolean isSelected) {
        // Assumes the item's data is a SurviaItemData; any other data would fail this cast.
        SurviaItemData data = (SurviaItemData) this.data;

        vh.setText(R.id.tv_user_name, data.getUserName());
        ImageLoader.getInstance().displayImage(data.getUserIconUrl(), (ImageView) vh.findView(R.id.iv_user_icon));
        vh.setVisibility(R.id.expand_view, expanded ? View.VISIBLE : View.GONE);
        vh.setVisibility(R.id.iv_tag, data.isSelf() ? View.VISIBLE : View.GONE);
        vh.setImageResource(R.id.iv_arrow, expanded ? R.drawable.ic_common_arrow_up : R.drawable.ic_common_arrow_down);
        // Listeners are set again on every bind, so each one updates the holder this item is
        // currently bound to.
        final ViewHolder holder = vh;
        vh.findView(R.id.content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the two views directly instead of waiting for a rebind, then notifies
                // listeners of the change.
                expanded = !expanded;
                holder.setVisibility(R.id.expand_view, expanded ? View.VISIBLE : View.GONE);
                holder.setImageResource(R.id.iv_arrow, expanded ? R.drawable.ic_common_arrow_up : R.drawable.ic_common_arrow_down);
                dispatchInteract(Integer.valueOf(1));
            }
        });
        vh.findView(R.id.iv_user_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchInteract(Integer.valueOf(2));
            }
        });
        ImageLoader.getInstance().displayImage(MobileBattleUtils.getBigClassImageUrl(NumberUtils.getIntValue(Integer.valueOf(data.getLevel()))), (ImageView) vh.findView(R.id.iv_level));
        vh.setText(R.id.tv_level, String.format("Lv%s", data.getLevel()));
        vh.setText(R.id.tv_kill, NumberUtils.integerToString(Integer.valueOf(data.getKillCount())));
        vh.setText(R.id.tv_score, NumberUtils.integerToString(Integer.valueOf(data.getScore())));
        vh.setText(R.id.tv_kill_score, String.format("淘汰分：%s", NumberUtils.integerToString(Integer.valueOf(data.getKillScore()))));
        vh.setText(R.id.tv_survival_score, String.format("排名分：%s", NumberUtils.integerToString(Integer.valueOf(data.getSurvivalScore()))));
        vh.setText(R.id.tv_time_score, String.format("时间分：%s", NumberUtils.integerToString(Integer.valueOf(data.getTimeScore()))));
        vh.setText(R.id.tv_damage_rate, String.format("伤害比：%s%%", NumberUtils.integerToString(Integer.valueOf(data.getDamageRate()))));
        // Survival time is held in hundredths and shown with one decimal and an "m" suffix; for
        // example, 1234 shows as "12.3m".
        vh.setText(R.id.tv_survival_time, String.format("存活时间：%.1fm", (float) NumberUtils.getIntValue(Integer.valueOf(data.getSurvivalTime())) / 100f));
        vh.setText(R.id.tv_damage, String.format("伤害量：%d", data.getDamage()));
        vh.setText(R.id.tv_help_score, String.format("求助分：%d", data.getHelpScore()));
        vh.setText(R.id.tv_match_season_score, String.format("赛季分：%d", data.getHelpScore()));

        vh.setText(R.id.tv_match_season_score, buildSeasonScoreText(data.getSeasonScore(), data.getSeasonScoreChange()));

        // An honorId of 0 means no honor. INVISIBLE keeps the icon's space, so the layout does not
        // shift.
        if (data.getHonorId() == 0) {
            vh.setVisibility(R.id.iv_honor_icon, View.INVISIBLE);
        } else {
            vh.setVisibility(R.id.iv_honor_icon, View.VISIBLE);
            String url = MobileBattleUtils.getAchievementImageUrl(data.getHonorId());
            ImageLoader.getInstance().displayImage(url, (ImageView) vh.findView(R.id.iv_honor_icon));
        }
    }

    /**
     * Shows the season score from before this match, followed by the match's change in colour.
     * With season 1500 and match 30, the base is 1500 - 30 = 1470, followed by " +" and the change
     * in common_color_7. A negative change gets a plain space and common_color_8 in place of " +",
     * and a zero change adds nothing.
     */
    private SpannableStringBuilder buildSeasonScoreText(int season, int match) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("赛季分：");
        text.append(NumberUtils.integerToString(Integer.valueOf(season - match)));
        // The span starts here, so the " +" or the space is coloured along with the number.
        int matchStart = text.length();
        if (match != 0) {
            int color = context.getResources().getColor(R.color.common_color_7);
            if (match > 0) {
                text.append(" +");
            } else {
                text.append(" ");
                color = context.getResources().getColor(R.color.common_color_8);
            }
            text.append(NumberUtils.integerToString(Integer.valueOf(match)));
            int matchEnd = text.length();
            text.setSpan(new ForegroundColorSpan(color), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
