/*
 * Wraps the QQ signature info from a wtlogin login as a Ticket.
 */
package com.tencent.qt.sns.login.loginservice.ticket;

import oicq.wlogin_sdk.request.WUserSigInfo;

public class QQTicket extends Ticket {
    public WUserSigInfo wuserSigInfo;

    public QQTicket(WUserSigInfo wuserSigInfo) {
        this.wuserSigInfo = wuserSigInfo;
    }

}
