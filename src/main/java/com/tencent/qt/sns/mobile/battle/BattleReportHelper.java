/*
 * Sends usage events for the mobile battle-record screens through CFMTAHelper.reportEvent. Each
 * event has a fixed name and carries the caller's string as a "type" property.
 */
package com.tencent.qt.sns.mobile.battle;

import android.text.TextUtils;

import com.tencent.qt.sns.mta.CFMTAHelper;

import java.util.Properties;

public class BattleReportHelper {
    //战绩首页_图标查看
    public static void reportIconView(String event){
        Properties properties = new Properties();
        // A null or empty event still sends the report, just with no type property.
        if (!TextUtils.isEmpty(event)) {
            properties.setProperty("type", event);
        }
        CFMTAHelper.reportEvent("手游战绩_战绩首页_图标查看", properties);
    }

    //模式战绩查看次数
    public static void reportModeViewCount(String event){
        Properties properties = new Properties();
        if (!TextUtils.isEmpty(event)) {
            properties.setProperty("type", event);
        }
        CFMTAHelper.reportEvent("手游战绩_模式战绩查看次数", properties);
    }

    //枪械分类切换
    public static void reportWeaponCategorySwitch(String event){
        Properties properties = new Properties();
        // Here the type is set unconditionally, unlike the two reporters above.
        properties.setProperty("type", event);
        CFMTAHelper.reportEvent("手游战绩_枪械数据_枪械分类切换", properties);
    }

    //数据维度切换
    public static void reportDataDimensionSwitch(String event){
        Properties properties = new Properties();
        properties.setProperty("type", event);
        CFMTAHelper.reportEvent("手游战绩_枪械数据_数据维度切换", properties);
    }
}
