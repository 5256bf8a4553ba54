/*
 * Static helpers for the grab-zone feature: one fetches the named preference store for its
 * settings, the other reads the LBS AppId from the app's bundled properties.
 */
package com.tencent.qtcf.grabzone.models;

import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qtcf.configuration.BoundPreference;
import com.tencent.qtcf.step.CFContext;

/**
 * 抢地盘相关的工具函数.
 */
public class GrabZoneUtils {
    /**
     * 获得抢地盘保存设置的首选项.
     * @return 抢地盘首选项
     */
    public static BoundPreference getGrabZonePreference() {
        return CFContext.getPreferenceManager().getPreference("grab_zone_config");
    }

    /**
     * 从apk的配置文件中读取 LBS 的 AppId, 未配置时返回 100.
     * @return LBS AppId
     */
    public static int getLbsAppId() {
        String appId = AppConfig.properties.getProperty("lbs_appid");
        // Only a missing key falls back to 100; a present but non-numeric value makes parseInt
        // throw NumberFormatException.
        return appId != null ? Integer.parseInt(appId) : 100;
    }
}
