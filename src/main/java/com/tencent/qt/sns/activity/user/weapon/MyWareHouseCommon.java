package com.tencent.qt.sns.activity.user.weapon;

public class MyWareHouseCommon {
    /**
     * Compares against enum ordinals, so reordering StoreItem.Type changes the result; any other
     * value returns "武器".
     */
    public static String getTypeName(int type) {
        if (type == StoreItem.Type.GOODS.ordinal()) {
            return "道具";
        } else if (type == StoreItem.Type.ROLE.ordinal()) {
            return "角色";
        } else {
            return "武器";
        }
    }
}
