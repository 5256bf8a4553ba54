/*
 * Assembles a Cookie header value from the login session, fetched synchronously from the service
 * center, plus a device identifier. The user id, the account (prefixed with "o" and sent as both
 * uin and p_uin), skey and any p_skey whose domain key is a suffix of the given host become
 * name-value pairs. These are joined as "name=value; name=value".
 */
package com.tencent.wegame.common.protocol.commonhttp;

import android.text.TextUtils;

import com.tencent.wegame.common.downloader.NameValuePair;
import com.tencent.wegame.common.servicecenter.ServiceCenter;
import com.tencent.wegame.common.utils.CollectionUtils;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CookieHelper {

    /**
     * Cached for the process after the first non-empty lookup. An empty result is looked up again
     * on the next call.
     */
    static private String qimei = null;

    public static String buildCookieString(String url){
        List<NameValuePair> cookie = new ArrayList<>();
        
        Map<String, Object> loginSession = (Map<String, Object>) ServiceCenter.getInstance().callServiceSync("service_login_get_session");
        if(loginSession != null) {
            String userid = (String) loginSession.get("param_user_id");
            if (!TextUtils.isEmpty(userid)) cookie.add(new NameValuePair("userid", userid));
            String uid = (String) loginSession.get("param_account");
            if (!TextUtils.isEmpty(uid)) {
                uid = "o" + uid;
                cookie.add(new NameValuePair("uin", uid));
                cookie.add(new NameValuePair("p_uin", uid));
            }

            byte[] skey = (byte[]) loginSession.get("param_qqskey");
            if(skey != null) cookie.add(new NameValuePair("skey", new String(skey, Charset.defaultCharset())));
            Map<String, byte[]> pskeyMap = (Map<String, byte[]>) loginSession.get("param_qqpskeymap");
            if(!CollectionUtils.isEmpty(pskeyMap)){
                for(String domain: pskeyMap.keySet()){
                    // Suffix match on the host CommonHttpProtocol passes in, e.g. key "qq.com"
                    // matches "game.qq.com". Each matching key adds its own p_skey pair.
                    if(url.endsWith(domain)){
                        byte[] pskey = pskeyMap.get(domain);
                        cookie.add(new NameValuePair("p_skey", new String(pskey, Charset.defaultCharset())));
                    }
                }
            }
        }
        if(TextUtils.isEmpty(qimei)) {
            qimei = DeviceUtils.getQIMEI();
        }
        if (!TextUtils.isEmpty(qimei)) {
            cookie.add(new NameValuePair("qimei", qimei));
        }

        return cookiePairsToCookieString(cookie);
    }

    private static String cookiePairsToCookieString(List<NameValuePair> cookie) {
        // Returns null rather than "" when nothing was collected, i.e. no session fields and no
        // qimei.
        String cookieStr = null;
        if (cookie != null && !cookie.isEmpty()) {
            List<String> cookiePairString = new ArrayList<>();
            for (NameValuePair pair : cookie) {
                cookiePairString.add(String.format("%s=%s", pair.getName(), pair.getValue()));
            }

            cookieStr = TextUtils.join("; ", cookiePairString);
        }
        return cookieStr;
    }
}
