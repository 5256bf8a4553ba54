/*
 * Plain holder of one account's token. TokenManager.isTokenValid treats it as live from
 * lastRefreshMillis for validMillis plus two minutes.
 */
package com.tencent.qt.sns.login.token;

import oicq.wlogin_sdk.request.Ticket;

public class AccountToken {

    public int accountType;

    public String account;

    public String wxOpenId;

    public String accessToken;

    public Ticket primaryTicket;

    public Ticket secondaryTicket;

    /**
     * 有效期（毫秒）
     */
    public long validMillis;

    /**
     * 最近一次刷新的时间（毫秒）
     */
    public long lastRefreshMillis;
}
