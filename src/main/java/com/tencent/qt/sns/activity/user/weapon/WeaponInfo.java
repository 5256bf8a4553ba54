package com.tencent.qt.sns.activity.user.weapon;

import java.util.ArrayList;
import java.util.List;

/**
 * One slot of a user's equipment show: the slot type (1 role, 2 main weapon, 3 side weapon, 4
 * melee, 5 to 7 throwables) and the item shown in it.
 */
public class WeaponInfo {
    public int type;
    public String name;
    public String code;

    public WeaponInfo(StoreWeapon weapon) {
        this.type = weapon.position;
        this.name = weapon.name;
        this.code = weapon.code;
    }

    /**
     * Slot 1 shows a role, every other slot a weapon.
     */
    public String getImageUrl() {
        return StoreItem.getUrl(type == 1 ? StoreItem.Type.ROLE : StoreItem.Type.EQUIPMENT, code);
    }

    public static List<WeaponInfo> fromStoreWeapons(List<StoreWeapon> weapons) {
        List<WeaponInfo> list = new ArrayList<WeaponInfo>();
        if (weapons != null) {
            for (StoreWeapon weapon : weapons) {
                list.add(new WeaponInfo(weapon));
            }
        }
        return list;
    }
}
