/*
 * Handles replies to the recharge-record query. onMessage passes only data-proxy messages with the
 * recharge subcommand to handleQueryResponse, which parses them and turns each RechargeRecord into
 * a Recharge. A Page of size 20 wraps the records list; a successful reply advances its page
 * number and total count, and a nonempty batch replaces its contents. The listener gets the result
 * code and the batch, and a timeout gives -1 with a null list.
 */
package com.tencent.qt.sns.transaction;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserRechargeRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.RechargeRecord;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.activity.info.Page;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

public class GetRechargeRecProfile implements MessageHandler {
    private Integer uin;
    private boolean querying = false;

    private Page<Recharge> page;
    private List<Recharge> records;

    private OnDataListener listener;

    public GetRechargeRecProfile(Integer uin) {
        this.uin = uin;

        // The page wraps the same records list that handleQueryResponse refills, so getPage shows
        // the last nonempty batch.
        page = new Page<Recharge>();
        page.setPageSize(20);
        page.setPageNo(0);
        records = new ArrayList<Recharge>();
        page.setItems(records);
    }

    private void handleQueryResponse(Message message) {
        List<Recharge> reList = new ArrayList<Recharge>();
        // Stays -1 if parsing throws before the result is read, and the listener is then still
        // called with this code.
        int code = -1;
        try {
            QueryCFUserRechargeRes response = QTWire.getWire().parseFrom(message.payload, QueryCFUserRechargeRes.class);
            int result = Wire.get(response.result, QueryCFUserRechargeRes.DEFAULT_RESULT);
            code = result;
            if(result == 0) {
                int totalNum = Wire.get(response.total_num, QueryCFUserRechargeRes.DEFAULT_TOTAL_NUM);
                // The page number advances on every successful reply, even one with no records, so
                // it is 1 after the first.
                page.setPageNo(page.getPageNo() + 1);
                page.setTotalCount(totalNum);

                List<RechargeRecord> temp = Wire.get(response.recharge_list, QueryCFUserRechargeRes.DEFAULT_RECHARGE_LIST);
                if(temp != null && temp.size() > 0) {
                    for(RechargeRecord item : temp) {
                        Recharge re = new Recharge();
                        re.amount = item.num;
                        // The record's date string becomes the description, and num becomes the
                        // amount.
                        re.description = item.date;
                        reList.add(re);
                    }
                    // Replacing rather than appending keeps only the newest batch; an empty batch
                    // leaves the old records in place.
                    records.clear();
                    if(reList.size() > 0)
                        records.addAll(reList);
                }
            }
        } catch (Exception e1) {
            TLog.logException(e1);
        }
        // Reports the server result, or -1 on a parse failure. reList may then be empty.
        if(listener != null)
            listener.onDataLoaded(code, reList);
    }

    @Override
    public void onMessage(Request request, Message message) {
        // A message with any other command or subcommand is ignored, but querying is still
        // cleared.
        if ((cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() == message.command) && (cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RECHARGE.getValue() == message.subcmd)) {
            handleQueryResponse(message);
        }

        querying = false;
    }

    @Override
    public void onTimeout(Request request) {
        // A timeout passes a null list, while a parse failure passes a non-null list, so a
        // listener has to handle both.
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

    public Page<Recharge> getPage() {
        return page;
    }

    public interface OnDataListener {
        public void onDataLoaded(int result, List<Recharge> records);
    }
}
