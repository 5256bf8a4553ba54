/*
 * Builds moderation endpoint URLs by filling the current zone's source name into relative verify
 * and action paths and resolving them through UrlUtil, and puts a uuid into a Bundle.
 */
package com.tencent.qt.sns.activity.comment;

import android.os.Bundle;

import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

public class CommentCommon {
    public static String verifyUrlFormat = "/php_cgi/competitions/manager/php/op_verify.php?source=%s";
    public static String actionUrlFormat = "/php_cgi/competitions/manager/php/op_action.php?source=%s";

    public static Bundle putUuid(Bundle data, String uuid) {
        if (data == null) {
            // A null bundle stays null; no new Bundle is created, so the uuid is dropped.
            data = null;
        } else {
            data.putString("uuid", uuid);
        }
        return data;
    }

    public static String getSourceName() {
        String source = "";
        // Only zones 1, 2 and 3 have a name; any other zone leaves the query ending in "source=".
        switch (ZoneManager.getInstance().getCurrentZone()) {
            case 1:
                source = "cf_news";
                break;
            case 2:
                source = "cfmobile_news";
                break;
            case 3:
                source = "cfw_news";
                break;
        }
        return source;
    }

    /**
     * 验证接口的url
     */
    public static String getVerifyUrl() {
        // E.g. zone 2 gives "/php_cgi/competitions/manager/php/op_verify.php?source=cfmobile_news"
        // before resolving.
        return UrlUtil.resolveUrl(String.format(verifyUrlFormat, getSourceName()));
    }

    /**
     * 操作接口的url
     */
    public static String getActionUrl() {
        return UrlUtil.resolveUrl(String.format(actionUrlFormat, getSourceName()));
    }
}
