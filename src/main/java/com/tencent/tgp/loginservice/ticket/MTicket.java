/*
 * A TGPTicket extended with an account type and one platform credential, either a WeChat code or a
 * platform openid. The two credential setters clear each other, so at most one of the strings is
 * non-empty after the last set. The account type starts as INVALID_ACCOUNT_TYPE until
 * setAccountType is called.
 */
package com.tencent.tgp.loginservice.ticket;

public class MTicket extends TGPTicket {

    private static final long serialVersionUID = -2070324655468270856L;
    /**
     * Integer.MIN_VALUE is used as the "not set" account type, so callers can compare against this
     * constant.
     */
    public static final int INVALID_ACCOUNT_TYPE = Integer.MIN_VALUE;

    /**
     * 账号类型
     */
    private int account_type = INVALID_ACCOUNT_TYPE;

    /**
     * 微信code
     */
    private String wxCode = "";

    /**
     * openid
     */
    private String platOpenId = "";

    /**
     * 返回账号类型
     */
    public int getAccountType() {
        return account_type;
    }

    public void setAccountType(int account_type) {
        this.account_type = account_type;
    }

    public String getWxCode() {
        return wxCode;
    }

    /**
     * Clears platOpenId first, so the ticket never carries both credentials from the setters.
     */
    public void setWxCode(String wxCode) {
        platOpenId = "";
        this.wxCode = wxCode;
    }

    public String getPlatOpenId() {
        return platOpenId;
    }

    /**
     * Clears wxCode, mirroring setWxCode.
     */
    public void setPlatOpenId(String platOpenId) {
        wxCode = "";
        this.platOpenId = platOpenId;
    }

    @Override
    public String toString() {
        // Appends this class's fields after TGPTicket's own text, which leaves out the token and
        // key arrays.
        return super.toString() + " MTicket{" +
                "account_type=" + account_type +
                ", wxCode='" + wxCode + '\'' +
                ", platOpenId='" + platOpenId + '\'' +
                '}';
    }
}
