/*
 * Sends an auth-token request to the authorization server and turns the reply into an MCFTicket
 * for a listener. A caller sets the listener and then calls authorize with the account's sign-in
 * buffer and key. authorize builds the request, with subclasses supplying the account id and type
 * and optionally extending the request, remembers the key, and sends the request with
 * messageHandler. The reply arrives asynchronously: a failure reaches onAuthStatus as an
 * AuthStatus, and a success reaches onTicket with qt_auth decrypted by decryptQTKey.
 */
package com.tencent.qt.sns.login.loginservice.authorize;

import com.qq.taf.jce.HexUtil;
import com.squareup.wire.Wire;
import com.tencent.common.beacon.BeaconHelper;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.protocol.authsvr.AuthTokenErrCode;
import com.tencent.qt.base.protocol.authsvr.AuthTokenReq;
import com.tencent.qt.base.protocol.authsvr.AuthTokenRsp;
import com.tencent.qt.base.protocol.authsvr.authsvr_cmd_types;
import com.tencent.qt.base.protocol.authsvr.authsvr_subcmd_types;
import com.tencent.qt.sns.login.loginservice.ticket.MCFTicket;
import com.tencent.qtcf.system.CFApplication;

import oicq.wlogin_sdk.tools.cryptor;

import okio.ByteString;

public abstract class Authorizer {

    /**
     * Set by each authorize call and read when its reply arrives, so a second authorize before the
     * first reply replaces the key used to decrypt the first reply.
     */
    private byte[] stKey;
    private OnAuthorizeListener listener;
    protected AuthorizeSession session;

    public Authorizer() {
        // The application's session must be an AuthorizeSession; otherwise the cast throws.
        this.session = (AuthorizeSession)CFApplication.getInstance().getSession();
    }

    public enum AuthStatus {
        ERROR_UNKNOW(-1),
        ERROR_NETWORK(-2),
        ERROR_SERVER(-3),
        ERROR_INVAILED_TICKET(-4),
        TIMEOUT(-5),
        ERROR_WX_EXPIRE(8);

        private int errorCode;
        AuthStatus(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    public static interface OnAuthorizeListener {
        void onAuthStatus(AuthStatus status);
        void onTicket(MCFTicket ticket);
    }

    public void setOnAuthorizeListener(OnAuthorizeListener lis) {
        this.listener = lis;
    }

    protected byte[] decryptQTKey(byte[] qtAuth) {
        // Decrypts with the stKey passed to the most recent authorize call; WxAuthorizer overrides
        // this method to use a key derived from the session.
        byte[] key = cryptor.b(qtAuth, 0, qtAuth.length, this.stKey);
        TLog.i("Login.Authorizer", "in decryptQTKey: qtAuth=" + HexUtil.a(qtAuth));
        return key;
    }

    protected AuthTokenReq.Builder buildAuthTokenReq(String id, byte[] stBuf) {
        AuthTokenReq.Builder req = new AuthTokenReq.Builder();
        req.account_name(ByteString.encodeUtf8(id));
        req.account_type(getAccountType().getValue());
        TLog.i("Login.Authorizer", "account:" + id);
        req.client_type(15);
        req.openappid(10002l);
        req.st_type(15);
        // An empty or null sign-in buffer leaves st_buf unset rather than sending zero bytes.
        if(!CollectionUtils.isBytesEmpty(stBuf)) {
            req.st_buf(ByteString.of(stBuf, 0, stBuf.length));
        }
        // mcode carries the device's Qimei from BeaconHelper.
        req.mcode(ByteString.encodeUtf8(BeaconHelper.getQimei()));
        return req;
    }

    /**
     * Returns only whether the network engine accepted the request, which is false when
     * sendRequest reports -1; the actual outcome arrives later through the listener.
     */
    public boolean authorize(String id, byte[] stBuf, byte[] stKey) {
        this.stKey = stKey;

        AuthTokenReq.Builder req = buildAuthTokenReq(id, stBuf);

        TLog.d("Login.Authorizer", "build.st_type:" + req.st_type);

        byte[] data = req.build().toByteArray();

        int cmd = authsvr_cmd_types.CMD_AUTHSVR.getValue();
        int subCmd = authsvr_subcmd_types.SUBCMD_AUTH_TOKEN.getValue();
        int retSeq = NetworkEngine.shareEngine().sendRequest(3, cmd, subCmd, data, messageHandler);

        if (retSeq == -1) {
            TLog.e("Login.Authorizer", "Send authorizer cmd fail");
            return false;
        }

        return true;
    }

    private MessageHandler messageHandler = new MessageHandler() {
        @Override
        public boolean match(int service, int command, int subCommand) {
            return false;
        }

        @Override
        public void onMessage(Request request, Message rs) {
            try {
                AuthTokenRsp rsp = WireHelper.getWire().parseFrom(rs.payload, AuthTokenRsp.class);
                if (rsp == null) {
                    TLog.e("Login.Authorizer", "server return error");
                    notifyStatus(AuthStatus.ERROR_SERVER);
                    return;
                }

                int ret_code = rsp.result.intValue();
                TLog.i("Login.Authorizer", "authorize result code =" + ret_code);

                // Any non-zero result other than the WeChat-expire code is reported as
                // ERROR_UNKNOW.
                if (ret_code != 0) {
                    TLog.e("Login.Authorizer", "authorize error, error msg =" + (rsp.errmsg != null ? rsp.errmsg.toString() : ""));
                    notifyStatus(ret_code == AuthTokenErrCode.AuthTokenErrCode_WxAuthExpire.getValue() ? AuthStatus.ERROR_WX_EXPIRE : AuthStatus.ERROR_UNKNOW);
                } else {
                    MCFTicket ticket = new MCFTicket();

                    ticket.uuid = rsp.uuid;
                    ticket.tgpOpenid = rsp.openid;
                    // A null qt_token, qt_auth or expires throws here or below, and the catch then
                    // reports ERROR_UNKNOW.
                    ticket.tgpToken = rsp.qt_token.toByteArray();

                    ticket.tgpAccessToken = ByteStringUtils.utf8OrEmpty(rsp.qt_access_token);

                    ticket.tgpKey = decryptQTKey(rsp.qt_auth.toByteArray());
                    TLog.v("Login.Authorizer", "ticket expires = " + rsp.expires + ", uuid = " + ticket.uuid + ",\n tgpOpenId = " + ticket.tgpOpenid);
                    // The reply gives seconds; the int is widened to long before the
                    // multiplication, so 7200 becomes 7200000 ms without int overflow.
                    ticket.tgpTokenExpireMSec = rsp.expires.intValue() * 1000l;
                    ticket.isNewUser = rsp.is_new_user != null && rsp.is_new_user.intValue() == 1;
                    ticket.suid = rsp.suid;
                    String openId = session.getPlatOpenId();
                    // For WeChat accounts the open id comes from the reply, or its default when
                    // absent; other accounts keep the session's open id. The account type is
                    // copied from the session, not from the request.
                    if (session.getAccountType() == AccountType.AccountType_WeChat.getValue()) {
                        openId = Wire.get(rsp.wx_openid, AuthTokenRsp.DEFAULT_WX_OPENID).utf8();
                    }
                    ticket.setPlatOpenId(openId);
                    ticket.setAccountType(session.getAccountType());
                    TLog.v("Login.Authorizer", "account type = " + session.getAccountType() + ", openid = " + openId);

                    // The ticket only goes to the listener; this class does not store it in the
                    // session.
                    notifyTicket(ticket);
                }
            } catch (Exception e) {
                TLog.i("Login.Authorizer", "authorize rsp message error: ", e);
                notifyStatus(AuthStatus.ERROR_UNKNOW);
            }
        }

        @Override
        public void onTimeout(Request request) {
            TLog.e("Login.Authorizer", "authorize message Timeout");
            notifyStatus(AuthStatus.TIMEOUT);
        }
    };

    private void notifyStatus(AuthStatus status) {
        // With no listener set, the status is dropped.
        if (this.listener != null) {
            this.listener.onAuthStatus(status);
        }
    }

    protected void notifyTicket(MCFTicket ticket) {
        if (this.listener != null) {
            this.listener.onTicket(ticket);
        }
    }

    public abstract String getAccountId();

    protected abstract AccountType getAccountType();

}
