/*
 * Sends the SNS server's save-session request for a group or discussion and reads its reply.
 * buildRequest copies the member uuid list, session uuid, name bytes and type from Param into a
 * SaveSessionReq. parseResponse decodes the SaveSessionRsp payload into a Result. A nonzero server
 * code is reported with a failure message. A missing reply or missing result field becomes code
 * -4.
 */
package com.tencent.qt.sns.message.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.base.protocol.member.SaveSessionReq;
import com.tencent.qt.base.protocol.member.SaveSessionRsp;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

import okio.ByteString;

public class SaveSessionProtocol extends BaseProtocol<SaveSessionProtocol.Param, SaveSessionProtocol.Result> {

    @Override
    protected String getLogTag() {
        // Same "session|" prefix as the other session protocols, so their logs can be grouped.
        return String.format("%s|%s", "session", super.getLogTag());
    }


    @Override
    public int getCommand() {
        return SNSSvrCmd.CMD_SNSSvr.getValue();
    }

    @Override
    public int getSubCommand() {
        return SNSSvrSubCmd.SubCmdSaveSession.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        // Fields go into the builder unchecked. sessionName is already a ByteString, so no
        // encoding happens here.
        logInfo(String.format("[pack] param = %s", param));
        SaveSessionReq.Builder req = new SaveSessionReq.Builder();
        req.uuid_list(param.uuidList);
        req.sess_uuid(param.sessionUuid);
        req.sess_name(param.sessionName);
        req.sess_type(param.sessionType);
        return req.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message resultMsg) {
        Result result = new Result();
        try {
            // A payload that fails to decode goes to the catch, which only logs.
            SaveSessionRsp rsp = WireHelper.getWire().parseFrom(resultMsg.payload, SaveSessionRsp.class);
            // No response, or no result field, gives the service-error code -4.
            if (rsp != null && rsp.result != null) {
                result.resultCode = rsp.result.intValue();

                // Nonzero server codes are passed through unchanged with a failure message, and
                // zero is only logged.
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
            // After an exception the Result is returned without any code or message set here.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {

        public List<String> uuidList; //群里所有成员的uuid
        public String sessionUuid;       //群或讨论组的uuid
        public int sessionType;          //会话类型：群或讨论组
        /**
         * Raw name bytes; toString decodes them with utf8OrEmpty so the log shows readable text.
         */
        public ByteString sessionName;

        @Override
        public String toString() {
            return "Param{" +
                    "uuidList=" + uuidList +
                    ", sessionUuid='" + sessionUuid + '\'' +
                    ", sessionType=" + sessionType +
                    ", sessionName=" + ByteStringUtils.utf8OrEmpty(sessionName) +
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
