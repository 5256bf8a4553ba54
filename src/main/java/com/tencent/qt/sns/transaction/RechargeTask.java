package com.tencent.qt.sns.transaction;

import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserRechargeReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.activity.info.Page;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.util.List;

/**
 * Pages through the signed-in account's recharge records of one area, a page of the
 * GetRechargeRecProfile at a time; that profile handles the replies. request starts again from the
 * first page; loadMore asks for the page after the pages loaded.
 */
public class RechargeTask implements GetRechargeRecProfile.OnDataListener {
    public interface Callback {
        /**
         * items is the page just loaded when success is true; send failure, timeout and a result
         * the profile reports as nonzero are failures.
         */
        void onRechargesLoaded(boolean success, List<Recharge> items);
    }

    private final int areaId;
    private final long uin;
    private final GetRechargeRecProfile profile = new GetRechargeRecProfile(null);
    private Callback callback;

    public RechargeTask(int areaId) {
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
        Page<Recharge> page = profile.getPage();
        return page.getPageNo() * page.getPageSize() < page.getTotalCount();
    }

    public void loadMore() {
        send(profile.getPage().getPageNo() * profile.getPage().getPageSize());
    }

    private void send(int start) {
        QueryCFUserRechargeReq.Builder builder = new QueryCFUserRechargeReq.Builder();
        builder.area_id = areaId;
        builder.uin = uin;
        builder.start = start;
        builder.num = profile.getPage().getPageSize();
        byte[] payload = builder.build().toByteArray();
        if (NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RECHARGE.getValue(), payload, profile) < 0) {
            onDataLoaded(-1, null);
        }
    }

    @Override
    public void onDataLoaded(int result, List<Recharge> items) {
        if (callback != null) {
            callback.onRechargesLoaded(result == 0, items);
        }
    }
}
