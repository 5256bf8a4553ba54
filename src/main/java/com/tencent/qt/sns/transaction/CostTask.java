package com.tencent.qt.sns.transaction;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.ExpenseRecord;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserExpenseReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserExpenseRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the signed-in account's spending records of one area, CostTask.PAGE_SIZE at a time.
 * request starts again from the first page; loadMore asks for the page after the records loaded.
 */
public class CostTask implements MessageHandler {
    public interface Callback {
        /**
         * items is the page just loaded; it is null when success is false (send failure, timeout,
         * nonzero result or a reply that does not parse).
         */
        void onCostsLoaded(boolean success, List<Cost> items);
    }

    public static final int PAGE_SIZE = 20;

    private final int areaId;
    private final long uin;
    private Callback callback;
    private int loadedCount;
    private int totalCount;

    public CostTask(int areaId) {
        this.areaId = areaId;
        this.uin = AuthorizeSession.getInstance().getUin();
    }

    public void request(Callback callback) {
        this.callback = callback;
        loadedCount = 0;
        totalCount = 0;
        send(0);
    }

    public boolean hasMore() {
        return loadedCount < totalCount;
    }

    public void loadMore() {
        send(loadedCount);
    }

    private void send(int start) {
        QueryCFUserExpenseReq.Builder builder = new QueryCFUserExpenseReq.Builder();
        builder.area_id = areaId;
        builder.uin = uin;
        builder.start = start;
        builder.num = PAGE_SIZE;
        byte[] payload = builder.build().toByteArray();
        if (NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_EXPENSE.getValue(), payload, this) < 0) {
            notifyResult(false, null);
        }
    }

    private void notifyResult(boolean success, List<Cost> items) {
        if (callback != null) {
            callback.onCostsLoaded(success, items);
        }
    }

    @Override
    public void onMessage(Request request, Message message) {
        if (cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() != message.command
                || cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_EXPENSE.getValue() != message.subcmd) {
            return;
        }
        List<Cost> items = null;
        try {
            QueryCFUserExpenseRes response = QTWire.getWire().parseFrom(message.payload, QueryCFUserExpenseRes.class);
            if (Wire.get(response.result, QueryCFUserExpenseRes.DEFAULT_RESULT) == 0) {
                items = new ArrayList<Cost>();
                for (ExpenseRecord record : Wire.get(response.expense_list, QueryCFUserExpenseRes.DEFAULT_EXPENSE_LIST)) {
                Cost cost = new Cost();
                cost.price = record.props_price;
                cost.name = record.props_name == null ? "" : record.props_name.utf8();
                cost.beginTime = record.begin;
                items.add(cost);
                }
                totalCount = Wire.get(response.total_num, QueryCFUserExpenseRes.DEFAULT_TOTAL_NUM);
                loadedCount += items.size();
            }
        } catch (Exception e) {
            TLog.logException(e);
        }
        notifyResult(items != null, items);
    }

    @Override
    public void onTimeout(Request request) {
        notifyResult(false, null);
    }

    @Override
    public boolean match(int requestCmdValue, int requestSubCmdValue, int seqId) {
        return false;
    }
}
