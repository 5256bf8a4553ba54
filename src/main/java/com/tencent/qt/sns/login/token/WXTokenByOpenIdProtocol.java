/*
 * Looks up a WeChat token set by cfm_openid from the account-name server. It uses the same server
 * and reply fields as WXTokenByCodeProtocol, but is keyed by cfm_openid instead of an
 * authorization code. The request also names the current AuthorizeSession id as a WeChat account.
 * The reply fills Result with both open ids, the access token and its remaining lifetime.
 * TokenManager.fetchWXTokenByOpenId sends it when getToken has a cfmOpenId but no valid cached
 * token.
 */
package com.tencent.qt.sns.login.token;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.GetUserWxTokenByCfmOpenIdReq;
import com.tencent.qt.base.protocol.account.GetUserWxTokenByCfmOpenIdRes;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 通过cfm_openid获取accesstoken信息
 */
public class WXTokenByOpenIdProtocol extends BaseProtocol<WXTokenByOpenIdProtocol.Param, WXTokenByOpenIdProtocol.Result> {
    @Override
    public int getCommand() {
        return cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_accountname_svr_subcmd.SUBCMD_GET_USER_WXTOKEN_BY_CFM_OPENID.getValue();
    }

    @Override
    protected byte[] buildRequest(WXTokenByOpenIdProtocol.Param param) {

        logInfo(String.format("[pack] param = %s", param));

        GetUserWxTokenByCfmOpenIdReq.Builder builder = new GetUserWxTokenByCfmOpenIdReq.Builder();
        AccountNameInfo.Builder accBuilder = new AccountNameInfo.Builder();
        accBuilder.account_type(AccountType.AccountType_WeChat.getValue());
        // The account name is the session id, read twice: once for the request and once for the
        // log line below.
        accBuilder.account_name(ByteStringUtils.encodeUtf8(AuthorizeSession.getInstance().getSessionId()));
        logInfo(String.format("[pack] uuid = %s", AuthorizeSession.getInstance().getSessionId()));
        builder.account_name(accBuilder.build());

        // The caller's cfm_openid is the only per-request key; the session part is the same for
        // every call.
        builder.cfm_openid(ByteStringUtils.encodeUtf8(param.cfmOpenId));
        builder.client_type(15);
        final GetUserWxTokenByCfmOpenIdReq pbReq = builder.build();

        return pbReq.toByteArray();
    }

    @Override
    protected WXTokenByOpenIdProtocol.Result parseResponse(WXTokenByOpenIdProtocol.Param param, Message data) {
        WXTokenByOpenIdProtocol.Result result = new WXTokenByOpenIdProtocol.Result();
        try {
            final GetUserWxTokenByCfmOpenIdRes pbResp = WireHelper.getWire().parseFrom(data.payload, GetUserWxTokenByCfmOpenIdRes.class);

            // There are three outcomes. Result 0 fills all token fields, a non-zero result fills
            // errorMessage from errmsg or a default, and a missing body or result is reported as
            // -4 with a fixed message.
            if (pbResp != null && pbResp.result != null) {
                if (pbResp.result.intValue() == 0) {
                    // On success errorMessage keeps its default, and absent string fields become
                    // empty strings rather than null.
                    result.resultCode = pbResp.result;
                    result.wxOpenId = ByteStringUtils.utf8OrEmpty(pbResp.wx_openid);
                    result.cfmOpenId = ByteStringUtils.utf8OrEmpty(pbResp.cfm_openid);
                    //微信accesstoken
                    result.accessToken = ByteStringUtils.utf8OrEmpty(pbResp.access_token);
                    //accesstoken剩余有效时间
                    result.expireSeconds = NumberUtils.getIntValue(pbResp.remain_expire_time);
                    logInfo(String.format("[unpack] result = %s", result));
                } else {
                    result.resultCode = pbResp.result;
                    result.errorMessage = ByteStringUtils.utf8OrDefault(pbResp.errmsg, "获取微信登录态失败");
                    // Logs both code and message, unlike WXTokenByCodeProtocol, which logs only
                    // the code.
                    logError("err:" + pbResp.result + ", msg:" + result.errorMessage);
                }
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            // Exceptions are logged by message only. The returned Result then keeps its default
            // fields, so a non-null return does not by itself mean success.
            TLog.e(getLogTag(), e.getMessage());
        }
        return result;
    }


    public static class Param {
        public String cfmOpenId;

        @Override
        public String toString() {
            // The field is labelled openId although it holds a cfm_openid.
            return "Param{" +
                    "openId=" + cfmOpenId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String wxOpenId;
        public String cfmOpenId;
        public String accessToken;
        public int expireSeconds;

        @Override
        public String toString() {
            // access_token is printed as *** and never in full.
            return "Result{" +
                    "wxOpenId=" + wxOpenId +
                    ", cfmOpenId=" + cfmOpenId +
                    ", access_token=***" +
                    ", expire=" + expireSeconds +
                    '}';
        }
    }
}
