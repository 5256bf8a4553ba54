/*
 * Shows one survival-mode match from a `HistoryMatchDetailInfo` held in `data` as a battle-history
 * card, overriding the inherited bind hooks for each text slot. The left slots show the map name
 * followed by "模式" and the formatted match time. The middle slot shows the season score with its
 * change, labelled "赛季分". The escape-score slot shows the kill count, labelled "淘汰数", and the
 * right slot shows `rank_in_ds`, labelled "排名". A click opens the survival detail screen and sends
 * two analytics events, but only when the match's jump mode allows it and the `args` carry a zone
 * context.
 */
package com.tencent.qt.sns.mobile.battle.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchDetailInfo;
import com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleFlowDetailBySurvivalModeActivity;
import com.tencent.qt.sns.mta.CFMTAHelper;

import java.util.Properties;

/**
 * @数据来源  {@link HistoryMatchDetailInfo}
 */
public class MobileSurvivalBattleFlowItem extends MobileBattleFlowItem {
    /**
     * Passes every argument to `MobileBattleFlowItem` unchanged; this class adds no state of its
     * own.
     */
    public MobileSurvivalBattleFlowItem(Context context, Bundle bundle, Object service, ItemMetaData metaData, int viewType, String tag) {
        super(context, bundle, service, metaData, viewType, tag);
    }


    @Override
    public void onClick(Context context) {
        // A failed cast of `data` or any other exception in this block is printed and swallowed,
        // so the click then does nothing.
        try {
            HistoryMatchDetailInfo gameInfo = (HistoryMatchDetailInfo) this.data;

            int jmpModeType = NumberUtils.getIntValue(gameInfo.jmp_mode_type);
            // Navigation needs both checks: `BattleCommon` must accept the jump mode type, and
            // that type must not be `JMP_MODE_NO_JMP`.
            if (BattleCommon.isValidJmpModeType(jmpModeType) && jmpModeType != jmp_mode_type.JMP_MODE_NO_JMP.getValue()) {
                UserMobileZoneContextEx zoneContextEx = BattleCommon.getUserMobileZoneContextEx(this.args);
                // Without a zone context in `args`, the click neither opens the detail screen nor
                // reports anything.
                if (zoneContextEx != null) {
                    // The arguments are positional: room id, timestamp, room creation time, game
                    // type name, game mode name, map name, zone context, team id as text, original
                    // map id, map id string and escape submode. Keep this order in step with
                    // `start`'s signature.
                    MobileBattleFlowDetailBySurvivalModeActivity.start(context,
                            NumberUtils.getLongValue(gameInfo.room_id),
                            NumberUtils.getIntValue(gameInfo.timestamp),
                            NumberUtils.getLongValue(gameInfo.room_createtime),
                            ByteStringUtils.utf8OrEmpty(gameInfo.game_type_name),
                            ByteStringUtils.utf8OrEmpty(gameInfo.game_mode_name),
                            ByteStringUtils.utf8OrEmpty(gameInfo.map_name),
                            zoneContextEx, NumberUtils.integerToString(gameInfo.team_id),
                            NumberUtils.getIntValue(gameInfo.original_mapid), ByteStringUtils.utf8OrEmpty(gameInfo.mapid),
                            NumberUtils.getIntValue(gameInfo.escape_submode));

                    // Both events are sent only after `start` has been called, so they count
                    // actual navigations, not bare clicks.
                    CFMTAHelper.reportEvent("mobile_battle_survival_card_click");
                    Properties prop = new Properties();
                    prop.setProperty("jumpModeType", String.valueOf(jmpModeType));
                    // "self" when the logged-in session id equals the viewed zone context's
                    // `uuid`, otherwise "guest"; for example, a friend's match history yields
                    // "guest".
                    prop.setProperty("userType", AuthorizeSession.getInstance().getSessionId().equals(zoneContextEx.uuid) ? "self" : "guest");
                    CFMTAHelper.reportEvent("手游战绩_单局战绩详情", prop);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindView(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
        // Only delegates to the base class; the hook overrides below supply this card's content.
        super.onBindView(viewHolder, position, count, isTypeChanged);
    }

    @Override
    protected void bindTitleTexts(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
        HistoryMatchDetailInfo gameInfo = (HistoryMatchDetailInfo) this.data;
        // The map name is followed by "模式", so map name "X" gives "X模式"; a missing name falls back
        // to an empty string, giving just "模式".
        viewHolder.setText(R.id.left_top_text_view, String.format("%s模式", ByteStringUtils.utf8OrEmpty(gameInfo.map_name)));
        viewHolder.setText(R.id.left_bottom_text_view, BattleCommon.formatTime(gameInfo.timestamp));
    }

    @Override
    protected void bindKillAceTexts(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
        HistoryMatchDetailInfo gameInfo = (HistoryMatchDetailInfo) this.data;

        TextView middleTopText = (TextView) viewHolder.findView(R.id.middle_top_text_view);
        TextView middleBottomText = (TextView) viewHolder.findView(R.id.middle_bottom_text_view);
        ImageView middleBottomIcon = (ImageView) viewHolder.findView(R.id.middle_bottom_icon_view);

        // The colour is set on every bind instead of relying on the layout default.
        middleTopText.setTextColor(getDefaultTextColor());
        // `buildScoreSpan` comes from the base class and takes the season score and its change for
        // this match.
        middleTopText.setText(buildScoreSpan(NumberUtils.getIntValue(gameInfo.season_score), NumberUtils.getIntValue(gameInfo.changed_season_score)));
        middleBottomText.setText("赛季分");

        // This card uses a text label in the middle-bottom slot, so the icon that shares the slot
        // is hidden and the text is made visible.
        middleBottomIcon.setVisibility(View.GONE);
        middleBottomText.setVisibility(View.VISIBLE);
    }


    @Override
    protected void bindEscapeScore(ViewHolder viewHolder) {
        HistoryMatchDetailInfo gameInfo = (HistoryMatchDetailInfo) this.data;
        TextView middleTopText1 = (TextView) viewHolder.findView(R.id.middle_top_text_view_1);
        TextView middleBottomText1 = (TextView) viewHolder.findView(R.id.middle_bottom_text_view_1);

        middleTopText1.setTextColor(getDefaultTextColor());
        // The escape-score slot shows the number of kills for this mode.
        middleTopText1.setText(NumberUtils.integerToString(gameInfo.kill_num));
        middleBottomText1.setVisibility(View.VISIBLE);
        middleBottomText1.setText("淘汰数");
    }

    @Override
    protected void bindRightTexts(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
        HistoryMatchDetailInfo gameInfo = (HistoryMatchDetailInfo) this.data;

        TextView rightTopText = (TextView) viewHolder.findView(R.id.right_top_text_view);
        TextView rightBottomText = (TextView) viewHolder.findView(R.id.right_bottom_text_view);

        rightTopText.setTextColor(getDefaultTextColor());
        // The right slot shows the player's finishing position from `rank_in_ds`.
        rightTopText.setText(NumberUtils.integerToString(gameInfo.rank_in_ds));
        rightBottomText.setText("排名");
    }
}
