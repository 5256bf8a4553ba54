/*
 * Binds one mobile match-history row from a HistoryMatchDetailInfo record. onBindView fills in
 * turn the date header, map picture, win/lose badge, title texts, middle stats, right stat, arrow
 * and bottom margin. Island-escape mode and mode value 58 show map mode name, season score,
 * eliminations and rank. Other modes show kills/deaths with an ace badge and either score or K/D.
 * The adapter sets firstInGroup and lastInGroup before binding. onClick opens the survival-mode or
 * classic detail screen, chosen by jump mode type.
 */
package com.tencent.qt.sns.mobile.battle.item;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchDetailInfo;
import com.tencent.protocol.cfm_game_proxy_protos.game_mode;
import com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.HistoryMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleFlowDetailActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleFlowDetailBySurvivalModeActivity;
import com.tencent.qt.sns.mta.CFMTAHelper;

import java.util.Locale;
import java.util.Properties;

public class MobileBattleFlowItem extends BaseItem {
    /**
     * Set by the adapter; true shows the date header above this row.
     */
    protected boolean firstInGroup;
    /**
     * Set by the adapter; true adds a 12dp gap under this row to close its date group.
     */
    private boolean lastInGroup;

    public MobileBattleFlowItem(Context context, Bundle args, Object data, ItemMetaData itemMetaData, int index, String itemId) {
        super(context, args, data, itemMetaData, index, itemId);
    }

    public void setFirstInGroup(boolean firstInGroup) {
        this.firstInGroup = firstInGroup;
    }

    public void setLastInGroup(boolean lastInGroup) {
        this.lastInGroup = lastInGroup;
    }

    @Override
    public void onClick(Context context) {
        try {
            HistoryMatchDetailInfo historyMatchInfo = (HistoryMatchDetailInfo) data;
            int jmpModeType = NumberUtils.getIntValue(historyMatchInfo.jmp_mode_type);
            if (!BattleCommon.isValidJmpModeType(jmpModeType) || jmpModeType == jmp_mode_type.JMP_MODE_NO_JMP.getValue()) return;

            UserMobileZoneContextEx userMobileZoneContext = BattleCommon.getUserMobileZoneContextEx(args);
            if (userMobileZoneContext == null) return;
            if (jmpModeType == jmp_mode_type.JMP_MODE_ESCAPE.getValue()) {
                MobileBattleFlowDetailBySurvivalModeActivity.start(context,
                    NumberUtils.getLongValue(historyMatchInfo.room_id),
                    NumberUtils.getIntValue(historyMatchInfo.timestamp),
                    NumberUtils.getLongValue(historyMatchInfo.room_createtime),
                    ByteStringUtils.utf8OrEmpty(historyMatchInfo.game_type_name),
                    ByteStringUtils.utf8OrEmpty(historyMatchInfo.game_mode_name),
                    ByteStringUtils.utf8OrEmpty(historyMatchInfo.map_name),
                    userMobileZoneContext,
                    NumberUtils.longToString(historyMatchInfo.team_id),
                    NumberUtils.getIntValue(historyMatchInfo.original_mapid),
                    ByteStringUtils.utf8OrEmpty(historyMatchInfo.mapid),
                    NumberUtils.getIntValue(historyMatchInfo.escape_submode));
            } else {
                MobileBattleFlowDetailActivity.start(context, new HistoryMatchDetailInfoSerial(historyMatchInfo), userMobileZoneContext);

                Properties p = new Properties();
                p.setProperty("jumpModeType", String.valueOf(jmpModeType));
                // "self" when the logged-in session id equals the zone context's uuid, otherwise
                // "guest".
                p.setProperty("userType", AuthorizeSession.getInstance().getSessionId().equals(userMobileZoneContext.uuid) ? "self" : "guest");
                CFMTAHelper.reportEvent("手游战绩_单局战绩详情", p);
                CFMTAHelper.reportEvent("mobile_battle_classic_card_click");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int itemType, boolean hasDividerLine) {
        bindTimestamp(holder, position, itemType, hasDividerLine);
        bindMapPic(holder, position, itemType, hasDividerLine);
        bindResultIcon(holder, position, itemType, hasDividerLine);
        bindTitleTexts(holder, position, itemType, hasDividerLine);
        bindKillAceTexts(holder, position, itemType, hasDividerLine);
        bindEscapeScore(holder);
        bindRightTexts(holder, position, itemType, hasDividerLine);
        bindArrowIcon(holder, position, itemType, hasDividerLine);
        bindContentMargin(holder);
    }

    /**
     * Only the last row of a date group gets the 12dp bottom margin; all others get 0. The cast
     * assumes the container's parent is a LinearLayout, and setLayoutParams applies the change.
     */
    private void bindContentMargin(ViewHolder holder) {
        final RelativeLayout contentContainerView = (RelativeLayout) holder.findView(R.id.content_container_view);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentContainerView.getLayoutParams();
        int defaultBottomMargin = DeviceManager.dpToPx(context, 12.0F);
        layoutParams.bottomMargin = lastInGroup ? defaultBottomMargin : 0;
        contentContainerView.setLayoutParams(layoutParams);
    }

    @NonNull
    public static String getDateKey(MobileBattleFlowItem flowItem) {
        String key;
        if (flowItem == null) {
            key = "";
        } else {
            HistoryMatchDetailInfo matchInfo = (HistoryMatchDetailInfo) flowItem.getData();
            key = matchInfo == null ? "" : BattleCommon.formatDate(NumberUtils.getIntValue(matchInfo.timestamp));
        }
        return key;
    }

    private void bindTimestamp(ViewHolder holder, int position, int itemType, boolean hasDividerLine) {
        HistoryMatchDetailInfo historyMatchInfo = (HistoryMatchDetailInfo) data;

        final TextView timestampView = (TextView) holder.findView(R.id.timestamp_view);
        // The date is shown only on the first row of its group, though the text is set on every
        // row.
        timestampView.setVisibility(firstInGroup ? View.VISIBLE : View.GONE);
        timestampView.setText(getDateKey(this));
    }

    private void bindMapPic(ViewHolder holder, int position, int itemType, boolean hasDividerLine) {
        HistoryMatchDetailInfo detailInfo = (HistoryMatchDetailInfo) data;
        String mapId = ByteStringUtils.utf8OrEmpty(detailInfo.mapid);

        final ImageView mapImageView = (ImageView) holder.findView(R.id.pic_view);
        // An empty map id gives an empty URL instead of a built one; the default icon resource is
        // passed along for the loader.
        String mapPicUrl = TextUtils.isEmpty(mapId) ? "" : MobileBattleUtils.getMapImageUrl(mapId);
        TGPImageLoader.displayImage(mapPicUrl, mapImageView, R.drawable.image_default_icon);
    }

    private void bindResultIcon(ViewHolder holder, int position, int itemType, boolean hasDividerLine) {
        HistoryMatchDetailInfo historyMatchInfo = (HistoryMatchDetailInfo) data;

        // win_or_lose 1 shows the victory badge, 2 the lose badge, and any other value hides it.
        int winOrLoseValue = NumberUtils.getIntValue(historyMatchInfo.win_or_lose);
        final ImageView victoryOrLoseIconView = (ImageView) holder.findView(R.id.victory_or_lose_icon_view);
        if (winOrLoseValue == 1) {
            victoryOrLoseIconView.setVisibility(View.VISIBLE);
            victoryOrLoseIconView.setImageResource(R.drawable.battle_flow_victory);
        } else if (winOrLoseValue == 2) {
            victoryOrLoseIconView.setVisibility(View.VISIBLE);
            victoryOrLoseIconView.setImageResource(R.drawable.battle_flow_lose);
        } else {
            victoryOrLoseIconView.setVisibility(View.GONE);
        }
    }

    protected void bindTitleTexts(ViewHolder holder, int position, int itemType, boolean hasDividerLine) {
        HistoryMatchDetailInfo historyMatchInfo = (HistoryMatchDetailInfo) data;

        String gameTypeName = ByteStringUtils.utf8OrEmpty(historyMatchInfo.game_type_name);
        String gameModeName = ByteStringUtils.utf8OrEmpty(historyMatchInfo.game_mode_name);
        // When the type name is empty or differs from the mode name, both are joined: type "A"
        // with mode "B" gives "A-B", and an empty type with mode "B" gives "-B". Equal non-empty
        // names show just the type.
        if (TextUtils.isEmpty(gameTypeName) || !gameTypeName.equals(gameModeName)) {
            gameTypeName = String.format("%s-%s", gameTypeName, gameModeName);
        }

        // -1 is the fallback when game_mode is missing, so it matches none of the mode checks and
        // takes the default branch.
        int gameMode = NumberUtils.getIntValueOr(historyMatchInfo.game_mode, -1);
        // Escape modes put the map name with a mode suffix on top and the time below; others put
        // "map | time" on top and the combined type label below.
        if (gameMode == game_mode.GAME_MODE_ISLAND_ESCAPE.getValue() || gameMode == 58) {
            holder.setText(R.id.left_top_text_view, String.format("%s模式", ByteStringUtils.utf8OrEmpty(historyMatchInfo.map_name)));
            holder.setText(R.id.left_bottom_text_view, BattleCommon.formatTime(historyMatchInfo.timestamp));
        } else {
            holder.setText(R.id.left_top_text_view, String.format("%s | %s",
                    ByteStringUtils.utf8OrEmpty(historyMatchInfo.map_name),
                    BattleCommon.formatTime(historyMatchInfo.timestamp)));
            holder.setText(R.id.left_bottom_text_view, gameTypeName);
        }
    }

    protected void bindKillAceTexts(ViewHolder holder, int position, int itemType, boolean hasDividerLine) {
        HistoryMatchDetailInfo historyMatchInfo = (HistoryMatchDetailInfo) data;

        final TextView middleTopTextView = (TextView) holder.findView(R.id.middle_top_text_view);
        final TextView middleBottomTextView = (TextView) holder.findView(R.id.middle_bottom_text_view);
        final ImageView middleBottomIconView = (ImageView) holder.findView(R.id.middle_bottom_icon_view);
        middleTopTextView.setTextColor(getDefaultTextColor());

        int gameMode = NumberUtils.getIntValueOr(historyMatchInfo.game_mode, -1);
        if (gameMode == game_mode.GAME_MODE_ISLAND_ESCAPE.getValue() || gameMode == 58) {
            // The top shows the season score with its latest change, and the bottom label replaces
            // the ace icon.
            middleTopTextView.setText(buildScoreSpan(historyMatchInfo.season_score, historyMatchInfo.changed_season_score));
            middleBottomTextView.setText("赛季分");
            middleBottomIconView.setVisibility(View.GONE);
            middleBottomTextView.setVisibility(View.VISIBLE);
        } else {
            int killNum = NumberUtils.getIntValue(historyMatchInfo.kill_num);
            int killedNum = NumberUtils.getIntValue(historyMatchInfo.killed_num);
            // Kills over deaths, e.g. kill_num 12 and killed_num 5 give "12/5".
            middleTopTextView.setText(String.format("%s/%s", killNum, killedNum));
            // ace 1 shows mobile_ace_icon and 2 the silver icon in place of the label; any other
            // value, including a missing one (-1), shows the kill/death label.
            int ace = NumberUtils.getIntValueOr(historyMatchInfo.ace, -1);
            if (ace == 1) {
                middleBottomTextView.setVisibility(View.GONE);
                middleBottomIconView.setVisibility(View.VISIBLE);
                middleBottomIconView.setImageResource(R.drawable.mobile_ace_icon);
            } else if (ace == 2) {
                middleBottomTextView.setVisibility(View.GONE);
                middleBottomIconView.setVisibility(View.VISIBLE);
                middleBottomIconView.setImageResource(R.drawable.mobile_ace_silver_icon);
            } else {
                middleBottomTextView.setVisibility(View.VISIBLE);
                middleBottomTextView.setText("杀/死");
                middleBottomIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The second middle column is used only in escape modes, where it shows kill_num as the
     * elimination count; otherwise both of its views are hidden.
     */
    protected void bindEscapeScore(ViewHolder holder) {
        HistoryMatchDetailInfo historyMatchInfo = (HistoryMatchDetailInfo) data;

        final TextView middleTopTextView = (TextView) holder.findView(R.id.middle_top_text_view_1);
        final TextView middleBottomTextView = (TextView) holder.findView(R.id.middle_bottom_text_view_1);
        middleTopTextView.setTextColor(getDefaultTextColor());

        int gameMode = NumberUtils.getIntValueOr(historyMatchInfo.game_mode, -1);
        if (gameMode == game_mode.GAME_MODE_ISLAND_ESCAPE.getValue() || gameMode == 58) {
            middleTopTextView.setText(NumberUtils.integerToString(historyMatchInfo.kill_num));
            middleTopTextView.setVisibility(View.VISIBLE);
            middleBottomTextView.setVisibility(View.VISIBLE);
            middleBottomTextView.setText("淘汰数");
        } else {
            middleTopTextView.setVisibility(View.GONE);
            middleBottomTextView.setVisibility(View.GONE);
        }
    }

    protected void bindRightTexts(ViewHolder holder, int position, int itemType, boolean hasDividerLine) {
        HistoryMatchDetailInfo historyMatchInfo = (HistoryMatchDetailInfo) data;

        final TextView rightTopTextView = (TextView) holder.findView(R.id.right_top_text_view);
        final TextView rightBottomTextView = (TextView) holder.findView(R.id.right_bottom_text_view);

        rightTopTextView.setTextColor(getDefaultTextColor());

        int gameMode = NumberUtils.getIntValueOr(historyMatchInfo.game_mode, -1);
        // The listed modes show score. Escape modes show rank_in_ds. All others show k_d with two
        // decimals in the default locale, e.g. 1.5 gives "1.50".
        if (game_mode.GAME_MODE_TOWER_DEFENSE_1_GUARD_CENTER.getValue() == gameMode || game_mode.GAME_MODE_TOWER_DEFENSE_2_BLACK_SEA_CASTLE.getValue() == gameMode
                || game_mode.GAME_MODE_JUMBO_CITY.getValue() == gameMode || game_mode.GAME_MODE_ZOMBIE_FLUSH.getValue() == gameMode || game_mode.GAME_MODE_BIOCHEMISTRY_TERMINATOR.getValue() == gameMode
                || game_mode.GAME_MODE_SAVIOR.getValue() == gameMode || game_mode.GAME_MODE_TOWER_DEFENSE_3_OUTER_SPACE_POSTS.getValue() == gameMode || game_mode.GAME_MODE_BIOCHEMISTRY_PARASITIC.getValue() == gameMode
                || game_mode.GAME_MODE_BIOCHEMISTRY_COMBAT.getValue() == gameMode || game_mode.GAME_MODE_HIDE_AND_SEEK.getValue() == gameMode || game_mode.GAME_MODE_WORD_BOSS_1_ICE_AND_FIRE_LIZARD.getValue() == gameMode
                || game_mode.GAME_MODE_WORD_BOSS_2_THREE_HEAD_DRAGON.getValue() == gameMode || game_mode.GAME_MODE_BIO_LEADER.getValue() == gameMode || game_mode.GAME_MODE_LOULAN_GUMU.getValue() == gameMode
                || game_mode.GAME_MODE_TIAOTIAOLE.getValue() == gameMode || game_mode.GAME_MODE_SUPER_BIO.getValue() == gameMode || game_mode.GAME_MODE_BIO_ESCAPE.getValue() == gameMode || game_mode.GAME_MODE_WAR_MONSTER.getValue() == gameMode
                || game_mode.GAME_MODE_JINGSU_TIAOTIAOLE.getValue() == gameMode || game_mode.GAME_MODE_CHIJI_DAZUOZHAN.getValue() == gameMode) {
            rightTopTextView.setText(NumberUtils.integerToString(historyMatchInfo.score));
            rightBottomTextView.setText("得分");
        } else if (gameMode == game_mode.GAME_MODE_ISLAND_ESCAPE.getValue() || gameMode == 58) {
            rightTopTextView.setText(NumberUtils.integerToString(historyMatchInfo.rank_in_ds));
            rightBottomTextView.setText("排名");
        } else {
            float kd = NumberUtils.getFloatValue(historyMatchInfo.k_d);
            rightTopTextView.setText(String.format(Locale.getDefault(), "%.2f", kd));
            rightBottomTextView.setText("KD值");
        }
    }

    /**
     * Shows the score before the change, then the change in colour. Total 1520 with change 20
     * gives "1500+20" with "+20" in common_color_7; total 1480 with change -20 gives base 1500 and
     * a change in common_color_8, whose minus comes from the number itself. A zero change shows
     * only the base, without a span.
     */
    protected SpannableStringBuilder buildScoreSpan(int totalScore, int rangeScore) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int baseScore = totalScore - rangeScore;
        spannableStringBuilder.append(NumberUtils.integerToString(baseScore));
        // mid marks where the change text starts, so the colour span covers only its sign and
        // digits.
        int mid = spannableStringBuilder.length();
        if (rangeScore != 0) {
            int resId = context.getResources().getColor(R.color.common_color_7);
            if (rangeScore > 0) {
                spannableStringBuilder.append("+");
            } else {
                resId = context.getResources().getColor(R.color.common_color_8);
            }
            spannableStringBuilder.append(NumberUtils.integerToString(rangeScore));
            int end = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(resId), mid, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    protected int getDefaultTextColor() {
        return context.getResources().getColor(R.color.common_color_1);
    }

    private void bindArrowIcon(ViewHolder holder, int position, int itemType, boolean hasDividerLine) {
        HistoryMatchDetailInfo historyMatchInfo = (HistoryMatchDetailInfo) data;

        final View arrowIconView = holder.findView(R.id.right_arrow_icon_view);
        int type = NumberUtils.getIntValue(historyMatchInfo.jmp_mode_type);
        // The arrow is hidden only for JMP_MODE_NO_JMP, one of the cases where onClick returns
        // without opening anything.
        arrowIconView.setVisibility(type == jmp_mode_type.JMP_MODE_NO_JMP.getValue() ? View.GONE : View.VISIBLE);
    }
}
