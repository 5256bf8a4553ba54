/*
 * Defines the request and response for storing an account's push token through the push proxy
 * service. The command and subcommand ids select the call. buildRequest encodes the Param fields
 * into SetAccountTokenReq bytes, with the strings as UTF-8. parseResponse decodes a
 * SetAccountTokenRsp into a ProtocolResult, which CFXgPushTokenHelper receives in its callback.
 */
package com.tencent.qtcf.xgpush;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.xingeproxy.SetAccountTokenReq;
import com.tencent.qt.base.protocol.xingeproxy.SetAccountTokenRsp;
import com.tencent.qt.base.protocol.xingeproxy.cmd_types;
import com.tencent.qt.base.protocol.xingeproxy.subcmd_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

public class UpdateXGTokenProtocol extends BaseProtocol<UpdateXGTokenProtocol.Param, ProtocolResult> {
    @Override
    public int getCommand() {
        return cmd_types.CMD_XINGEPROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return subcmd_types.SUBCMD_SET_ACCOUNT_TOKEN.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        // Param.toString is what prints here, including the token.
        logInfo(String.format("[pack] param = %s", param));
        SetAccountTokenReq.Builder req = new SetAccountTokenReq.Builder();
        req.client_type = param.clientType;
        req.account = ByteStringUtils.encodeUtf8(param.account);
        req.token = ByteStringUtils.encodeUtf8(param.token);
        req.uuid = ByteStringUtils.encodeUtf8(param.uuid);
        return req.build().toByteArray();
    }

    @Override
    protected ProtocolResult parseResponse(Param param, Message msg) {
        ProtocolResult result = new ProtocolResult();

        try {
            // If parsing throws or the response has no result, a ProtocolResult with its default
            // fields is returned, and the exception is only printed.
            SetAccountTokenRsp rsp = WireHelper.wire().parseFrom(msg.payload, SetAccountTokenRsp.class);
            if (rsp.result != null) {
                result.resultCode = rsp.result;
                // An error message is copied only for a nonzero result code.
                if(result.resultCode != 0) {
                    result.errorMessage = ByteStringUtils.utf8OrEmpty(rsp.errmsg);
                }

                TLog.info(getLogTag(), "update token result:" + result.resultCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class Param {
        public int clientType;
        public String account;
        public String token;
        public String uuid;

        /**
         * Produces the text logged by buildRequest.
         */
        @Override
        public String toString() {
            return "clienttype=" + clientType
                    + " account="+ account
                    + " token="+ token
                    + " uuid="+ uuid
                    ;
        }
    }
}
