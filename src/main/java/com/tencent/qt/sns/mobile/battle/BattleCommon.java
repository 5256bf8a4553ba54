/*
 * Static helpers shared by the battle-record screens. They turn raw counts, Unix-second
 * timestamps, distances and durations into display strings, build LinearLayout parameters, and
 * assemble the per-mode detail lines for one match. They also move zone and role context in and
 * out of fragment argument Bundles and cfpage URIs. Each Bundle helper comes in a put/get pair
 * sharing one string key, so a value stored by a put method is read back only by its matching get.
 * parseUserMobileZoneContextEx reads the same query keys that appendZoneContextParams writes, so a
 * URI built by the latter parses back with the former.
 */
package com.tencent.qt.sns.mobile.battle;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.EnumTranslation;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.zone.GameRole;

import java.util.ArrayList;
import java.util.List;

public class BattleCommon {
    /**
     * Below 10000 the number is shown as is, negatives included; from 10000 up it is expressed in
     * units of 万 (ten thousand). Exact multiples drop the decimal, 10000 to 99999 keep one rounded
     * decimal, and 100000 and up are truncated to whole units: 20000 gives "2万", 15000 gives
     * "1.5万", 123456 gives "12万".
     */
    public static String formatCount(int count) {
        String str = "";
        if (count < 10000) {
             str = count + "";
        } else {
            if (count % 10000 == 0) {
                str = (count / 10000) + "万";
            } else if (count < 100000) {
                double temp = count / 10000.0;
                // Rounding to tenths of 万 as a long makes the trailing-zero test below exact:
                // 19999 gives temp 1.9999 and percent 20, so the next branch prints "2万" rather
                // than "2.0万".
                long percent = Math.round(temp * 10.0);
                if (percent % 10 == 0) {
                    str = (percent / 10) + "万";
                }else {
                    // percent*0.1f restores the one-decimal value, e.g. percent 15 becomes 1.5 and
                    // prints "1.5万".
                    str = String.format("%.1f万", percent*0.1f);
                }
            }else {
                // Integer division truncates, so 159999 shows as "15万", not rounded up.
                str = (count / 10000) + "万";
            }
        }
        return str;
    }

    /**
     * time is in seconds since the epoch; null, zero or negative values give the "未知" placeholder
     * instead of a date.
     */
    public static String formatDate(Integer time) {
        if (time == null || time <= 0) return "未知";
        // Widening to long before multiplying by 1000 keeps the product from overflowing int,
        // which would happen for any time above about 2147483 seconds.
        return DateUtil.format(((long) time) * 1000, "yyyy.M.d");
    }

    public static String formatTime(Integer time) {
        if (time == null || time <= 0) return "未知";
        // Same seconds-to-milliseconds conversion as formatDate, but shows only hour and minute,
        // with the hour not zero-padded.
        return DateUtil.format(((long) time) * 1000, "H:mm");
    }

    /**
     * Whole metres below 1000; from 1000 up, kilometres with one decimal, e.g. 1500 gives "1.5km"
     * and 1000 gives "1.0km".
     */
    public static String formatDistance(int distance) {
        if (distance < 1000) return String.format("%dm", distance);
        return String.format("%.1fkm", distance / 1000.0f);
    }

    /**
     * Seconds below 60 print as e.g. "45s"; from 60 up they become minutes with one decimal, e.g.
     * 90 gives "1.5min".
     */
    public static String formatDuration(int duration) {
        if (duration < 60) return String.format("%ds", duration);

        return String.format("%.1fmin", duration / 60.0f);
    }

    public static LinearLayout.LayoutParams createWeightedLayoutParams(int weight) {
        // Zero width lets a horizontal parent LinearLayout size this child purely from its weight
        // share of the free space.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = weight;
        return layoutParams;
    }

    /**
     * Fixed pixel width with no weight, so this child keeps its width instead of taking a share of
     * the remaining space.
     */
    public static LinearLayout.LayoutParams createFixedWidthLayoutParams(int width) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Linear scan over every jmp_mode_type constant; true only if one has exactly this numeric
     * value.
     */
    public static boolean isValidJmpModeType(int jmp_mode_type) {
        boolean validType = false;
        for (com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type type : com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.values()) {
            if (type.getValue() == jmp_mode_type) {
                validType = true;
                break;
            }
        }
        return validType;
    }

    /**
     * 拼装所有比赛的数据回填子标题
     */
    public static List<String> buildMatchDetailLines(HistoryMatchDetailInfoSerial data, MobileFlowDetailMemberItem memberItem, int techPoint) {
        // Each supported jmp_mode_type gets its own ordered list of "label: value" strings; any
        // other mode type leaves the list empty. When memberItem is null, member-specific stats
        // are filled with 0, or "--" for the damage share in some modes, so the line count per
        // mode stays the same.
        List<String> lines = new ArrayList<>();
        int modeType = data.jmp_mode_type;
        // Solo PvP with or without guns shares one layout: kills, deaths, KD to one decimal,
        // headshots, then the three rewards.
        if (modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_PERSON_PVP.getValue()
                || modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_PERSON_PVP_NOGUN.getValue()) {
            lines.add(String.format("%s: %d", "击杀", data.kill_num));
            lines.add(String.format("%s: %d", "死亡", data.killed_num));
            lines.add(String.format("%s: %.1f", "KD", data.k_d));
            if (memberItem != null) {
                lines.add(String.format("%s: %d", "爆头", memberItem.headshotNum));
            } else {
                lines.add(String.format("%s: %d", "爆头", 0));
            }

            // Reward lines carry a literal "+" before the number, e.g. experience 120 shows as
            // "经验: +120".
            lines.add(String.format("%s: +%d", "经验", data.experience));
            lines.add(String.format("%s: +%d", "金币", data.gold_coin));
            lines.add(String.format("%s: +%d", "钻石", data.diamond));
        } else if (modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_CHANLLAGE.getValue()) {
            //挑战赛
            lines.add(String.format("%s: %d", "战斗分数", data.score));
            if (memberItem != null) {
                lines.add(String.format("%s: %d", "输出", memberItem.damageValue));
                // %d%% prints the share followed by a literal percent sign, e.g. 37 gives "输出比:
                // 37%".
                lines.add(String.format("%s: %d%%", "输出比", memberItem.totalTakenDamagePercent));
            } else {
                lines.add(String.format("%s: %d", "输出", 0));
                lines.add(String.format("%s: %d%%", "输出比", 0));
            }
            // techPoint comes from the caller rather than from data, and only this challenge
            // branch uses it.
            lines.add(String.format("%s: %d", "科技点", techPoint));
            lines.add(String.format("%s: +%d", "经验", data.experience));
            lines.add(String.format("%s: +%d", "金币", data.gold_coin));
            lines.add(String.format("%s: +%d", "钻石", data.diamond));
        } else if (modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_TEAM_PVP.getValue()
                || modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_TEAM_PVP_NOGUN.getValue()) {
            lines.add(String.format("%s: %d", "击杀", data.kill_num));
            lines.add(String.format("%s: %d", "死亡", data.killed_num));
            lines.add(String.format("%s: %.1f", "KD", data.k_d));
            if (memberItem != null) {
                lines.add(String.format("%s: %d", "爆头", memberItem.headshotNum));
            } else {
                lines.add(String.format("%s: %d", "爆头", 0));
            }
            lines.add(String.format("%s: +%d", "经验", data.experience));
            lines.add(String.format("%s: +%d", "金币", data.gold_coin));
            lines.add(String.format("%s: +%d", "钻石", data.diamond));
            // Ladder score can move either way, so "+" is added only for zero or gains; a loss of
            // 12 prints as "积分: -12" using the number's own sign.
            if (data.gained_ladder_score >= 0) {
                lines.add(String.format("%s: +%d", "积分", data.gained_ladder_score));
            } else {
                lines.add(String.format("%s: %d", "积分", data.gained_ladder_score));
            }
        } else if (modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_BIO_LEADER.getValue()) {
            lines.add(String.format("%s: %d", "击杀", data.kill_num));
            lines.add(String.format("%s: %d", "得分", data.score));
            if (memberItem != null) {
                lines.add(String.format("%s: %d", "输出", memberItem.damageValue));
                lines.add(String.format("%s: %d%%", "输出比", memberItem.totalTakenDamagePercent));
            } else {
                lines.add(String.format("%s: %d", "输出", 0));
                // Without member data the damage share shows "--" here, while the challenge branch
                // shows "0%".
                lines.add(String.format("%s: %s", "输出比", "--"));
            }
            lines.add(String.format("%s: +%d", "经验", data.experience));
            lines.add(String.format("%s: +%d", "金币", data.gold_coin));
            lines.add(String.format("%s: +%d", "钻石", data.diamond));
        } else if (modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_BIO_MODE.getValue()) {
            //生化
            lines.add(String.format("%s: %d", "得分", data.score));
            if (memberItem != null) {
                lines.add(String.format("%s: %d", "伤害", memberItem.damageValue));
                lines.add(String.format("%s: %d", "感染", memberItem.zombieInfectHumanCnt));
                lines.add(String.format("%s: %d", "刀杀", memberItem.killZombieByMeleeCnt));
            } else {
                lines.add(String.format("%s: %d", "伤害", 0));
                lines.add(String.format("%s: %d", "感染", 0));
                lines.add(String.format("%s: %d", "刀杀", 0));
            }
            lines.add(String.format("%s: +%d", "经验", data.experience));
            lines.add(String.format("%s: +%d", "金币", data.gold_coin));
            lines.add(String.format("%s: +%d", "钻石", data.diamond));
        } else if (modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_WORD_BOSS.getValue()) {
            //领主
            if (memberItem != null) {
                // This mode has no kill or score line, so the list starts directly with the
                // member's damage figures.
                lines.add(String.format("%s: %d", "输出", memberItem.damageValue));
                lines.add(String.format("%s: %d", "弱点伤害", memberItem.weakPointDamageCnt));
                lines.add(String.format("%s: %d%%", "输出比", memberItem.totalTakenDamagePercent));
            } else {
                lines.add(String.format("%s: %d", "输出", 0));
                lines.add(String.format("%s: %d", "弱点伤害", 0));
                lines.add(String.format("%s: %s", "输出比", "--"));
            }
            lines.add(String.format("%s: +%d", "经验", data.experience));
            lines.add(String.format("%s: +%d", "金币", data.gold_coin));
            lines.add(String.format("%s: +%d", "钻石", data.diamond));
        } else if (modeType == com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type.JMP_MODE_HIDE_AND_SEEK.getValue()) {
            //躲猫猫
            lines.add(String.format("%s: %d", "得分", data.score));
            // Hide-and-seek shows hider kills, successful hides and rounds won from the member
            // record, after the score.
            if (memberItem != null) {
                lines.add(String.format("%s: %d", "击杀躲藏", memberItem.ctKillCnt));
                lines.add(String.format("%s: %d", "成功躲藏", memberItem.tkillCnt));
                lines.add(String.format("%s: %d", "胜利局数", memberItem.winRoundCnt));
            } else {
                lines.add(String.format("%s: %d", "击杀躲藏", 0));
                lines.add(String.format("%s: %d", "成功躲藏", 0));
                lines.add(String.format("%s: %d", "胜利局数", 0));
            }

            lines.add(String.format("%s: +%d", "经验", data.experience));
            lines.add(String.format("%s: +%d", "金币", data.gold_coin));
            lines.add(String.format("%s: +%d", "钻石", data.diamond));
        }
        return lines;
    }


    /**
     * A null Bundle returns null without storing anything; otherwise the same Bundle is returned
     * for chaining.
     */
    public static Bundle putUserMobileZoneContext(Bundle fragmentArguments, UserMobileZoneContext userMobileZoneContext) {
        if (fragmentArguments == null) return null;
        fragmentArguments.putParcelable("user_mobile_zone_context", userMobileZoneContext);
        return fragmentArguments;
    }

    public static UserMobileZoneContext getUserMobileZoneContext(Bundle fragmentArguments) {
        if (fragmentArguments == null) return null;
        // Bundle.getParcelable yields null when the key is absent.
        UserMobileZoneContext userMobileZoneContext = fragmentArguments.getParcelable("user_mobile_zone_context");
        return userMobileZoneContext;
    }

    /**
     * Stores the enum's numeric value rather than the enum itself; a null mode leaves the Bundle
     * untouched, so a later getSurvivalRankMode finds no key.
     */
    public static Bundle putSurvivalRankMode(Bundle fragmentArguments, MobileSurvivalRankMode mobileSurvivalRankMode){
        if (fragmentArguments == null) return null;
        if (mobileSurvivalRankMode == null) return fragmentArguments;
        fragmentArguments.putInt("survival_rank_mode", mobileSurvivalRankMode.getValue());
        return fragmentArguments;
    }

    public static MobileSurvivalRankMode getSurvivalRankMode(Bundle fragmentArguments){
        // A missing key reads as -1, which is passed to EnumTranslation with null as the fallback.
        return fragmentArguments == null?null:EnumTranslation.fromValueOrDefault(MobileSurvivalRankMode.class,
                fragmentArguments.getInt("survival_rank_mode", -1), null);
    }

    public static Bundle putGameRole(Bundle fragmentArguments, GameRole gameRole) {
        if (fragmentArguments == null) return null;
        // GameRole goes in as Serializable, while both zone contexts are stored as Parcelable.
        fragmentArguments.putSerializable("user_game_role_context", gameRole);
        return fragmentArguments;
    }

    public static GameRole getGameRole(Bundle fragmentArguments) {
        if (fragmentArguments == null) return null;
        // An absent key yields null, which the cast passes through.
        GameRole gameRole = (GameRole) fragmentArguments.getSerializable("user_game_role_context");
        return gameRole;
    }

    /**
     * userId falls back to the uuid parameter when it is missing or empty. appendZoneContextParams
     * writes the same uuid under both keys, so a URI it built works either way. Numeric fields go
     * through NumberUtils.parseIntSafe.
     */
    public static UserMobileZoneContextEx parseUserMobileZoneContextEx(Uri uri) {
        String openId = uri.getQueryParameter("openId");
        int areaId = NumberUtils.parseIntSafe(uri.getQueryParameter("areaId"));
        int platId = NumberUtils.parseIntSafe(uri.getQueryParameter("platid"));
        int level = NumberUtils.parseIntSafe(uri.getQueryParameter("level"));
        String userId = uri.getQueryParameter("userId");
        if (TextUtils.isEmpty(userId))userId = uri.getQueryParameter("uuid");
        // Identity fields go into the UserMobileZoneContext constructor. Display fields (icon,
        // area name, rank name, nickname, role id, level) are added through the builder.
        return UserMobileZoneContextEx.newBuilder(new UserMobileZoneContext(userId, openId, areaId, platId))
                .setHeadUrl(uri.getQueryParameter("userIcon")).setAreaName(uri.getQueryParameter("areaName")).setRankName(uri.getQueryParameter("armyRankName"))
                .setRoleNickName(uri.getQueryParameter("userName")).setRoleId(uri.getQueryParameter("roleId")).setLevel(level).build();
    }

    /**
     * Does nothing if either argument is null. It also replaces the builder's scheme with cfpage,
     * so any starting builder ends up as a cfpage URI.
     */
    public static void appendZoneContextParams(Uri.Builder uriBuilder, UserMobileZoneContextEx zoneCtxEx) {
        if (uriBuilder != null && zoneCtxEx != null) {
            uriBuilder.scheme("cfpage")
                    .appendQueryParameter("openId", zoneCtxEx.gameOpenId)
                    .appendQueryParameter("userId", zoneCtxEx.uuid)
                    .appendQueryParameter("areaId", NumberUtils.integerToString(zoneCtxEx.areaId))
                    .appendQueryParameter("platid", NumberUtils.integerToString(zoneCtxEx.platId))
                    .appendQueryParameter("areaName", zoneCtxEx.areaName)
                    .appendQueryParameter("roleId", zoneCtxEx.roleId)
                    .appendQueryParameter("level", NumberUtils.integerToString(zoneCtxEx.level))
                    .appendQueryParameter("userIcon", zoneCtxEx.headUrl)
                    .appendQueryParameter("userName", zoneCtxEx.roleNickName)
                    .appendQueryParameter("uuid", zoneCtxEx.uuid)
                    .appendQueryParameter("armyRankName", zoneCtxEx.rankName);
        }

    }

    /**
     * Same null handling as putUserMobileZoneContext, but under a separate key, so a plain and an
     * extended context can sit in one Bundle side by side.
     */
    public static Bundle putUserMobileZoneContextEx(Bundle fragmentArguments, UserMobileZoneContextEx userZoneCtxEx) {
        if (fragmentArguments == null) {
            return null;
        } else {
            fragmentArguments.putParcelable("user_mobile_zone_context_ex", userZoneCtxEx);
            return fragmentArguments;
        }
    }

    public static UserMobileZoneContextEx getUserMobileZoneContextEx(Bundle fragmentArguments) {
        // Reads only the extended key; a Bundle holding just a plain UserMobileZoneContext yields
        // null here.
        return fragmentArguments == null ? null : (UserMobileZoneContextEx)fragmentArguments.getParcelable
                ("user_mobile_zone_context_ex");
    }

}
