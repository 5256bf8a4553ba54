/*
 * Renders one battle record, a GameFlow held as data, as an expandable card. onBindView runs a
 * series of bind steps. Each step reads the same GameFlow and fills one area: timestamp, mode
 * icon, win or lose badge, map and time, kill/death with an ACE or MVP badge, KD, head-shot stats
 * and a bottom divider. Three flags live on the item rather than on the view. The two visibility
 * flags are set through setters before binding. expanded is flipped by a click on the card, so the
 * open or closed state survives a rebind of a reused view.
 */
package com.tencent.qt.sns.mobile.v3.item;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.Achievement;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.QueryBattlelowRsp.GameFlow;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.v3.PCGameMode;
import com.tencent.qt.sns.mta.CFMTAHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PCBattleFlowItem extends BaseItem {
    /**
     * Open state of the detail part, false until the first click. It is held on the item, so a
     * reused view shows each record's own state.
     */
    private boolean expanded;
    private boolean timestampVisible;
    private boolean bottomDividerVisible;

    public PCBattleFlowItem(Context context, Bundle args, Object data, ItemMetaData metaData, int viewType, String listType) {
        super(context, args, data, metaData, viewType, listType);
    }

    /**
     * The visibility flags are read only in onBindView, so a change shows up at the next bind.
     */
    public void setTimestampVisible(boolean timestampVisible) {
        this.timestampVisible = timestampVisible;
    }

    public void setBottomDividerVisible(boolean bottomDividerVisible) {
        this.bottomDividerVisible = bottomDividerVisible;
    }

    @Override
    public void onClick(Context context) {
    }

    @Override
    protected void onBindView(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        // No values pass between the steps. Each step reads data again and sets only its own
        // views.
        bindTimestamp(holder, groupPosition, childPosition, isLastChild);
        bindGameModeIcon(holder, groupPosition, childPosition, isLastChild);
        bindVictoryIcon(holder, groupPosition, childPosition, isLastChild);
        bindLeftTexts(holder, groupPosition, childPosition, isLastChild);
        bindMiddleTexts(holder, groupPosition, childPosition, isLastChild);
        bindRightTexts(holder, groupPosition, childPosition, isLastChild);
        bindExpandToggle(holder, groupPosition, childPosition, isLastChild);
        bindHeadShotStats(holder, groupPosition, childPosition, isLastChild);
        bindBottomDivider(holder);
    }

    private void bindBottomDivider(final ViewHolder holder) {
        holder.setVisibility(R.id.bottom_divider_view, bottomDividerVisible ? View.VISIBLE : View.GONE);
    }

    @NonNull
    public static String getTimestampText(PCBattleFlowItem item) {
        // Static and null-safe: a null item or null data gives an empty string.
        if (item == null) {
            return "";
        }

        GameFlow gameFlow = (GameFlow) item.getData();
        if (gameFlow == null) {
            return "";
        }

        // battle_time is converted to an int before it is formatted.
        return BattleCommon.formatDate(NumberUtils.getIntValue(gameFlow.battle_time));
    }

    private void bindTimestamp(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        TextView timeStampView = (TextView) holder.findView(R.id.timestamp_view);
        timeStampView.setVisibility(timestampVisible ? View.VISIBLE : View.GONE);

        String text = getTimestampText(this);
        timeStampView.setText(text);
    }

    private void bindGameModeIcon(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        GameFlow gameFlow = (GameFlow) data;
        // When PCGameMode.build returns null, the url is empty and the loader only has the default
        // icon resource passed as its third argument.
        PCGameMode gameMode = PCGameMode.build(gameFlow.game_mode);
        String url = (gameMode != null) ? gameMode.getImageUrl() : "";

        ImageView picView = (ImageView) holder.findView(R.id.pic_view);
        TGPImageLoader.displayImage(url, picView, R.drawable.image_default_icon);
    }

    private void bindVictoryIcon(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        GameFlow gameFlow = (GameFlow) data;
        final int isWin = NumberUtils.getIntValue(gameFlow.is_win);
        ImageView statusIcon = (ImageView) holder.findView(R.id.victory_or_lose_icon_view);
        // is_win 1 shows the victory badge and 2 shows the lose badge. Any other value hides the
        // badge, so a reused view does not keep a stale one.
        if (isWin == 1) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.battle_flow_victory);
        } else if (isWin == 2) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.battle_flow_lose);
        } else {
            statusIcon.setVisibility(View.GONE);
        }
    }

    private void bindLeftTexts(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        GameFlow gameFlow = (GameFlow) data;

        // 地图名称 | 时间
        String map = StringUtil.nullToEmpty(gameFlow.map);
        int copyStartTime = NumberUtils.getIntValue(gameFlow.battle_time);

        String copyStartTimeStr = BattleCommon.formatTime(copyStartTime);
        // Joins the map and the start time with " | ". A null map leaves the text starting with
        // the separator.
        String time = String.format("%s | %s", map, copyStartTimeStr);
        holder.setText(R.id.left_top_text_view, time);

        // 游戏模式
        String gameMode = StringUtil.nullToEmpty(gameFlow.game_mode);
        holder.setText(R.id.left_bottom_text_view, gameMode);
    }

    private void bindMiddleTexts(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        GameFlow gameFlow = (GameFlow) data;
        TextView middleTopTextView = (TextView) holder.findView(R.id.middle_top_text_view);
        TextView middleBottomTextView = (TextView) holder.findView(R.id.middle_bottom_text_view);
        ImageView middleBottomImageView = (ImageView) holder.findView(R.id.middle_bottom_icon_view);

        // kill/death
        middleTopTextView.setTextColor(getAccentColor());
        middleTopTextView.setText(String.format("%s/%s", NumberUtils.getIntValue(gameFlow.kill), NumberUtils.getIntValue(gameFlow.death)));

        // The achievements are copied into a list so that a null field becomes an empty list and
        // the contains checks need no null test.
        List<Integer> achievements = new ArrayList<Integer>();
        if (gameFlow.achievements != null) {
            achievements.addAll(gameFlow.achievements);
        }
        boolean aceAchieved = achievements.contains(Achievement.ACE.getValue()); // ACE
        boolean mvpAchieved = achievements.contains(Achievement.Mvp.getValue()); // MVP

        // ACE takes priority, so with both achievements the ACE image is shown. The text view and
        // the image view swap visibility so exactly one of them shows in each case.
        if (aceAchieved || mvpAchieved) {
            middleBottomTextView.setVisibility(View.GONE);
            middleBottomImageView.setVisibility(View.VISIBLE);
            middleBottomImageView.setImageResource(aceAchieved ? R.drawable.battle_flow_ace : R.drawable.battle_flow_mvp);
        } else {
            middleBottomImageView.setVisibility(View.GONE);
            middleBottomTextView.setVisibility(View.VISIBLE);
            middleBottomTextView.setText("杀/死");
        }
    }

    private void bindRightTexts(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        GameFlow gameFlow = (GameFlow) data;
        TextView rightTopTextView = (TextView) holder.findView(R.id.right_top_text_view);
        TextView rightBottomTextView = (TextView) holder.findView(R.id.right_bottom_text_view);
        rightTopTextView.setTextColor(getAccentColor());
        // KD arrives as an integer in hundredths, so 156 shows as "1.56". The default locale sets
        // the decimal mark, so some locales show "1,56".
        rightTopTextView.setText(String.format(Locale.getDefault(), "%.2f", NumberUtils.getIntValue(gameFlow.KD) / 100.0f));
        rightBottomTextView.setText("KD");
    }

    private int getAccentColor() {
        return context.getResources().getColor(R.color.common_color_1);
    }

    private void bindExpandToggle(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        final GameFlow gameFlow = (GameFlow) data;
        final View arrowIcon = holder.findView(R.id.right_arrow_icon_view);
        final View basicContainer = holder.findView(R.id.basic_part_container_view);
        final View expandContainer = holder.findView(R.id.expand_part_container_view);

        // The state is applied from the item's own flag at bind time, before the listener is
        // attached.
        arrowIcon.setSelected(expanded);
        expandContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);

        // A new listener is attached on each bind and captures this holder's views. It updates the
        // views currently showing this item without a rebind, and every toggle also reports an
        // event.
        basicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                expanded = !expanded;
                arrowIcon.setSelected(expanded);
                expandContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);

                CFMTAHelper.reportEvent("pc_battle_classic_card_click");
            }
        });
    }

    private void bindHeadShotStats(final ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        GameFlow gameFlow = (GameFlow) data;

        int headShotCount = NumberUtils.getIntValue(gameFlow.head_kill);
        int killCount = NumberUtils.getIntValue(gameFlow.kill);

        // 爆头
        holder.setText(R.id.head_shot_count_view, String.format("爆头：%s", headShotCount));

        // With no kills the rate is forced to 0, so a float division by zero never yields an
        // infinite or NaN value. For example, 3 head shots out of 12 kills gives 25.00%.
        float headShotRate = (killCount > 0) ? (headShotCount * 100.f / killCount) : 0.f;
        // %% prints a literal percent sign after the two-decimal rate.
        String headShotRateText = String.format(Locale.getDefault(), "爆头率：%.2f%%", headShotRate);
        holder.setText(R.id.head_shot_rate_view, headShotRateText);

        int knifeKillCount = NumberUtils.getIntValue(gameFlow.knife_kill);
        holder.setText(R.id.knife_kill_count_view, String.format("刀杀：%s", knifeKillCount));

        holder.setText(R.id.mine_kill_count_view, String.format("雷杀：%s", NumberUtils.getIntValue(gameFlow.throw_kill)));
    }
}
