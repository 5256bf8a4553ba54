/*
 * Authorizes a WeChat account by its wx code, or by its open id when no code is present, using the
 * WeChat-code account type. It adds the stored open id to the request and decrypts qt_auth with
 * the session's WeChat key, ignoring the key passed to authorize.
 */
package com.tencent.qt.sns.login.loginservice.authorize;

import android.text.TextUtils;

import com.qq.taf.jce.HexUtil;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.protocol.authsvr.AuthTokenReq;
import com.tencent.qt.sns.login.loginservice.ticket.MCFTicket;

import oicq.wlogin_sdk.tools.cryptor;

import okio.ByteString;

public class WxAuthorizer extends Authorizer {

    @Override
    public String getAccountId() {
        MCFTicket ticket = session.getMcfTicket();
        TLog.i("Login.WxAuthorizer", "code:"+ticket.getWxCode()+", openid:"+ticket.getPlatOpenId());
        // The wx code is preferred, with the open id as fallback; getWxSecretKey follows the same
        // order.
        return TextUtils.isEmpty(ticket.getWxCode())?ticket.getPlatOpenId():ticket.getWxCode();
    }

    @Override
    protected AccountType getAccountType() {
        return AccountType.AccountType_WeChatCode;
    }

    @Override
    protected AuthTokenReq.Builder buildAuthTokenReq(String id, byte[] stBuf) {
        AuthTokenReq.Builder req = super.buildAuthTokenReq(id, stBuf);
        String wxOpenId = session.getPlatOpenId();
        // wx_openid is sent only when an open id is known.
        if (!TextUtils.isEmpty(wxOpenId)) {
            req.wx_openid(ByteString.encodeUtf8(wxOpenId));
        }
        return req;
    }

    @Override
    protected byte[] decryptQTKey(byte[] qtAuth) {
        // The session key is the MD5 of the same value getAccountId picks, so with neither a code
        // nor an open id the key is null.
        byte[] key = cryptor.b(qtAuth, 0, qtAuth.length, session.getWxSecretKey());
        TLog.i("Login.WxAuthorizer", "in decryptQTKey: qtAuth=" + HexUtil.a(qtAuth));
        return key;
    }
}
