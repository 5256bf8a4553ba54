/*
 * Handles the reply to the cash-balance query. onMessage passes only data-proxy messages with the
 * cash subcommand to handleQueryResponse. It parses the reply into a UserCash, sets the balance
 * only when the server result is 0, and reports the code and object to OnDataListener. A timeout
 * reports -1 with null. When the constructor gets a null uin, it uses the current session's uin.
 */
package com.tencent.qt.sns.transaction;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserCashRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

public class GetUserCashRecProfile implements MessageHandler {
    private Integer queryUin;
    private long uin;           // 为空时取当前会话的uin
    private boolean querying = false;

    private OnDataListener listener;

    public GetUserCashRecProfile (Integer queryUin) {
        // Passes a null uin, so the other constructor falls back to the session uin.
        this(queryUin, null);
    }

    public GetUserCashRecProfile (Integer queryUin, Long uin) {
        this.queryUin = queryUin;

        if(uin == null) {
            this.uin = AuthorizeSession.getInstance().getUin();
        } else {
            this.uin = uin;
        }
    }

    private void handleQueryResponse(Message message) {
        UserCash userCash = new UserCash();
        // Starts at 0 and takes the server result; a parse failure sets it to -1, and the listener
        // still gets the UserCash built before parsing.
        int code = 0;
        try {
            QueryCFUserCashRes response = QTWire.getWire().parseFrom(message.payload, QueryCFUserCashRes.class);
            int result = Wire.get(response.result, QueryCFUserCashRes.DEFAULT_RESULT);
            code = result;
            if(result == 0) {
                // The balance is set only when the result is 0; for any other result the UserCash
                // stays as constructed.
                userCash.balance = Wire.get(response.cash, QueryCFUserCashRes.DEFAULT_CASH);
            }
        } catch (Exception e1) {
            code = -1;
            TLog.logException(e1);
        }
        // Reports the server result, or -1 when parsing fails.
        if(listener != null)
            listener.onDataLoaded(code, userCash);
    }

    @Override
    public void onMessage(Request request, Message message) {
        // A message with any other command or subcommand is ignored, but querying is still
        // cleared.
        if ((cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() == message.command) && (cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_CASH.getValue() == message.subcmd)) {
            handleQueryResponse(message);
        }

        querying = false;
    }

    @Override
    public void onTimeout(Request request) {
        // Unlike a parse failure, which passes a UserCash object, a timeout passes null.
        if (null != this.listener) {
            this.listener.onDataLoaded(-1, null);
        }

        querying = false;
    }

    @Override
    public boolean match (int requestCmdValue, int requestSubCmdValue, int seqId) {
        return false;
    }

    public interface OnDataListener {
        void onDataLoaded(int result, UserCash userCash);
    }
}
