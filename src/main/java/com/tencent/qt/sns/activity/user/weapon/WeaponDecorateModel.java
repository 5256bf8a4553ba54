/*
 * Holds a static map of instances keyed by string and a map of integer keys to StoreWeapon lists,
 * alongside the Type enum of actor and weapon kinds.
 */
package com.tencent.qt.sns.activity.user.weapon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeaponDecorateModel {
    private static Map<String, WeaponDecorateModel> instances = new HashMap<>();
    private HashMap<Integer, List<StoreWeapon>> weaponsByType = new HashMap<>();

    private WeaponDecorateModel() {

    }

    public enum Type {
        ACTOR,//角色
        MAIN_WEAPON,//主武器
        SUB_WEAPON,//副武器
        FIGHT_WEAPON,//近战武器
        //投掷武器
        THROW_WEAPON1,
        THROW_WEAPON2,
        THROW_WEAPON3;

        /**
         * ACTOR maps to StoreItem.Type.ROLE, and every other constant maps to EQUIPMENT.
         */
        public StoreItem.Type getStoreItemType() {
            return this == ACTOR ? StoreItem.Type.ROLE : StoreItem.Type.EQUIPMENT;
        }
    }

}
