/*
 * Pairs an item_type value with its Chinese display label, for the category lists that
 * MobileWareHouseCommon builds.
 */
package com.tencent.qt.sns.mobile.warehouse;

import com.tencent.protocol.cfm_game_proxy_protos.item_type;

public class MobileWareHouseTypeInfo {
    public int typeValue;
    public String typeName;

    /**
     * Stores the numeric value and looks up its label once, at construction.
     */
    public MobileWareHouseTypeInfo(item_type type) {
        this.typeValue = type.getValue();
        this.typeName = getTypeName(type.getValue());
    }

    /**
     * Compares the value with each weapon, props and role category in turn. Each group has an
     * all-entry followed by its sub-categories, such as rifle, sniper rifle and throwing weapon
     * for weapons.
     */
    public static String getTypeName(int type) {
        if (type == item_type.WEAPON_TYPE_ALL.getValue())
            return "全部武器";
        else if (type == item_type.WEAPON_TYPE_RIFLE.getValue())
            return "步枪";
        else if (type == item_type.WEAPON_TYPE_SNIPER_RIFLE.getValue())
            return "狙击枪";
        else if (type == item_type.WEAPON_TYPE_MACHINE_GUN.getValue())
            return "机枪";
        else if (type == item_type.WEAPON_TYPE_SUBMACHINE_GUN.getValue())
            return "冲锋枪";
        else if (type == item_type.WEAPON_TYPE_SHOTGUN.getValue())
            return "散弹枪";
        else if (type == item_type.WEAPON_TYPE_SECONDARY_WEAPON.getValue())
            return "副武器";
        else if (type == item_type.WEAPON_TYPE_KNIFE_WEAPON.getValue())
            return "近战武器";
        else if (type == item_type.WEAPON_TYPE_THROW_WEAPON.getValue())
            return "投掷武器";
        else if (type == item_type.PROPS_TYPE_ALL.getValue())
            return "全部道具";
        else if (type == item_type.PROPS_TYPE_USE.getValue())
            return "功能类";
        else if (type == item_type.PROPS_TYPE_VOUCHER.getValue())
            return "抵用券";
        else if (type == item_type.PROPS_TYPE_DECORATION.getValue())
            return "饰品";
        else if (type == item_type.PROPS_TYPE_COMPONENTS.getValue())
            return "零件";
        else if (type == item_type.PROPS_TYPE_MATERIAL.getValue())
            return "材料";
        else if (type == item_type.PROPS_TYPE_MASK.getValue())
            return "防具";
        else if (type == item_type.PROPS_TYPE_EXPERIENCECARD.getValue())
            return "体验卡";
        else if (type == item_type.ROLE_TYPE_ALL.getValue())
            return "全部角色";
        else if (type == item_type.ROLE_TYPE_ROLE.getValue())
            return "常规角色";
        else if (type == item_type.ROLE_TYPE_BIOROLE.getValue())
            return "生化角色";
        // A value outside every listed category gets an empty label rather than null.
        return "";
    }
}
