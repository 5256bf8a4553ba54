package com.tencent.qt.sns.transaction;

import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserExpenseReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.activity.info.Page;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.util.List;

/**
 * Pages through the signed-in account's spending records of one area, a page of the
 * GetCostRecProfile at a time; that profile handles the replies. request starts again from the
 * first page; loadMore asks for the page after the pages loaded.
 */
public class CostTask implements GetCostRecProfile.OnDataListener {
    public interface Callback {
        /**
         * items is the page just loaded when success is true; send failure, timeout and a result
         * the profile reports as nonzero are failures.
         */
        void onCostsLoaded(boolean success, List<Cost> items);
    }

    private final int areaId;
    private final long uin;
    private final GetCostRecProfile profile = new GetCostRecProfile(null);
    private Callback callback;

    public CostTask(int areaId) {
        this.areaId = areaId;
        this.uin = AuthorizeSession.getInstance().getUin();
        profile.setListener(this);
    }

    public void request(Callback callback) {
        this.callback = callback;
        profile.getPage().setPageNo(0);
        profile.getPage().setTotalCount(0);
        send(0);
    }

    public boolean hasMore() {
        Page<Cost> page = profile.getPage();
        return page.getPageNo() * page.getPageSize() < page.getTotalCount();
    }

    public void loadMore() {
        send(profile.getPage().getPageNo() * profile.getPage().getPageSize());
    }

    private void send(int start) {
        QueryCFUserExpenseReq.Builder builder = new QueryCFUserExpenseReq.Builder();
        builder.area_id = areaId;
        builder.uin = uin;
        builder.start = start;
        builder.num = profile.getPage().getPageSize();
        byte[] payload = builder.build().toByteArray();
        if (NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_EXPENSE.getValue(), payload, profile) < 0) {
            onDataLoaded(-1, null);
        }
    }

    @Override
    public void onDataLoaded(int result, List<Cost> items) {
        if (callback != null) {
            callback.onCostsLoaded(result == 0, items);
        }
    }
}
