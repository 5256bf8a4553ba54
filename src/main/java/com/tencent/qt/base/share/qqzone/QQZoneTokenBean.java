/*
 * Token record for QQ login. SharedPreferenceUtil saves and loads its public fields by name, and
 * toString joins them as key=value pairs separated by &.
 */
package com.tencent.qt.base.share.qqzone;

public class QQZoneTokenBean {
    public String openId;

    public String accessToken;

    /**
     * Absolute expiry in epoch milliseconds, or -1 when it is loaded from an empty preference
     * file.
     */
    public long expireTime;

    public String nickname = "";

    public String headUrl = "";

    @Override
    public String toString() {
        return "access_token=" + accessToken + "&expires_in=" + expireTime + "&openid=" +
                openId + "&name=" + nickname +
                "&head=" + headUrl;
    }
}
