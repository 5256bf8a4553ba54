/*
 * A login ticket that only wraps the SDK signature info object, and is not Serializable like
 * TGPTicket.
 */
package com.tencent.tgp.loginservice.ticket;

import oicq.wlogin_sdk.request.WUserSigInfo;

public class QQTicket extends Ticket {

    public WUserSigInfo userSigInfo;

    public QQTicket(WUserSigInfo userSigInfo) {
        this.userSigInfo = userSigInfo;
    }
}
