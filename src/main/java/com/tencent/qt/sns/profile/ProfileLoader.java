/*
 * Sends a user point query for one uuid and area through the shared NetworkEngine, with itself as
 * the reply handler. It then decodes the reply and calls the listener stored by the last load.
 * Replies with another command or subcommand are dropped. A zero result reports the FP point,
 * while other results and a timeout report an error code.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserPointReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserPointRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_point_subcmd;

/**
 * Queries the FP point count of one user in one area and reports it to one listener.
 */
public class ProfileLoader implements MessageHandler {

    public interface OnProfileListener
    {
        void onProfileLoaded(int fpPoint);
        /**
         * result is the server's non-zero code, or -255 on timeout.
         */
        void onError(int result);
    }

    /**
     * Only one listener is kept: a second load before the first reply replaces it, so both replies
     * reach the newer listener.
     */
    private OnProfileListener listener;

    public int load(String uuid, int areaId, OnProfileListener listener)
    {
        this.listener = listener;
        QueryCFUserPointReq.Builder builder = new QueryCFUserPointReq.Builder();
        builder.uuid(uuid);
        builder.area_id(areaId);
        // The engine's send value is returned as it is; CostTask and ProtocolSender read a
        // negative value as a failed send, and no error reaches the listener in that case.
        return NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_point_subcmd.SUBCMD_QUERY_CF_USER_POINT.getValue(), builder.build().toByteArray(), this);
    }

    @Override
    public boolean match(int command, int subcmd, int seq) {
        return false;
    }

    @Override
    public void onMessage(Request request, Message rsp) {
        if (rsp.command != cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue()
                || rsp.subcmd != cf_data_proxy_point_subcmd.SUBCMD_QUERY_CF_USER_POINT.getValue())
            return;
        try {
            QueryCFUserPointRes res = QTWire.getWire().parseFrom(rsp.payload, QueryCFUserPointRes.class);
            // Wire.get substitutes the message default when the optional field is absent.
            int result = Wire.get(res.result, QueryCFUserPointRes.DEFAULT_RESULT);
            if (listener == null)
                return;
            if (result == 0)
                listener.onProfileLoaded(Wire.get(res.fp_point, QueryCFUserPointRes.DEFAULT_FP_POINT));
            else
                listener.onError(result);
        } catch (Exception e) {
            // A payload that fails to parse is only logged, and the listener hears nothing.
            TLog.printStackTrace(e);
        }
    }

    @Override
    public void onTimeout(Request req) {
        if (listener != null)
            listener.onError(-255);
    }
}
