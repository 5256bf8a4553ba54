/*
 * Requests a WeChat access token for an open id over the proxy command and turns the reply into a
 * token and its remaining lifetime. buildRequest takes the open id from the parameter or, failing
 * that, from the current AuthorizeSession. parseResponse fills a Result whose token fields are set
 * only when the server's result code is zero. TokenManager.fetchWXAccessToken sends it and caches
 * the result under the wx_openid it asked for.
 */
package com.tencent.qt.sns.login.protocol;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.wxproxy.AccessTokenByOpenIdReq;
import com.tencent.protocol.wxproxy.AccessTokenByOpenIdRsp;
import com.tencent.protocol.wxproxy.cmd_types;
import com.tencent.protocol.wxproxy.subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

public class WXTokenProtocol extends BaseProtocol<WXTokenProtocol.Param, WXTokenProtocol.Result> {
    @Override
    protected boolean send(int cmd, int subCmd, byte[] request, MessageHandler observer) {
        return super.send(cmd, subCmd, request, observer);
    }

    @Override
    public int getCommand() {
        return cmd_types.CMD_WXPROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return subcmd_types.SUBCMD_ACCESS_TOKEN_BY_OPENID.getValue();
    }

    @Override
    protected byte[] buildRequest(WXTokenProtocol.Param param) {
        AccessTokenByOpenIdReq.Builder builder = new AccessTokenByOpenIdReq.Builder()
                .client_type(15);

        // A null param or an empty openId falls back to the session's platform open id. If the
        // session is not an AuthorizeSession, an empty open id is sent instead of failing.
        if (param == null || TextUtils.isEmpty(param.openId)) {
            // 未指定openId时使用当前会话的平台openId
            if (CFApplication.getInstance().getSession() instanceof AuthorizeSession) {
                builder.openid(ByteString.encodeUtf8(((AuthorizeSession)CFApplication.getInstance().getSession()).getPlatOpenId()));
            } else {
                builder.openid(ByteString.EMPTY);
            }

        } else
            builder.openid(ByteStringUtils.encodeUtf8(param.openId));

        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(WXTokenProtocol.Param param, Message data) {
        Result result = new Result();
        try {
            // Any parse error is caught and logged, so the caller gets a Result with default
            // fields rather than an exception.
            final AccessTokenByOpenIdRsp pbRsp = WireHelper.getWire().parseFrom(data.payload, AccessTokenByOpenIdRsp.class);
            if (pbRsp != null && pbRsp.result != null) {
                // resultCode is copied for every parsed reply; accessToken stays null and
                // expireSeconds stays 0 unless the code is 0.
                result.resultCode = pbRsp.result.intValue();
                if (result.resultCode == 0) {
                    result.accessToken = ByteStringUtils.utf8OrEmpty(pbRsp.access_token);
                    // TokenManager reads this value as seconds and multiplies it by 1000 to get
                    // validMillis.
                    result.expireSeconds = NumberUtils.getLongValue(pbRsp.remain_expire_time);
                }
                logInfo(String.format("[parsePbRspBuf] result = %s", result));
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public String openId;
    }

    public static class Result extends ProtocolResult {
        public String accessToken;
        public long expireSeconds;
    }
}
