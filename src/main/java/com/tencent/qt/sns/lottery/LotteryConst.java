package com.tencent.qt.sns.lottery;

import android.text.TextUtils;

import com.tencent.qt.sns.constants.AppConfig;

public class LotteryConst {

    public static String buildUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String base_url = "http://test.portal.example";

        if (!AppConfig.isDebugMode()) {
            base_url = "http://portal.example";
        }

        // Only URLs already starting with the current base pass through unchanged. Any other
        // absolute URL still gets the base prepended.
        if (url.startsWith(base_url)) {
            return url;
        }

        return base_url + url;
    }

}
