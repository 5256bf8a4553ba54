/*
 * Exchanges a WeChat authorization code for a token set from the account-name server. The request
 * carries the code and names the current AuthorizeSession id as a WeChat account. The reply yields
 * wx_openid, cfm_openid, the access token and its remaining lifetime. TokenManager's wxListener
 * sends it after a successful authorization and caches the result under cfmOpenId.
 */
package com.tencent.qt.sns.login.token;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.GetUserWxTokenByCodeReq;
import com.tencent.qt.base.protocol.account.GetUserWxTokenByCodeRes;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 通过微信登录code获取accesstoken信息
 */
public class WXTokenByCodeProtocol extends BaseProtocol<WXTokenByCodeProtocol.Param, WXTokenByCodeProtocol.Result> {
    @Override
    public int getCommand() {
        return cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_accountname_svr_subcmd.SUBCMD_GET_USER_WXTOKEN_BY_CODE.getValue();
    }

    @Override
    protected byte[] buildRequest(WXTokenByCodeProtocol.Param param) {
        // Param.toString includes the code itself, so this log line prints it.
        logInfo(String.format("[pack] param = %s", param));

        GetUserWxTokenByCodeReq.Builder builder = new GetUserWxTokenByCodeReq.Builder();
        AccountNameInfo.Builder accBuilder = new AccountNameInfo.Builder();
        accBuilder.account_type(AccountType.AccountType_WeChat.getValue());
        // The account name is the session id, not an open id; it is read again for the log line
        // below.
        accBuilder.account_name(ByteStringUtils.encodeUtf8(AuthorizeSession.getInstance().getSessionId()));
        logInfo(String.format("[pack] uuid = %s", AuthorizeSession.getInstance().getSessionId()));
        builder.account_name(accBuilder.build());

        // wxListener sends this only after checking that the code is non-empty.
        builder.wx_code(ByteStringUtils.encodeUtf8(param.code));
        builder.client_type(15);
        final GetUserWxTokenByCodeReq pbReq = builder.build();

        return pbReq.toByteArray();
    }

    @Override
    protected Result parseResponse(WXTokenByCodeProtocol.Param param, Message data) {
        Result result = new Result();
        try {
            GetUserWxTokenByCodeRes pbResp = WireHelper.getWire().parseFrom(data.payload, GetUserWxTokenByCodeRes.class);

            if (pbResp != null && pbResp.result != null) {
                if (pbResp.result.intValue() == 0) {
                    // On success every field is set, with empty strings for absent values, and
                    // errorMessage keeps its default.
                    result.resultCode = pbResp.result;
                    result.wxOpenId = ByteStringUtils.utf8OrEmpty(pbResp.wx_openid);
                    result.cfmOpenId = ByteStringUtils.utf8OrEmpty(pbResp.cfm_openid);
                    result.expireSeconds = NumberUtils.getIntValue(pbResp.remain_expire_time);
                    result.accessToken = ByteStringUtils.utf8OrEmpty(pbResp.access_token);
                    logInfo(String.format("[unpack] result = %s", result));

                } else {
                    result.resultCode = pbResp.result;
                    // A non-zero result keeps the server's errmsg, or the fixed default text when
                    // errmsg is absent.
                    result.errorMessage = ByteStringUtils.utf8OrDefault(pbResp.errmsg, "获取微信登录态失败");
                    logError("err:" + pbResp.result);
                }
            } else {
                // A missing body or missing result field is reported as code -4 with a fixed
                // message.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            // A parse exception is only logged; the returned Result keeps its default fields.
            TLog.e(getLogTag(), e.getMessage());
        }
        return result;
    }

    public static class Param {
        public String code;

        @Override
        public String toString() {
            return "Param{" +
                    "code=" + code +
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
            // The token is printed as ***; the other fields appear as they are.
            return "Result{" +
                    "wxOpenId=" + wxOpenId +
                    ", cfmOpenId=" + cfmOpenId +
                    ", access_token=***" +
                    ", expire=" + expireSeconds +
                    '}';
        }
    }
}
