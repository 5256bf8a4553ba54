/*
 * Maps a wealth type number to the Chinese tab name used by the warehouse screen, with the same
 * names as the activity's tab titles.
 */
package com.tencent.qt.sns.activity.user.weapon;

import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;

public class MyWareHouseCommon {
    /**
     * Takes a wealth type; any other value returns "武器".
     */
    public static String getTypeName(int type) {
        if (type == wealth_types.WEALTH_TYPE_C_DAOJV.getValue()) {
            return "道具";
        } else if (type == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            return "角色";
        } else {
            return "武器";
        }
    }
}
