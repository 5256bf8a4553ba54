/*
 * Handles replies to the expense-record query. onMessage passes only data-proxy messages with the
 * expense subcommand to handleQueryResponse, which parses them, turns each ExpenseRecord into a
 * Cost and reports the batch through OnDataListener. A Page wraps the records list; a successful
 * reply advances its page number and total count, and a nonempty batch replaces its contents. A
 * timeout reports -1 with a null list.
 */
package com.tencent.qt.sns.transaction;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.ExpenseRecord;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserExpenseRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.activity.info.Page;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.common2.ALog;

import java.util.ArrayList;
import java.util.List;

public class GetCostRecProfile implements MessageHandler {
    private Integer uin;
    private boolean querying = false;

    private Page<Cost> page;
    private List<Cost> records;

    private OnDataListener listener;

    public GetCostRecProfile(Integer uin) {
        this.uin = uin;

        // Pages hold 20 items and start at page 0. The page wraps the same records list that
        // handleQueryResponse refills, so getPage shows the last nonempty batch.
        page = new Page<Cost>();
        page.setPageSize(20);
        page.setPageNo(0);
        records = new ArrayList<Cost>();
        page.setItems(records);
    }

    private void handleQueryResponse(Message message) {
        List<Cost> costs = new ArrayList<Cost>();
        try {
            QueryCFUserExpenseRes response = QTWire.getWire().parseFrom(message.payload, QueryCFUserExpenseRes.class);
            int result = Wire.get(response.result, QueryCFUserExpenseRes.DEFAULT_RESULT);
            ALog.verbose("onQueryCosts", "result:" + result);
            if(result == 0) {
                int totalNum = Wire.get(response.total_num, QueryCFUserExpenseRes.DEFAULT_TOTAL_NUM);
                // The page number advances on every successful reply, even an empty one, so it is
                // 1 after the first.
                page.setPageNo(page.getPageNo() + 1);
                page.setTotalCount(totalNum);

                List<ExpenseRecord> temp = Wire.get(response.expense_list, QueryCFUserExpenseRes.DEFAULT_EXPENSE_LIST);
                if(temp != null && temp.size() > 0) {
                    for(ExpenseRecord item : temp) {
                        Cost cost = new Cost();
                        cost.price = item.props_price;
                        // props_name is a byte string and is decoded as UTF-8.
                        cost.name = item.props_name.utf8();
                        cost.beginTime = item.begin;

                        costs.add(cost);
                    }
                    // Records are replaced, not appended, so the page holds only the newest batch;
                    // an empty batch leaves the previous records in place.
                    records.clear();
                    if(costs.size() > 0)
                        records.addAll(costs);
                }
            }
            // The listener gets the server result and only this batch. The batch is empty when the
            // result is nonzero; a parse failure reports -1 with a null list.
            if(listener != null)
                listener.onDataLoaded(result, costs);
        } catch (Exception e1) {
            TLog.logException(e1);
            if (listener != null)
                listener.onDataLoaded(-1, null);
        }
    }

    @Override
    public void onMessage(Request request, Message message) {
        // A message with any other command or subcommand is ignored, but querying is still
        // cleared.
        if ((cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() == message.command) && (cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_EXPENSE.getValue() == message.subcmd)) {
            handleQueryResponse(message);
        }

        querying = false;
    }

    @Override
    public void onTimeout(Request request) {
    	// A timeout reports -1 with a null list, the same as a parse failure.
    	ALog.verbose("onQueryCosts", "onTimeout");
        if (listener != null)
            listener.onDataLoaded(-1, null);
        querying = false;
    }

    @Override
    public boolean match (int requestCmdValue, int requestSubCmdValue, int seqId) {
        return false;
    }

    public void setListener(OnDataListener listener) {
        this.listener = listener;
    }

    public Page<Cost> getPage() {
        return page;
    }

    public interface OnDataListener {
        public void onDataLoaded(int result, List<Cost> costs);
    }
}
