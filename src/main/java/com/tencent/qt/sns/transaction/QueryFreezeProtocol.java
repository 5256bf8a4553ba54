/*
 * Asks the CF data proxy whether a user account is frozen in one area, and turns the reply into a
 * Result. The base protocol drives the exchange. getCommand and getSubCommand pick the route,
 * buildRequest packs a Param into request bytes, and parseResponse decodes the reply payload for
 * that same Param. A missing reply, a missing result field or a non-zero server result all come
 * back as resultCode -4 with an error message. An exception while parsing is only logged, and the
 * Result is returned with whatever had been filled in so far.
 */
package com.tencent.qt.sns.transaction;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCfUserFreezeReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCfUserFreezeRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserFreezeInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 查询用户在指定大区的封号状态
 */
public class QueryFreezeProtocol extends BaseProtocol<QueryFreezeProtocol.Param, QueryFreezeProtocol.Result> {

    /**
     * Request input: the account number and area id, both copied directly into the request by
     * buildRequest.
     */
    public static class Param {

        long uin;

        int areaId;

        public Param(long uin, int areaId) {
            this.uin = uin;
            this.areaId = areaId;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uin = " + uin +
                    ", areaId = " + areaId +
                    "}";
        }
    }

    /**
     * Reply fields are filled by parseResponse only when the server result is 0; on failure only
     * resultCode and errorMessage are set.
     */
    public static class Result extends ProtocolResult {

        long uin;

        int freezeFlag;//1 账号被封

        /**
         * Set only when freezeFlag is 1 and the reply carries details, so it can stay null even
         * for a frozen account.
         */
        UserFreezeInfo freezeInfo; //封号详细信息

        @Override
        public String toString() {
            return "Param{" +
                    "uin = " + uin +
                    ", flat = " + freezeFlag +
                    "}";
        }

    }


    @Override
    public int getCommand() {
        return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_FREEZE_V2.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        TLog.info(getLogTag(), String.format("[pack] param = %s", param));
        final QueryCfUserFreezeReq.Builder builder = new QueryCfUserFreezeReq.Builder();
        builder.uin(param.uin);
        builder.area_id(param.areaId);
        // The client type is a fixed value sent with every query; it does not come from Param.
        builder.clienttype(15);
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        final Result result = new Result();
        try {
            final QueryCfUserFreezeRes res = WireHelper.getWire().parseFrom(message.payload, QueryCfUserFreezeRes.class);
            // A null decode or a reply without a result field counts as a service error, so the
            // field reads below never run on an incomplete reply.
            if ((null == res) || (null == res.result)) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }
            // A non-zero server result keeps the server's error text when there is one, else a
            // fixed fallback; the server code is only logged, and resultCode is set to -4.
            if (res.result != 0) {
                result.resultCode = -4;
                result.errorMessage = res.error_msg == null?"查询封号失败" : res.error_msg;
                logError("err:" + res.result);
                return result;
            }
            result.resultCode = res.result;
            // The wire fields are boxed and optional, so they pass through NumberUtils to get
            // primitive values.
            result.uin = NumberUtils.getLongValue(res.uin);
            result.freezeFlag = NumberUtils.getIntValue(res.freeze_flag);
            // Example: freeze_flag 1 with userfreezeinfo present copies the details and logs area,
            // punish time, duration and end time; freeze_flag 1 without details leaves freezeInfo
            // null.
            if (result.freezeFlag == 1 && res.userfreezeinfo != null){
                result.freezeInfo = res.userfreezeinfo;
                TLog.info(getLogTag(), String.format("%d is frozen, area is: %d, time is: %d, dur is: %d, end is:%d", result.uin, result.freezeInfo.area_id, result.freezeInfo.punishtime, result.freezeInfo.punishduration, result.freezeInfo.endtime));
            }

        } catch (Exception e) {
            // Parse errors are swallowed after logging, so callers must judge success from
            // resultCode alone.
            TLog.printStackTrace(e);
        }
        return result;
    }


}
