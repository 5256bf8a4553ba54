/*
 * Groups two serializable data holders, for a token response and a user profile, whose public
 * snake_case fields are filled outside this code and printed by toString. The listener interface
 * declares no methods.
 */
package com.tencent.qt.sns.login.loginservice.sso;

import com.tencent.common.model.NonProguard;

import java.io.Serializable;

public class WXSSOService {

    public interface IGetWxUserInfoListener {
    }

    public static final class AccessToken  implements NonProguard, Serializable {
        /**
         * A fixed serialVersionUID keeps earlier serialized AccessToken objects readable while the
         * fields stay compatible; changing fields without care breaks deserialization.
         */
        private static final long serialVersionUID = 2771836188021029779L;

        public int errcode;

        public String errmsg;

        public String access_token;

        public int expires_in;

        public String refresh_token;

        public String openid;

        public String scope;

        public String unionid;

        @Override
        public String toString() {
            // Prints every field, tokens included, with the string fields in quotes.
            return "AccessToken{" +
                    "errcode=" + errcode +
                    ", errmsg='" + errmsg + '\'' +
                    ", access_token='" + access_token + '\'' +
                    ", expires_in=" + expires_in +
                    ", refresh_token='" + refresh_token + '\'' +
                    ", openid='" + openid + '\'' +
                    ", scope='" + scope + '\'' +
                    ", unionid='" + unionid + '\'' +
                    '}';
        }
    }

    public static final class WxUserInfo implements NonProguard, Serializable {
        /**
         * Fixed so serialized WxUserInfo objects stay readable across builds while fields stay
         * compatible.
         */
        private static final long serialVersionUID = -3804514357608839737L;

        public int errcode;

        public String errmsg;

        public int expires_in;

        public long auth_time;

        public String openid;

        public String nickname;

        public int sex;

        public String headimgurl;

        public String unionid;

        @Override
        public String toString() {
            // Leaves out expires_in and auth_time; the remaining fields are printed.
            return "WxUserInfo{" +
                    "errcode=" + errcode +
                    ", errmsg='" + errmsg + '\'' +
                    ", unionid='" + unionid + '\'' +
                    ", opend='" + openid + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", sex=" + sex +
                    ", headimgurl='" + headimgurl + '\'' +
                    '}';
        }
    }
}
