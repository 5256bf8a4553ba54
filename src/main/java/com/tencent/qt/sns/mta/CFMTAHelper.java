/*
 * Holds the login and zone context for statistics reporting in static fields and attaches that
 * context to every event. setContext and setLoginType must come before initMta. initMta stores the
 * ids, registers the user with MtaHelper for QQ logins or with StatConfig for others, and sets
 * global properties for login type, user id and zone. reportEvent adds the same three properties
 * to each event, and prefixEventName tags event names with the zone and the account kind.
 */
package com.tencent.qt.sns.mta;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.stat.StatConfig;

import java.util.Properties;

public class CFMTAHelper {
    private static Context appContext;
    /**
     * Compared against AccountType_QQ to choose between uin and userId; it stays 0 until
     * setLoginType is called.
     */
    private static int loginType;
    // uin、userId,可根据不同登录类型，进行区分
    private static String uin;
    private static String userId;
    // zoneId，区分大区
    private static int zoneId;

    private static Properties properties;
    public static void setContext(Context context) {
        appContext = context;
    }

    public static void initMta( String uin , String userId) {
        CFMTAHelper.uin = uin;
        CFMTAHelper.userId = userId;
        //QQ登录
        if (loginType == AccountType.AccountType_QQ.getValue()){
            MtaHelper.setUin(CFMTAHelper.uin);
        }else {
            // Uses appContext, so setContext must already have run.
            StatConfig.a(appContext, CFMTAHelper.userId);
        }
        properties = new Properties();
        properties.setProperty("loginType", "" + loginType);
        String id = loginType == AccountType.AccountType_QQ.getValue() ? CFMTAHelper.uin : CFMTAHelper.userId;
        properties.setProperty("userId", id);
        // The zone here comes from ZoneManager, not from the zoneId field.
        properties.setProperty("zoneId", "" + ZoneManager.getInstance().getCurrentZone());
        MtaHelper.setGlobalProperties(properties);

        TLog.log("CFMTAHelper", "mta init id, uin:" + CFMTAHelper.uin + ", userId:" + userId + ", loginType:" + loginType);
    }

    /**
     * Overwrites only the zoneId entry of the global properties, creating the properties first if
     * initMta has not run yet.
     */
    public static void setZoneId(int zoneId) {
        CFMTAHelper.zoneId = zoneId;
        if(properties == null)
            properties = new Properties();
        properties.setProperty("zoneId", "" + CFMTAHelper.zoneId);
        MtaHelper.setGlobalProperties(properties);
    }

    public static void setLoginType(int loginType) {
        CFMTAHelper.loginType = loginType;
    }

    public static void reportEvent(String eventName){
        reportEvent(eventName, (Properties)null);
    }

    /**
     * Writes the three properties into the caller's object, overwriting keys with the same names;
     * Properties rejects null values, so a null id throws NullPointerException, which the catch
     * here logs, and the event is not sent.
     */
    public static void reportEvent(String eventName, Properties properties){
        try {
            if (properties == null){
                properties = new Properties();
            }
            properties.setProperty("loginType", loginType + "");
            properties.setProperty("userId", loginType == AccountType.AccountType_QQ.getValue() ? uin : userId);
            properties.setProperty("zoneId", ZoneManager.getInstance().getCurrentZone() + "");

            MtaHelper.traceEvent(eventName, properties, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String qualifyEventName(String eventName){
        return prefixEventName(eventName,ZoneManager.getInstance().getCurrentZone());
    }

    /**
     * Adds a zone prefix (zone 1 gives PC, 2 gives Mobile, 3 gives Web, any other gives none) and
     * then an account prefix, QQ or WX, skipping each prefix the name already starts with; for
     * example, "Share" in zone 2 for a QQ account becomes "MobileShare" and then "QQMobileShare".
     * Null or empty names come back unchanged.
     */
    public static String prefixEventName(String eventName, int zone){
        if(!TextUtils.isEmpty(eventName)){
            if(zone == 2){
                eventName = eventName.startsWith("Mobile") ? eventName : "Mobile" + eventName;
            }else if(zone == 1){
                eventName = eventName.startsWith("PC") ? eventName : "PC" + eventName;
            }else if(zone == 3){
                eventName = eventName.startsWith("Web") ? eventName : "Web" + eventName;
            }

            //QQ账号
            if(AuthorizeSession.getInstance().isQQAccount()){
                eventName = eventName.startsWith("QQ") ? eventName : "QQ" + eventName;
            //微信账号
            }else{
                eventName = eventName.startsWith("WX") ? eventName : "WX" + eventName;
            }
        }
        return eventName;
    }
}
