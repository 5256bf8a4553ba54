/*
 * Carries the credentials of a login ticket: tokens, keys, ids and an account type. It is
 * Serializable, so a ticket can be kept or passed as one object. setWxCode and setPlatOpenId each
 * clear the other field, so the ticket holds either a WeChat code or a platform open id.
 */
package com.tencent.qt.sns.login.loginservice.ticket;

import com.tencent.qt.sns.constants.AppConfig;

import java.io.Serializable;

import okio.ByteString;

public class MCFTicket extends Ticket implements Serializable {
    public boolean isNewUser;

    public ByteString suid;

    public String tgpAccessToken;

    public long tgpTokenExpireMSec;

    public byte[] tgpToken;

    public byte[] tgpKey;

    public byte[] imToken;

    /**
     * 无效的帐号类型
     */
    public static final int INVALID_ACCOUNT_TYPE = Integer.MIN_VALUE;

    /**
     * Starts at INVALID_ACCOUNT_TYPE, so an unset type can be told apart from any real one.
     */
    private int account_type = INVALID_ACCOUNT_TYPE;
    public String uuid;

    private String wxCode = "";

    private String platOpenId= "";

    public String tgpOpenid;

    public int getAccountType() {
        return account_type;
    }

    public void setAccountType(int accountType) {
        this.account_type = accountType;
    }

    public String getWxCode() {
        return wxCode;
    }

    /**
     * Clearing platOpenId first means at most one of wxCode and platOpenId is non-empty after
     * either setter runs.
     */
    public void setWxCode(String code) {
        this.platOpenId = "";
        this.wxCode = code;
    }

    public String getPlatOpenId() {
        return platOpenId;
    }

    public void setPlatOpenId(String platOpenId) {
        this.wxCode = "";
        this.platOpenId = platOpenId;
    }

    public String getUuid() {
        return this.uuid;
    }

    @Override
    public String toString() {
        // wxCode is printed as *** unless debug mode is on; uuid and platOpenId are printed as
        // they are.
        return "MCFTicket{" +
                "account_type=" + account_type +
                ", uuid='" + uuid + '\'' +
                ", wxCode='" + (AppConfig.isDebugMode()? wxCode:"***") + '\'' +
                ", platOpenId='" + platOpenId + '\'' +
                '}';
    }
}
