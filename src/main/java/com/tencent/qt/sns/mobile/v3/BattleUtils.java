/*
 * Builds an item image address from a wealth type and an item id. WEALTH_TYPE_W_WUQI,
 * WEALTH_TYPE_C_DAOJV and WEALTH_TYPE_D_JUESE each map to their own image folder and extension
 * (png, jpg, png). An empty id or any other type gives an empty string.
 */
package com.tencent.qt.sns.mobile.v3;

import android.text.TextUtils;

import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;

public class BattleUtils {
    public static String getImageUrl(int wealthType, String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return "";
        } else if (wealth_types.WEALTH_TYPE_W_WUQI.getValue() == wealthType) {
            return String.format("http://img.example/images/cf_weapon/%s.png", itemId);
        } else if (wealth_types.WEALTH_TYPE_C_DAOJV.getValue() == wealthType) {
            return String.format("http://img.example/images/cf_prop/%s.jpg", itemId);
        } else if (wealth_types.WEALTH_TYPE_D_JUESE.getValue() == wealthType) {
            return String.format("http://img.example/images/cf_role/%s.png", itemId);
        }
        return "";
    }
}
