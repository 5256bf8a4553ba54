/*
 * Turns the current zone into a login or disconnect event id and reports it through ZoneManager
 * with the current session id. Both methods map zone 1 to PC, 2 to mobile and 3 to web event ids.
 * Any other zone value reports nothing.
 */
package com.tencent.qt.sns.zone.protocol;

import com.tencent.qt.base.protocol.report.EventID;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.ZoneManager;

public class ReportZoneEventUtils {

    /**
     * 上报登录区数据
     */
    public static void reportLoginEvent() {
        // Zones other than 1, 2 and 3 fall through the switch without reporting.
        int currentZone = ZoneManager.getInstance().getCurrentZone();
        switch (currentZone) {
            case 1:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFLoginApp_PC.getValue(), AuthorizeSession.getInstance().getSessionId());
                break;
            case 2:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFLoginApp_MOBILE.getValue(), AuthorizeSession.getInstance().getSessionId());
                break;
            case 3:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFLoginApp_WEB.getValue(), AuthorizeSession.getInstance().getSessionId());
                break;
        }
    }

    /**
     * Uses the same zone-to-platform mapping as reportLoginEvent, but with disconnect event ids.
     */
    public static void reportDisconnectedEvent() {
        int currentZone = ZoneManager.getInstance().getCurrentZone();
        switch (currentZone) {
            case 1:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFDisconnected_PC.getValue(), AuthorizeSession.getInstance().getSessionId());
                break;
            case 2:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFDisconnected_MOBILE.getValue(), AuthorizeSession.getInstance().getSessionId());
                break;
            case 3:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFDisconnected_WEB.getValue(), AuthorizeSession.getInstance().getSessionId());
                break;
        }
    }
}
