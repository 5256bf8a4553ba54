/*
 * Static helpers that map a wealth type to its display name and to the list of item categories
 * that belong to it.
 */
package com.tencent.qt.sns.mobile.warehouse;

import com.tencent.protocol.cfm_game_proxy_protos.item_type;
import com.tencent.protocol.cfm_game_proxy_protos.wealth_type;

import java.util.ArrayList;
import java.util.List;

public class MobileWareHouseCommon {
    /**
     * Props and role types get their own names; any other value, weapon or unknown, gets 武器.
     */
    public static String getWealthTypeName(int type) {
        if (type == wealth_type.PROPS_TYPE.getValue())
            return "道具";
        else if (type == wealth_type.ROLE_TYPE.getValue())
            return "角色";
        return "武器";
    }

    public static List<MobileWareHouseTypeInfo> buildTypeInfos(int wealthType) {
        List<MobileWareHouseTypeInfo> typeList = new ArrayList<>();
        for (item_type type : item_type.values()) {
            // Keeps the item_type values from a wealth type's ALL entry to its last entry
            // inclusive, so each group's values must stay contiguous. The list follows the enum's
            // declaration order, and an unknown wealth type yields an empty list.
            if (wealthType == wealth_type.WEAPON_TYPE.getValue() &&
                            type.getValue() >= item_type.WEAPON_TYPE_ALL.getValue() &&
                            type.getValue() <= item_type.WEAPON_TYPE_THROW_WEAPON.getValue()) {

                typeList.add(new MobileWareHouseTypeInfo(type));
            } else if (wealthType == wealth_type.PROPS_TYPE.getValue() &&
                    type.getValue() >= item_type.PROPS_TYPE_ALL.getValue() &&
                    type.getValue() <= item_type.PROPS_TYPE_EXPERIENCECARD.getValue()) {

                typeList.add(new MobileWareHouseTypeInfo(type));
            } else if (wealthType == wealth_type.ROLE_TYPE.getValue() &&
                    type.getValue() >= item_type.ROLE_TYPE_ALL.getValue() &&
                    type.getValue() <= item_type.ROLE_TYPE_BIOROLE.getValue()) {

                typeList.add(new MobileWareHouseTypeInfo(type));
            }
        }


        return typeList;
    }
}
