/*
 * Authorizes a QQ account, sending the session's uin as a decimal string with the QQ account type.
 */
package com.tencent.qt.sns.login.loginservice.authorize;

import com.tencent.qt.base.protocol.authsvr.AccountType;

public class QQAuthorizer extends Authorizer {

    @Override
    public String getAccountId() {
        return "" + session.getUin();
    }

    @Override
    protected AccountType getAccountType() {
        return AccountType.AccountType_QQ;
    }
}
