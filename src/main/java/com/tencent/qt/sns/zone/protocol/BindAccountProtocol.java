/*
 * Sends a request to bind a destination account to a source account and reduces the reply to a
 * success or failure code plus a message. buildRequest encodes both account names. It sends the
 * destination credential as a QQ ticket with a numeric uin when one is supplied, and otherwise as
 * a WeChat code. parseResponse maps any non-zero server code to -4.
 */
package com.tencent.qt.sns.zone.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.BindAccountnameReq;
import com.tencent.qt.base.protocol.account.BindAccountnameRes;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.utils.SafeDecodeUtils;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

public class BindAccountProtocol extends BaseProtocol<BindAccountProtocol.Param, BindAccountProtocol.Result> {


    /**
     * param
     */
    public static class Param {
        public int sType;             // 源账号类型
        /**
         * The "" defaults are always overwritten by either constructor, so these hold whatever the
         * caller passed, null included.
         */
        public String srcAccount = "";          // 源用户账号
        public int dType;            // 目标账号类型
        public String dstAccount = "";          // 目标用户账号

        /**
         * Read only when dType is QQ; the four-argument constructor leaves it null, which sends
         * the request down the WeChat-code branch.
         */
        public byte[] dstUinSt;

        public Param(int sType, String srcAccount, int dType, String dstAccount) {
            this.sType = sType;
            this.srcAccount = srcAccount;
            this.dType = dType;
            this.dstAccount = dstAccount;
        }

        public Param(int sType, String srcAccount, int dType, String dstAccount, byte[] dstUinSt) {
            this.sType = sType;
            this.srcAccount = srcAccount;
            this.dType = dType;
            this.dstAccount = dstAccount;
            this.dstUinSt = dstUinSt;
        }

        @Override
        public String toString() {
            // dstUinSt is left out, so the ticket never reaches the log through this string.
            return "Param{" +
                    "sType=" + sType +
                    ", srcAccount=" + srcAccount +
                    ", dType=" + dType +
                    ", dstAccount=" + dstAccount +
                    '}';
        }
    }

    @Override
    public int getCommand() {
        return cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_accountname_svr_subcmd.SUBCMD_BIND_ACCOUNTNAME.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        BindAccountnameReq.Builder builder = new BindAccountnameReq.Builder();
        AccountNameInfo src = AccountGroupProfile.buildAccountNameInfo(param.sType, param.srcAccount);
        builder.src_account_name(src);

        AccountNameInfo dst = AccountGroupProfile.buildAccountNameInfo(param.dType, param.dstAccount);
        builder.dst_account_name(dst);

        builder.client_type(15);

        // The QQ branch needs a non-empty ticket; any other case, including QQ without a ticket,
        // sends dstAccount as a WeChat code instead.
        if (param.dType == AccountType.AccountType_QQ.getValue() && !CollectionUtils.isBytesEmpty(param.dstUinSt)) {
            builder.dst_uin_st(ByteString.of(param.dstUinSt, 0, param.dstUinSt.length));
            // For QQ, dstAccount must hold the numeric uin as text, since it is parsed into
            // dst_uin here.
            builder.dst_uin(SafeDecodeUtils.parseLong(param.dstAccount));
        } else {
            builder.dst_wx_code(ByteStringUtils.encodeUtf8(param.dstAccount));
        }

        byte[] bytes = builder.build().toByteArray();
        return bytes;
    }


    @Override
    protected Result parseResponse(Param param, Message message) {
        // No default code is set first, so if parsing throws, the result keeps the values
        // ProtocolResult starts with.
        Result result = new Result();
        try {
            BindAccountnameRes res = WireHelper.getWire().parseFrom(message.payload, BindAccountnameRes.class);
            if (res != null && res.result != null) {
                if (res.result != 0) {
                    // Every non-zero server code becomes -4; the original code appears only in the
                    // error log.
                    result.resultCode = -4;
                    result.errorMessage = res.error_msg != null ? res.error_msg : "绑定账号失败";
                    TLog.e(getLogTag(), "err:" + res.result);
                } else {
                    // Here res.result is 0, so resultCode is 0 and the server's message is
                    // preferred over the local success text.
                    result.resultCode = res.result;
                    result.errorMessage = res.error_msg != null ? res.error_msg : "绑定账号成功";
                }
            } else {
                // A reply that parsed but is null or has no result code counts as a service error.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Adds no fields; callers read only resultCode and errorMessage.
     */
    public static class Result extends ProtocolResult {
    }
}
