/*
 * Serializes a social-profile update for one account into an UpdateUserSocialprofileReq and reads
 * back only the server's result code. The base protocol routes the call by getCommand and
 * getSubCommand, calls buildRequest with a Param, and passes the reply to parseResponse. Which
 * optional Param fields are sent depends on accountType: uin and sessionTicket go with one account
 * type and wxOpenid with another.
 */
package com.tencent.qt.sns.zone.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.UpdateUserSocialprofileReq;
import com.tencent.qt.base.protocol.account.UpdateUserSocialprofileRes;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

public class UpdateProfileProtocol extends BaseProtocol<UpdateProfileProtocol.Param, ProtocolResult> {
    @Override
    public int getCommand() {
        return cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_accountname_svr_subcmd.SUBCMD_UPDATE_USER_SOCIAL_PROFILE.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        UpdateUserSocialprofileReq.Builder builder = new UpdateUserSocialprofileReq.Builder();
        builder.account_type(param.accountType);
        // accountName is sent as UTF-8 bytes.
        builder.account_name(ByteStringUtils.encodeUtf8(param.accountName));
        builder.client_type(15);

        // QQ账号需提交 uin，st
        if (param.accountType == AccountType.AccountType_QQ.getValue()
                && (!CollectionUtils.isBytesEmpty(param.sessionTicket))) {
            // Copies the whole ticket array, offset 0 to its length; uin is sent only together
            // with a non-empty ticket, so a null or empty ticket leaves out both.
            builder.st(ByteString.of(param.sessionTicket, 0, param.sessionTicket.length));
            builder.uin(param.uin);
        }

        // 微信账号需提交 wx_openid
        if (param.accountType == AccountType.AccountType_WeChat.getValue()) {
            // wxOpenid is sent only for this account type; for any other type the Param field is
            // ignored.
            builder.wx_openid(ByteStringUtils.encodeUtf8(param.wxOpenid));
        }


        UpdateUserSocialprofileReq req = builder.build();
        return req.toByteArray();
    }

    @Override
    protected ProtocolResult parseResponse(Param param, Message message) {

        ProtocolResult result = new ProtocolResult();
        try {
            UpdateUserSocialprofileRes res = WireHelper.wire().parseFrom(message.payload, UpdateUserSocialprofileRes.class);
            if (res != null && res.result != null) {
                // The server's code is copied unchanged, 0 meaning success; errorMessage is not
                // set on this path, even when the code is nonzero.
                result.resultCode = res.result;

                TLog.debug(getLogTag(), "result:" + result.resultCode);
                if (result.resultCode != 0) {
                    // E.g. name abc and code 5 log "Update [abc] social profile fail, code:[5]".
                    logError(String.format("Update [%s] social profile fail, code:[%d]", param.accountName, res.result));
                }
            } else {
                // -4 with a fixed service-error text marks a null reply or a missing result field.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }

        } catch (Exception e) {
            // Decode failures are only printed, and the result comes back with none of its fields
            // set here.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Has only the default constructor, so callers fill the public fields; uin, sessionTicket and
     * wxOpenid are read only for their matching account types.
     */
    public static class Param {
        public int accountType;
        public String accountName;

        public long uin;
        public byte[] sessionTicket;
        public String wxOpenid;

        /**
         * Prints only type and name, which keeps the ticket, uin and openid out of buildRequest's
         * info log.
         */
        @Override
        public String toString() {
            return "Param{" +
                    "Type=" + accountType +
                    ", Account=" + accountName +
                    '}';
        }
    }

}
