/*
 * Sends a player report to the black-user service under fixed command and subcommand ids.
 * buildRequest fills a ReportUserInfoReq: the session user's uuid goes in as reporter, and the
 * target, reason, client type, app id and optional JSON text come from Param. parseResponse
 * decodes ReportUserInfoRsp and maps result 0 to resultCode 0. Any other reply leaves resultCode
 * untouched and only sets the failure message.
 */
package com.tencent.tgp.module.report;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.black_user_protos.REPORT_ACCOUNT_TYPE;
import com.tencent.protocol.black_user_protos.ReportUserInfoReq;
import com.tencent.protocol.black_user_protos.ReportUserInfoRsp;
import com.tencent.protocol.black_user_protos.black_user_mgr_cmd_types;
import com.tencent.protocol.black_user_protos.black_user_mgr_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.network.ProtocolResult;
import com.tencent.tgp.network.SimpleProto;

import okio.ByteString;

/**
 * 玩家举报
 */
public class ReportUserProto extends SimpleProto<ReportUserProto.Param,ReportUserProto.ReportUserResult> {

    /**
     * Request fields filled by the caller. dstUuid is the reported user's uuid, and accountType
     * describes how dstUuid should be read.
     */
    public static class Param {
		public int reportAppId;
        public int clientType;
        @NonNull
        public String dstUuid;
        @NonNull
        public int reason;
        /**
         * Defaults to the uuid account type, the same type the reporter is always sent with.
         */
        public int accountType = REPORT_ACCOUNT_TYPE.REPORT_ACCOUNTTYPE_UUID.getValue();
        /**
         * Optional extra report text. When null or empty it is sent as empty bytes.
         */
        public String jsonStr ;

        @Override
        public String toString() {
            return "Param{" +
                    "reportAppId=" + reportAppId +
                    ", clientType=" + clientType +
                    ", dstUuid='" + dstUuid + '\'' +
                    ", reason=" + reason +
                    ", accountType=" + accountType +
                    ", jsonStr='" + jsonStr + '\'' +
                    '}';
        }
    }

    public static class ReportUserResult extends ProtocolResult {
    }

    /**
     * Returns a fixed id from the generated enum rather than from any class annotation.
     */
    @Override
    public int getCommand() {
        return black_user_mgr_cmd_types.CMD_BLACK_USER_MGR_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return black_user_mgr_subcmd_types.SUB_CMD_REPORT_INFO.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        String uuid = BaseApp.getInstance().getSession().getUserId();

        ReportUserInfoReq.Builder reqBuilder = new ReportUserInfoReq.Builder();
        reqBuilder.report_appid(param.reportAppId);
        // The reporter is always identified by uuid, whatever accountType the param carries for
        // the target.
        reqBuilder.account_type(REPORT_ACCOUNT_TYPE.REPORT_ACCOUNTTYPE_UUID.getValue());
        // dstUuid and the session user id must be non-null. The encodes below
        // throw otherwise, and sendRequest reports that as error -7.
        reqBuilder.user_id(ByteString.encodeUtf8(uuid));

        // Only the target's account type comes from the param.
        reqBuilder.report_account_type(param.accountType);
        reqBuilder.report_user_id(ByteString.encodeUtf8(param.dstUuid));
        reqBuilder.client_type(param.clientType);
        reqBuilder.report_reason(param.reason);

        // report_content is a required field, so missing text is sent as empty bytes.
        reqBuilder.report_content(TextUtils.isEmpty(param.jsonStr) ? ByteString.EMPTY : ByteString.encodeUtf8(param.jsonStr));
        return reqBuilder.build().toByteArray();
    }

    @Override
    protected ReportUserResult parseResponse(Param param, Message message ) {
        ReportUserResult result = new ReportUserResult();
        try {
            // Parses the raw payload bytes of the reply message.
            ReportUserInfoRsp rsp = WireHelper.getWire().parseFrom(message.payload, ReportUserInfoRsp.class);

            TLog.debug("ReportUserProto", "ReportUserInfoRsp , result = " + rsp.result);
            // The null check comes first because rsp.result is a boxed Integer, and unboxing an
            // absent field would throw.
            if (null != rsp.result && rsp.result == 0){
                result.resultCode = rsp.result;
                result.errorMessage = "已举报";
            }else {
                result.errorMessage = "举报失败";
            }
            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (Exception e) {
            // A payload that fails to parse yields code -6, which sendRequest turns into a
            // ProtoException carrying that code.
            result.resultCode = -6;
        }
        return result;
    }
}
