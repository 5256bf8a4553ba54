/*
 * Lists the CF-point spending records of one game area. start packs the area id and the user's
 * cash into the Intent, and initListeners reads them back, shows the cash label, builds a CostTask
 * and calls requestData. Each request or page load restarts a five-second timeout message on
 * timeoutHandler, while the task's answer goes to taskCallback. costs is the list handed to the
 * adapter, and refreshList redraws it and picks between the rows and the empty view.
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

public class CostListActivity extends TitleBarActivity {
    private CostListAdapter adapter;

    QTListView listView;
    private TextView countText;

    List<Cost> costs;
    private int areaId;
    CostTask costTask;

    /**
     * The extra keys here must match the ones initListeners reads back.
     */
    public static void start(Context context, int areaId, long userCash) {
        Intent intent = new Intent(context, CostListActivity.class);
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
        costTask = new CostTask(areaId);
        requestData();
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("消费流水");

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View whiteView = layoutInflater.inflate(R.layout.cost_list_item, null);
        listView.addHeaderView(whiteView);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter = new CostListAdapter();
        // costs starts empty, so refreshList shows the empty view until rows arrive.
        costs = new ArrayList<Cost>();
        adapter.setData(costs);
        listView.setAdapter(adapter);
    }

    private QTListView.IXListViewListener refreshListener = new CostListViewListener(this);

    final void stopLoading() {
        // The null check lets this run before initLayout has bound listView; it ends both the
        // refresh and load-more animations.
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
        hideLoading();
    }

    Handler timeoutHandler = new CostTimeoutHandler(this);

    /**
     * The empty hint is set before the request so that, if costs is still empty when the empty
     * view is shown, the network message appears. An exception from request is only printed, and
     * the timeout is posted anyway.
     */
    private void requestData() {
        showLoading();
        hideEmptyView();
        showEmptyHint("网络不稳定，请稍后再试！");
        try {
            QTLog.log("recommend", "loadClanRecFriend");
            costTask.request(taskCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing pending message 1 first keeps at most one timeout queued, so a repeated request
        // restarts the 5 s window instead of stacking timers.
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, 5000L);
    }

    CostTask.Callback taskCallback = new CostTaskCallback(this);

    final void refreshList() {
        adapter.notifyDataSetChanged();
        // A null or empty costs shows the empty view with whatever hint requestData last set.
        if (costs != null && costs.size() > 0) {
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
            if (costs != null) {
                costs.clear();
                adapter.notifyDataSetChanged();
            }
            requestData();
        }
    }

    final void checkAndRetry() {
        // Another page is asked for only when the task reports more, and then the 5 s timeout
        // restarts as in requestData. With no more pages nothing is requested and no timer is
        // posted.
        if (costTask != null && costTask.hasMore()) {
            costTask.loadMore();
            timeoutHandler.removeMessages(1);
            timeoutHandler.sendEmptyMessageDelayed(1, 5000L);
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

    static class CostListAdapter extends ListAdapter<CostItemHolder, Cost> {
        @Override
        public void bindView(CostItemHolder holder, Cost item, int position) {
            bindItem(holder, item, position);
        }

        @Override
        public Cost getItem(int position) {
            // Goes through getCostItem, which reads from the base adapter's data.
            return getCostItem(position);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        public Cost getCostItem(int position) {
            return super.getItem(position);
        }

        /**
         * item.beginTime must hold at least 8 characters as year, month, day. For example, "20150310"
         * shows as "2015.03.10". A shorter string throws StringIndexOutOfBoundsException. A null
         * item leaves the views unchanged.
         */
        public void bindItem(CostItemHolder holder, Cost item, int position) {
            if (item != null) {
                holder.money.setText(item.price + "CF点");

                String dateString = item.beginTime;
                holder.date.setText(dateString.substring(0, 4) + "." + dateString.substring(4, 6) + "."
                        + dateString.substring(6, 8));
                holder.propsName.setText(item.name);
            }
        }
    }

    @ContentView(id = R.layout.cost_list_item)
    static public class CostItemHolder extends BaseViewHolder {
        @InjectView(id = R.id.tv_cost_money)
        TextView money;
        @InjectView(id = R.id.tv_cost_date)
        TextView date;
        @InjectView(id = R.id.tv_props_name)
        TextView propsName;
    }
}
