/*
 * Sends one freeze-status request at a time over the shared NetworkEngine and reports each outcome
 * to a single OnDataListener. query stores the region id and account and calls sendQuery, which
 * sets busy once the request is accepted; onMessage or onTimeout clears it. handleResponse parses
 * each reply into a FreezeInfo. Send failures and timeouts report result -1 with null data.
 */
package com.tencent.qt.sns.activity.user.freeze;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserFreezeIDReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserFreezeIDRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.profile.QTWire;

public class QueryFreezeIDRecProfile implements MessageHandler {

    private OnDataListener listener;

    private Integer areaId;

    private long uin;

    public static interface OnDataListener {
        public void onDataReceived(int result, FreezeInfo data);
    }

    public QueryFreezeIDRecProfile(OnDataListener listener) {
        this.listener = listener;
    }

    /**
     * True between an accepted send and its reply or timeout; the activity reads it to block
     * repeated searches.
     */
    public boolean busy = false;
    public void query(Integer areaId, long uin) {
        this.areaId = areaId;
        this.uin = uin;

        sendQuery();
    }

    public void sendQuery() {
        // While busy, the call returns without sending anything or notifying the listener.
        if (busy) {
            return;
        }

        QueryCFUserFreezeIDReq.Builder builder = new QueryCFUserFreezeIDReq.Builder();
        builder.area_id = areaId;
        builder.uin = uin;

        byte[] payload = builder.build().toByteArray();
        // A negative return from sendRequest means the request was not sent. In that case the
        // listener gets -1 at once and busy stays false.
        if (NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_FREEZE_ID.getValue(), payload, this) < 0) {
            if (listener != null) {
                listener.onDataReceived(-1, null);
            }
        } else {
            busy = true;
        }
    }

    /**
     * The listener always receives a non-null FreezeInfo here. If parsing fails, result stays -1
     * and uin and endTime stay 0. Absent fields fall back to the message's default values.
     */
    private void handleResponse(Message message) {
        FreezeInfo data = new FreezeInfo();
        int result = -1;
        try {
            QueryCFUserFreezeIDRes info = QTWire.getWire().parseFrom(message.payload, QueryCFUserFreezeIDRes.class);
            result = Wire.get(info.result, QueryCFUserFreezeIDRes.DEFAULT_RESULT);
            data.uin = Wire.get(info.uin, QueryCFUserFreezeIDRes.DEFAULT_UIN);
            data.endTime = Wire.get(info.end_time, QueryCFUserFreezeIDRes.DEFAULT_END_TIME);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        if (listener != null) {
            listener.onDataReceived(result, data);
        }
    }

    @Override
    public boolean match(int cmd, int subcmd, int seq) {
        return false;
    }

    @Override
    public void onMessage(Request request, Message message) {
        // busy is cleared before the command check, so any reply delivered to this handler frees
        // it for the next query.
        busy = false;
        if (cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() == message.command &&
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_FREEZE_ID.getValue() == message.subcmd) {
            handleResponse(message);
        }
    }

    @Override
    public void onTimeout(Request request) {
        busy = false;
        if (listener != null) {
            listener.onDataReceived(-1, null);
        }
    }
}
