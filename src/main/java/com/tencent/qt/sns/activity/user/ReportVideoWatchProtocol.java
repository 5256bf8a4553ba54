/*
 * Reports how long a video was watched to the score proxy service. The base protocol takes a
 * Param, encodes it through buildRequest into a ReportVideoWatchReq sent under the command and
 * subcommand returned here, then hands the reply message to parseResponse, which turns it into a
 * ProtocolResult. Besides the caller's video key and seconds, each request carries the current
 * session id from AuthorizeSession and fixed business type, client type and source values.
 */
package com.tencent.qt.sns.activity.user;

import android.text.TextUtils;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.scoreproxy.ReportVideoWatchReq;
import com.tencent.qt.base.protocol.scoreproxy.ReportVideoWatchRsp;
import com.tencent.qt.base.protocol.scoreproxy.report_video_watch_source;
import com.tencent.qt.base.protocol.scoreproxy.scoreproxy_cmd;
import com.tencent.qt.base.protocol.scoreproxy.scoreproxy_subcmd;
import com.tencent.qt.base.protocol.scoresvr.biz_types;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 上报视频观看时长
 */
public class ReportVideoWatchProtocol extends BaseProtocol<ReportVideoWatchProtocol.Param, ProtocolResult> {

    /**
     * Input for one report; both fields go into the request unchanged, with watchSeconds sent as
     * the watch_time value.
     */
    public static class Param {
        public String videoKey;
        public int watchSeconds;

        @Override
        public String toString() {
            return "Param{" +
                    "videoKey='" + videoKey + '\'' +
                    ", seconds=" + watchSeconds +
                    '}';
        }

    }

    @Override
    public int getCommand() {
        return scoreproxy_cmd.CMD_SCORE_PROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return scoreproxy_subcmd.SUBCMD_REPORT_VIDEO_WATCH.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        ReportVideoWatchReq.Builder builder = new ReportVideoWatchReq.Builder();
        builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
        String sessionId = AuthorizeSession.getInstance().getSessionId();
        // A null or empty session id is sent as an empty UTF-8 string, so the uuid field is always
        // set.
        builder.uuid(ByteStringUtils.encodeUtf8(TextUtils.isEmpty(sessionId) ? "" : sessionId));
        builder.client_type(15);
        builder.source(report_video_watch_source.REPORT_SOURCE_APP_CLIENT.getValue());
        // The video key is UTF-8 encoded as given.
        builder.video_key(ByteStringUtils.encodeUtf8(param.videoKey));
        builder.watch_time(param.watchSeconds);
        return builder.build().toByteArray();
    }

    @Override
    protected ProtocolResult parseResponse(Param param, Message message) {
        ProtocolResult result = new ProtocolResult();
        try {
            // Parses the raw payload into the response type; if anything in this block throws, the
            // catch below only prints the stack trace and the result is returned as constructed.
            ReportVideoWatchRsp rsp = WireHelper.wire().parseFrom(message.payload, ReportVideoWatchRsp.class);
            // The reply counts only when both the message and its result field exist; the server
            // code is copied into resultCode as is, so 0 means success and any other value is also
            // logged as a failure.
            if (rsp != null&&rsp.result!=null) {
                result.resultCode = rsp.result;
                if(rsp.result != 0){
                    logError("report video watch fail:"+ rsp.result);
                }
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            } else {
                // A missing reply or missing result field is reported locally as -4 with a service
                // error message.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
