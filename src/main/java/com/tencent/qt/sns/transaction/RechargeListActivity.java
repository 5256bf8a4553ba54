/*
 * Lists the CF-point recharge records of one game area. start packs the area id and the user's
 * cash into the Intent, and initListeners reads them back, shows the cash label, builds a
 * RechargeTask and calls requestData. Each request or page load restarts a twenty-second timeout
 * message on timeoutHandler, while the task's answer goes to taskCallback. recharges is the list
 * handed to the adapter, and refreshList redraws it and picks between the rows and the empty view.
 */
package com.tencent.qt.sns.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.log.QTLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RechargeListActivity extends TitleBarActivity {
    private RechargeListAdapter adapter;

    QTListView listView;
    private TextView countText;

    List<Recharge> recharges;
    private int areaId;
    RechargeTask rechargeTask;

    /**
     * The extra keys here must match the ones initListeners reads back.
     */
    public static void start(Context context, int areaId, long userCash) {
        Intent intent = new Intent(context, RechargeListActivity.class);
        intent.putExtra("areaId", areaId);
        intent.putExtra("userCash", userCash);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transaction_list_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        countText = (TextView) findViewById(R.id.tv_my_count);
        listView = (QTListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(refreshListener);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        areaId = getIntent().getIntExtra("areaId", -1);
        long count = getIntent().getLongExtra("userCash", -1);
        // A negative count means the extra was absent (default -1), so the label keeps its layout
        // text; for userCash 120 it reads 我的CF点：120.
        if (count >= 0) {
            countText.setText(String.format("我的CF点：%d", count));
        }
        rechargeTask = new RechargeTask(areaId);
        requestData();
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("充值流水");

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View whiteView = layoutInflater.inflate(R.layout.recharge_list_item, null);
        listView.addHeaderView(whiteView);
        listView.setPullLoadEnable(false);
        // Pull-to-refresh is switched on here while pull-load stays off, so the list can be
        // refreshed by pulling but not paged by pulling.
        listView.setPullRefreshEnable(true);
        adapter = new RechargeListAdapter();
        // recharges starts empty, so refreshList shows the empty view until rows arrive.
        recharges = new ArrayList<Recharge>();
        adapter.setData(recharges);
        listView.setAdapter(adapter);
    }

    private QTListView.IXListViewListener refreshListener = new RechargeListViewListener(this);

    final void stopLoading() {
        // The null check lets this run before initLayout has bound listView; it ends both the
        // refresh and load-more animations.
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
        hideLoading();
    }

    Handler timeoutHandler = new RechargeTimeoutHandler(this);

    /**
     * The empty hint is set before the request so that, if recharges is still empty when the empty
     * view is shown, the network message appears. An exception from request is only printed, and
     * the timeout is posted anyway.
     */
    private void requestData() {
        showLoading();
        hideEmptyView();
        showEmptyHint("您的网络不太给力，换个地方试试吧");
        try {
            QTLog.log("recommend", "loadClanRecFriend");
            rechargeTask.request(taskCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing pending message 1 first keeps at most one timeout queued; 20 * 1000 gives a 20
        // s window, restarted on each request.
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, 20 * 1000);
    }

    RechargeTask.Callback taskCallback = new RechargeTaskCallback(this);

    final void refreshList() {
        adapter.notifyDataSetChanged();
        // A null or empty recharges shows the empty view with whatever hint requestData last set.
        if (recharges != null && recharges.size() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    /**
     * Old rows are cleared and the adapter notified before re-requesting, so stale entries do not
     * stay on screen while the new data loads; pull-load is turned off again.
     */
    protected void onRefresh() {
        if (listView != null) {
            stopLoading();
            listView.setPullLoadEnable(false);
            if (recharges != null) {
                recharges.clear();
                adapter.notifyDataSetChanged();
            }
            requestData();
        }
    }

    final void checkAndRetry() {
        // Another page is asked for only when the task reports more, and then the 20 s timeout
        // restarts as in requestData. With no more pages nothing is requested and no timer is
        // posted.
        if (rechargeTask != null && rechargeTask.hasMore()) {
            rechargeTask.loadMore();
            timeoutHandler.removeMessages(1);
            timeoutHandler.sendEmptyMessageDelayed(1, 20 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every queued message keeps a pending timeout from being handled after the
        // activity is destroyed.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    static class RechargeListAdapter extends ListAdapter<RechargeItemHolder, Recharge> {
        @Override
        public void bindView(RechargeItemHolder holder, Recharge item, int position) {
            bindItem(holder, item, position);
        }

        @Override
        public Recharge getItem(int position) {
            // Goes through getRechargeItem, which reads from the base adapter's data.
            return getRechargeItem(position);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        public Recharge getRechargeItem(int position) {
            return super.getItem(position);
        }

        /**
         * item.description must hold at least 8 characters as year, month, day. For example, "20150310"
         * shows as "2015.03.10". A shorter string throws StringIndexOutOfBoundsException. A null
         * item leaves the views unchanged.
         */
        public void bindItem(RechargeItemHolder holder, Recharge item, int position) {
            if (item != null) {
                // Only the amount and the date are shown; this row layout has no name field.
                holder.money.setText(item.amount + "CF点");

                String dateString = item.description;
                holder.date.setText(dateString.substring(0, 4) + "." + dateString.substring(4, 6) + "."
                        + dateString.substring(6, 8));
            }
        }
    }

    @ContentView(id = R.layout.recharge_list_item)
    static public class RechargeItemHolder extends BaseViewHolder {
        @InjectView(id = R.id.tv_recharge_money)
        TextView money;
        @InjectView(id = R.id.tv_recharge_date)
        TextView date;
    }
}
