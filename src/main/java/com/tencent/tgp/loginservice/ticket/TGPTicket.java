/*
 * A serializable login ticket holding the user's ids, tokens, key and expiry as public fields.
 * isComplete tells whether the fields needed for a usable login are present. toString prints only
 * the ids, the access token, the expiry and suid decoded as UTF-8.
 */
package com.tencent.tgp.loginservice.ticket;

import android.text.TextUtils;

import java.io.Serializable;

import okio.ByteString;

public class TGPTicket extends Ticket implements Serializable {

    private static final long serialVersionUID = -5287842367580509222L;

    /**
     * 用户的唯一标识
     */
    public String uuid;
    /**
     * 用户的openid
     */
    public String tgpOpenid;
    /**
     * 用户的tgpToken
     */
    public byte[] tgpToken;
    /**
     * 用户的TGP_ACCESS_TOKEN
     */
    public String tgpAccessToken;
    /**
     * 用户的tgpToken过期时间
     */
    public long tgpTokenExpireMillSec;
    /**
     * 用户的TGP_KEY
     */
    public byte[] tgpKey;

    /**
     * 是否是新用户
     */
    public boolean isNewUser;

    /**
     * 用户IM token
     */
    public byte[] imToken;

    /**
     * Printed by toString as UTF-8 text, and not checked by isComplete.
     */
    public ByteString suid;

    /**
     * 获取uuid
     */
    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "TGPTicket{" +
                "uuid=" + uuid +
                ", tgpOpenid=" + tgpOpenid +
                ", tgpAccessToken=" + (tgpAccessToken == null ? null : tgpAccessToken) +
                ", tgpTokenExpireMillSec=" + tgpTokenExpireMillSec +
                ", suid =" + (null != suid ? suid.utf8() : "null") +
                '}';
    }

    /**
     * 验证相关信息是否完整
     */
    public boolean isComplete() {
        // Returns true only when uuid, tgpOpenid and tgpAccessToken are non-empty and tgpToken and
        // tgpKey are non-null; an empty array still counts as present. imToken, suid, isNewUser
        // and the expiry are not checked.
        return !(TextUtils.isEmpty(uuid)
                || TextUtils.isEmpty(tgpOpenid)
                || tgpToken == null
                || TextUtils.isEmpty(tgpAccessToken)
                || tgpKey == null);
    }
}
