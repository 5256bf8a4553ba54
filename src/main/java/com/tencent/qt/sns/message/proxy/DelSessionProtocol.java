/*
 * Sends the SNS server's delete-session request and reads its reply. buildRequest copies the
 * member uuid list, session uuid and session type from Param into a DelSessionReq. parseResponse
 * decodes the DelSessionRsp payload into a Result. getCommand and getSubCommand supply the command
 * pair that addresses the request, and getLogTag prefixes the inherited tag with "session". A
 * nonzero server code is reported with a fetch-failure message. A missing reply or missing result
 * field becomes code -4.
 */
package com.tencent.qt.sns.message.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.DelSessionReq;
import com.tencent.qt.base.protocol.member.DelSessionRsp;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

//删除会话请求
public class DelSessionProtocol extends BaseProtocol<DelSessionProtocol.Param, DelSessionProtocol.Result> {

    /**
     * Gives the three session protocols in this package a shared prefix, so an inherited tag T is
     * logged as "session|T".
     */
    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "session", super.getLogTag());
    }


    @Override
    public int getCommand() {
        return SNSSvrCmd.CMD_SNSSvr.getValue();
    }

    @Override
    public int getSubCommand() {
        return SNSSvrSubCmd.SubCmdDelSession.getValue();
    }

    /**
     * Logs Param through its toString, then copies each field into the builder unchecked and
     * serializes it.
     */
    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        DelSessionReq.Builder req = new DelSessionReq.Builder();
        req.uuid_list(param.sessionUuids);
        req.sess_uuid(param.sessionUuid);
        req.sess_type(param.sessionType);
        return req.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message resultMsg) {
        Result result = new Result();
        try {
            // The raw payload is decoded as a DelSessionRsp, and a decode failure drops into the
            // catch below.
            DelSessionRsp rsp = WireHelper.getWire().parseFrom(resultMsg.payload, DelSessionRsp.class);
            // A response without a result field counts as a service error (-4), not as success.
            if (rsp != null && rsp.result != null) {
                result.resultCode = rsp.result.intValue();

                // Any nonzero server code is kept as the result code with a failure message, and a
                // zero code is only logged.
                if (rsp.result != 0) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取数据失败!";
                } else {
                    logInfo(String.format("[unpack] %s(%s). param = %s", new Object[]{Integer.valueOf(result.resultCode), result.errorMessage, result}));
                }
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }

        } catch (Exception e) {
            // After a decode exception the Result is returned without any code or message set
            // here.
            TLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Request input, copied field by field into DelSessionReq by buildRequest.
     */
    public static class Param {

        public List<String> sessionUuids; //群里所有成员的uuid
        public String sessionUuid;       //群或讨论组的uuid
        public int sessionType;          //会话类型：群或讨论组
        @Override
        public String toString() {
            return "Param{" +
                    "sessionUuids='" + sessionUuids + '\'' +
                    ", sessionUuid='" + sessionUuid + '\'' +
                    ", sessionType=" + sessionType +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {

        public String errorMsg;

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }
}
