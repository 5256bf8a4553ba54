/*
 * Builds the account-name server's unbind request and turns its reply into a ProtocolResult. The
 * base protocol routes the call with getCommand and getSubCommand. It then calls buildRequest to
 * serialize a Param into an UnbindAccountnameReq and passes the reply Message to parseResponse.
 * Param holds a type and an account string for both the source and the destination, and each pair
 * is packed by AccountGroupProfile.buildAccountNameInfo.
 */
package com.tencent.qt.sns.zone.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.UnbindAccountnameReq;
import com.tencent.qt.base.protocol.account.UnbindAccountnameRes;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

public class UnBindAccountProtocol extends BaseProtocol<UnBindAccountProtocol.Param, ProtocolResult> {
    @Override
    public int getCommand() {
        return cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_accountname_svr_subcmd.SUBCMD_UNBIND_ACCOUNTNAME.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        UnbindAccountnameReq.Builder builder = new UnbindAccountnameReq.Builder();
        builder.src_account_name(AccountGroupProfile.buildAccountNameInfo(param.sType, param.srcAccount));
        builder.dst_account_name(AccountGroupProfile.buildAccountNameInfo(param.dType, param.dstAccount));
        UnbindAccountnameReq req = builder.build();
        return req.toByteArray();
    }

    @Override
    protected ProtocolResult parseResponse(Param param, Message message) {
        ProtocolResult result = new ProtocolResult();
        try {
            // Decodes the payload with Wire; if decoding throws, the catch below only logs, so the
            // caller gets a ProtocolResult with none of the fields set here.
            UnbindAccountnameRes res = WireHelper.wire().parseFrom(message.payload, UnbindAccountnameRes.class);
            if (res != null && res.result != null) {
                // Every nonzero server code becomes -4, the same code used for a missing reply, so
                // resultCode alone can't tell them apart; e.g. server result 3 gives -4, and the 3
                // appears only in the error log.
                if (res.result != 0) {
                    result.resultCode = -4;
                    // Uses the server's error_msg when present, otherwise a fixed failure text.
                    result.errorMessage = res.error_msg != null? res.error_msg : "解绑账号失败";
                    TLog.e(getLogTag(), "err:" + res.result);
                } else {
                    // res.result is 0 here, so resultCode becomes 0, with a fixed success text
                    // when the server sends no message.
                    result.resultCode = res.result;
                    result.errorMessage = res.error_msg != null? res.error_msg : "解绑账号成功";
                }
            } else {
                // A null decode or a reply without a result field counts as a service error.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return result;
    }


    /**
     * Both account strings default to empty, so a Param from the no-arg constructor carries no
     * null accounts.
     */
    public static class Param {
        public int sType;
        public String srcAccount = "";
        public int dType;
        public String dstAccount = "";

        public Param() {
        }

        public Param(int sType, String srcAccount, int dType, String dstAccount) {
            this.sType = sType;
            this.srcAccount = srcAccount;
            this.dType = dType;
            this.dstAccount = dstAccount;
        }

        /**
         * buildRequest logs this text, so both account names end up in the info log.
         */
        @Override
        public String toString() {
            return "Param{" +
                    "sType=" + sType +
                    ", srcAccount=" + srcAccount +
                    ", dType=" + dType +
                    ", dstAccount=" + dstAccount +
                    '}';
        }
    }
}
