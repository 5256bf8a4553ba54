/*
 * Fixed integer notification ids, which NotificationEraser posts and cancels through getId().
 */
package com.tencent.qtcf.notification;

public enum  NotificaionId {
    GRABZONE_CHEST(0x10111),
    GRABZONE_CARD(0x10112),
    CHAT_MESSEAGE(0x10113),
    TODAY_BATTLE_REPORT_MESSEAGE (0x10114)
    ;

    private int id;

    NotificaionId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
