/*
 * Sends one cash query for an area and account through the shared NetworkEngine, with itself as
 * the reply handler, and hands the outcome to the callback given to request. Replies for other
 * commands are ignored. A send failure, a timeout or a parse failure each become result -1 with
 * cash 0. The callback field is shared by the send path and the reply path, and a later request
 * replaces it.
 */
package com.tencent.qt.sns.transaction;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserCashReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserCashRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.profile.QTWire;

/**
 * Asks the data proxy for the account's role in one area (the role's CF point balance). A zero
 * result means the account has a role there.
 */
public class RoleQuery implements MessageHandler {
    /**
     * Implemented by the caller of request; it receives the server result and the cash value, or
     * -1 and 0 on failure.
     */
    public interface Callback {
        /**
         * result is the server's result, or -1 for send failure, timeout or a bad reply; cash is
         * the role's balance when result is 0.
         */
        void onRoleQueried(int result, long cash);
    }

    /**
     * Area and account are fixed at construction, so each request for this instance asks the same
     * question.
     */
    private final int areaId;
    private final long uin;
    private Callback callback;

    public RoleQuery(int areaId, long uin) {
        this.areaId = areaId;
        this.uin = uin;
    }

    /**
     * The callback is stored before sending so that a send failure, which shows as a negative
     * return value, can still reach it through notifyResult.
     */
    public void request(Callback callback) {
        this.callback = callback;
        QueryCFUserCashReq.Builder builder = new QueryCFUserCashReq.Builder();
        builder.area_id = areaId;
        builder.uin = uin;
        if (NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_CASH.getValue(), builder.build().toByteArray(), this) < 0) {
            // A failed send reports the same -1 and 0 as a timeout; no reply handler will run for
            // it.
            notifyResult(-1, 0);
        }
    }

    /**
     * With no callback the outcome is dropped; passing null to request silences every report.
     */
    private void notifyResult(int result, long cash) {
        if (callback != null) {
            callback.onRoleQueried(result, cash);
        }
    }

    @Override
    public void onMessage(Request request, Message message) {
        // Only cash-query replies of the data proxy are handled; any other command or subcommand
        // returns without touching the callback.
        if (cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() != message.command
                || cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_CASH.getValue() != message.subcmd) {
            return;
        }
        // These defaults stay in place if parsing throws, so a malformed payload reports as a
        // failure rather than as result 0.
        int result = -1;
        long cash = 0;
        try {
            QueryCFUserCashRes response = QTWire.getWire().parseFrom(message.payload, QueryCFUserCashRes.class);
            // Wire.get puts in the message defaults for fields the reply left out.
            result = Wire.get(response.result, QueryCFUserCashRes.DEFAULT_RESULT);
            cash = Wire.get(response.cash, QueryCFUserCashRes.DEFAULT_CASH);
        } catch (Exception e) {
            TLog.logException(e);
        }
        notifyResult(result, cash);
    }

    @Override
    public void onTimeout(Request request) {
        notifyResult(-1, 0);
    }

    @Override
    public boolean match(int requestCmdValue, int requestSubCmdValue, int seqId) {
        return false;
    }
}
