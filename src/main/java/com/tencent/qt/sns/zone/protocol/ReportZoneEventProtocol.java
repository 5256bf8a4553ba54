/*
 * Reports one client event for a user to the event-report service and returns the report switch
 * the server sends back. buildRequest wraps a single EventInfo, with count 1 and fixed client type
 * and version, in a one-element list. Optional identity fields are added only when they hold a
 * value. parseResponse maps any failing code to -4 and reads the switch only on success.
 */
package com.tencent.qt.sns.zone.protocol;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.report.CfMobileEventReportCmd;
import com.tencent.qt.base.protocol.report.CfMobileEventReportSubCmd;
import com.tencent.qt.base.protocol.report.ErrCode;
import com.tencent.qt.base.protocol.report.EventInfo;
import com.tencent.qt.base.protocol.report.ReportEventReq;
import com.tencent.qt.base.protocol.report.ReportEventRsp;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

public class ReportZoneEventProtocol extends BaseProtocol<ReportZoneEventProtocol.Param, ReportZoneEventProtocol.Result> {

    /**
     * param
     */
    public static class Param {
        public String uuid;
        /**
         * Left out of the request when null or empty.
         */
        public String appOpenid;
        /**
         * Sent only when greater than 0, so 0 or a negative value omits the QQ field.
         */
        public long uin;             // 用户qq号
        /**
         * Unlike appOpenid, this is set unconditionally, even when null or empty.
         */
        public String cfmOpenid;
        public int eventId;              // 上报事件id

        @Override
        public String toString() {
            return "Param{" +
                    "uuid=" + uuid +
                    ", appOpenid=" + appOpenid +
                    ", uin=" + uin +
                    ", cfmOpenid=" + cfmOpenid +
                    ", eventId=" + eventId +
                    '}';
        }
    }

    @Override
    public int getCommand() {
        return CfMobileEventReportCmd.CMD_CfMobileEventReport.getValue();
    }

    @Override
    public int getSubCommand() {
        return CfMobileEventReportSubCmd.SubCmd_CfMobileEventReport_DAU.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        ReportEventReq.Builder builder = new ReportEventReq.Builder();

        EventInfo.Builder eBuilder = new EventInfo.Builder();

        eBuilder.user_uuid(param.uuid);
        if(!TextUtils.isEmpty(param.appOpenid)) {
            eBuilder.user_openid(param.appOpenid);
        }
        eBuilder.client_type(15);
        // Fixed client version value sent with every report.
        eBuilder.client_ver(0x25F4);

        if(0 < param.uin) {
            eBuilder.qq(param.uin);
        }
        eBuilder.cfm_openid(param.cfmOpenid);
        eBuilder.event_id(param.eventId);
        // Each request reports this one event exactly once.
        eBuilder.event_num(1);

        List<EventInfo> list= new ArrayList<EventInfo>();
        list.add(eBuilder.build());
        builder.event_info(list);

        byte[] bytes = builder.build().toByteArray();
        return bytes;
    }


    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            ReportEventRsp res = WireHelper.getWire().parseFrom(message.payload, ReportEventRsp.class);
            if (res != null && res.result != null) {
                // Every code other than ERR_CODE_OK becomes -4; the server code is only logged.
                if (res.result != ErrCode.ERR_CODE_OK) {
                    result.resultCode = -4;
                    result.errorMessage = "上报事件失败";
                    TLog.e(getLogTag(), "err:" + res.result);
                } else {
                    result.resultCode = 0;
                    result.errorMessage = "上报事件成功";
                    // Read only on success; on any failure reportSwitch keeps the int default of
                    // 0.
                    result.reportSwitch = NumberUtils.getIntValue(res.report_switch);
                    TLog.info(getLogTag(), String.format("report zone event success, id=%d, switch=%d", param.eventId, result.reportSwitch));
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

    public static class Result extends ProtocolResult {
        /**
         * The report_switch value from a successful reply; 0 otherwise.
         */
        public int reportSwitch;
    }
}
