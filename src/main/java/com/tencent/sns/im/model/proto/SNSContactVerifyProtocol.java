/*
 * Queries the SNS server's message box for friend-request records, passing a caller-supplied last
 * timestamp, uuid and SNS type. buildRequest asks from position 0 on every call, using the
 * group-by-friend retrieval type. parseResponse maps a zero server result to success and copies
 * the message list and the changed-message count. A non-zero result or a missing reply becomes -4,
 * and a parse IOException is only logged.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.GetMsgBoxMsgReq;
import com.tencent.qt.base.protocol.member.GetMsgBoxMsgRsp;
import com.tencent.qt.base.protocol.member.GetMsgBoxType;
import com.tencent.qt.base.protocol.member.SNSMsgBoxNotify;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.List;

/**
 * 查询好友申请记录
 * 
 */
public class SNSContactVerifyProtocol extends BaseProtocol<SNSContactVerifyProtocol.Param, SNSContactVerifyProtocol.Result> {

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        // start_pos is fixed at 0, so every call starts at the beginning of the box for the given
        // timestamp rather than paging.
        return new GetMsgBoxMsgReq.Builder()
                .uuid(param.uuid)
                .msg_timestamp(param.lastTimestamp)
                .start_pos(0)
                .get_type(GetMsgBoxType.GetGroupByFriend.getValue())
                .sns_type(param.snsType)
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result =new Result();
        GetMsgBoxMsgRsp rsp = null;
        try {
            rsp = WireHelper.wire().parseFrom(message.payload, GetMsgBoxMsgRsp.class);
            if (rsp != null && rsp.result != null) {
                // A non-zero result becomes -4, leaving msgList null and newCount 0.
                if (rsp.result != 0) {
                    result.resultCode = -4;
                    result.errorMessage = "get sns verify msg fail";
                    TLog.e(getLogTag(), "err:" + rsp.result);
                } else {
                    result.resultCode = 0;
                    result.errorMessage = "get sns verify msg success";
                    // Absent fields fall back to the generated defaults, so on success msgList
                    // holds the default list rather than null.
                    result.msgList=Wire.get(rsp.msg_list, GetMsgBoxMsgRsp.DEFAULT_MSG_LIST);
                    result.newCount=Wire.get(rsp.chg_msg_num,GetMsgBoxMsgRsp.DEFAULT_CHG_MSG_NUM);
                }
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
        return result;
    }

    @Override
    public int getCommand() {
        return SNSSvrCmd.CMD_SNSSvr.getValue();
    }

    @Override
    public int getSubCommand() {
        return SNSSvrSubCmd.SubCmdGetMsgBoxMsg.getValue();
    }

    public static class Param {
        public String uuid;
        public int lastTimestamp;
        public int snsType;

        /**
         * snsType is sent as sns_type but is not part of this string, so it does not appear in the
         * pack log.
         */
        @Override
        public String toString() {
            return "Param{" +
                    "uuid=" + uuid +
                    ", lastTimestamp=" + lastTimestamp +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public List<SNSMsgBoxNotify> msgList;
        public int newCount;

        /**
         * Only newCount is printed, not the message list, which keeps the unpack log short.
         */
        @Override
        public String toString() {
            return "Param{" +
                    "newCount=" + newCount +
                    '}';
        }
    }

}
