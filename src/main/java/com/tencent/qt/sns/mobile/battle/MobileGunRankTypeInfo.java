/*
 * Pairs a gun-category or gun-statistic enum value with its numeric protocol value and a Chinese
 * display label. Each constructor stores getValue() of the enum and fills the label through the
 * matching static mapping method. Callers that only need the label can call those methods
 * directly.
 */
package com.tencent.qt.sns.mobile.battle;

import com.tencent.protocol.cfm_game_proxy_protos.gun_data_dimensions;
import com.tencent.protocol.cfm_game_proxy_protos.gun_type;

public class MobileGunRankTypeInfo {

    public String name;
    public int value;

    /**
     * t must not be null, because getValue() is called before the label lookup.
     */
    public MobileGunRankTypeInfo(gun_type t) {
        value = t.getValue();
        name = typeName(t);
    }

    public MobileGunRankTypeInfo(gun_data_dimensions dimension) {
        value = dimension.getValue();
        name = dimensionName(dimension);
    }

    /**
     * Matches the value against each gun category, including the all-guns choice, by identity
     * comparison. Anything unmatched, null included, falls through to an empty string, so a
     * constant missing here shows a blank label.
     */
    public static String typeName(gun_type t) {
        if (t == gun_type.GUN_TYPE_ALL) {
            return "全部枪械";
        } else if (t == gun_type.GUN_TYPE_RIFLE) {
            return "步枪";
        } else if (t == gun_type.GUN_TYPE_SNIPER_RIFLE) {
            return "狙击枪";
        } else if (t == gun_type.GUN_TYPE_MACHINE_GUN) {
            return "机枪";
        } else if (t == gun_type.GUN_TYPE_SUBMACHINE_GUN) {
            return "冲锋枪";
        } else if (t == gun_type.GUN_TYPE_SHOTGUN) {
            return "散弹枪";
        } else if (t == gun_type.GUN_TYPE_SECONDARY_WEAPON) {
            return "副武器";
        }
        return "";
    }

    /**
     * Uses the same scheme for the statistic dimensions, such as KD, kills, deaths, headshot rate
     * and usage time. Unmatched or null input yields "".
     */
    public static String dimensionName(gun_data_dimensions t) {
        if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_KD) {
            return "KD值";
        } else if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_KILL) {
            return "击杀数";
        } else if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_KILLED) {
            return "死亡数";
        } else if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_HEAD_SHOOT_RATE) {
            return "爆头率";
        } else if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_HEAD_SHOOT_NUM) {
            return "爆头数";
        } else if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_SHOOT_NUM) {
            return "射击数";
        } else if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_HIT_NUM) {
            return "命中人数";
        } else if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_HIT_RATE) {
            return "命中率";
        } else if (t == gun_data_dimensions.GUN_DATA_DIMENSIONS_USE_TIME) {
            return "使用时长";
        }
        return "";
    }

}
