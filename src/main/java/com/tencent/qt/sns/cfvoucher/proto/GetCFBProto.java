/*
 * Asks the gift server for a user's voucher count over a protobuf request. buildRequest packs the
 * Param's uuid, area id and a fixed client type into a GetCfbReq. parseResponse decodes the
 * GetCfbRsp and turns it into a Result: a zero server result yields resultCode 0 and the count,
 * and anything else yields -4 with a message.
 */
package com.tencent.qt.sns.cfvoucher.proto;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetCfbReq;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetCfbRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

public class GetCFBProto extends BaseProtocol<GetCFBProto.Param, GetCFBProto.Result> {

    /**
     * Command id from the generated giftsvr_cmd enum. getSubCommand narrows it to the get-count
     * operation, so the two values belong together.
     */
    @Override
    public int getCommand() {
        return giftsvr_cmd.CMD_GIFT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return giftsvr_subcmd.SUBCMD_GET_CFB.getValue();
    }

    /**
     * Request input. toString is what buildRequest writes to the log before packing.
     */
    public static class Param {
        public String uuid;
        public int areaId;

        public Param(String uuid, int area_id) {
            this.uuid = uuid;
            this.areaId = area_id;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid = " + uuid +
                    ", areaId = " + areaId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public int voucherCount;
    }

    @Override
    protected byte[] buildRequest(Param param) {
        TLog.i(getLogTag(), String.format("[pack] param = %s", param));
        GetCfbReq.Builder builder = new GetCfbReq.Builder();
        // The uuid goes on the wire as UTF-8 bytes, not as a string field.
        builder.uuid(ByteStringUtils.encodeUtf8(param.uuid));
        builder.area_id(param.areaId);
        // The client type is a fixed constant and is not taken from Param.
        builder.client_type(15);

        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            // A decode failure throws into the catch, which only prints the trace. The Result then
            // keeps its unset fields, so voucherCount stays 0.
            GetCfbRsp rsp = WireHelper.getWire().parseFrom(message.payload, GetCfbRsp.class);
            // A missing response, or a response without a result field, counts as a service
            // failure, not a server error.
            if (rsp != null && rsp.result != null) {
                if (rsp.result != 0) {
                    result.resultCode = -4;
                    // The server's err_msg is shown when present; otherwise a fixed prompt is
                    // used.
                    result.errorMessage = rsp.err_msg == null ? "拉取火线币失败" : ByteStringUtils.utf8OrEmpty(rsp.err_msg);
                    logError("err:" + rsp.result);
                } else {
                    // rsp.result is 0 on this branch, so resultCode becomes 0. The optional cfb
                    // field is unboxed through NumberUtils.getIntValue.
                    result.resultCode = rsp.result;
                    result.voucherCount = NumberUtils.getIntValue(rsp.cfb);
                    logInfo("voucher count: " + result.voucherCount);
                }
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return result;
    }
}
