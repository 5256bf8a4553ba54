/*
 * Shows a pull-to-refresh list of goods exchange records obtained through
 * GuessLoader.queryExchangeHistory. setupContent configures the refresh header, an adapter with no
 * rows, the loader and its listener, then loads with isfirstload true; pulling down reloads with
 * false. ExchangeHistoryListener handles each result on the main looper. A failure shows the empty
 * view only when the adapter has no rows. A FROM_LOCAL or SUCCESS result either fills the adapter
 * or shows a "no records" hint. stopLoading runs before each query and again when each result is
 * handled.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

/**
 * 一次竞猜：用户商品兑换历史
 */
public class GuessUserExchangeListFragment extends CFFragment {

    /**
     * Assigned in onContentViewCreated; loadData returns early while it is still null.
     */
    protected QTListView listView;
    QTListViewHeader refreshHeader;
    ExchangeListAdapter adapter;

    private GuessLoader loader;
    private GuessLoader.GoodsExchangeHistoryListener loaderListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void onContentViewCreated(View contentView) {

        listView = (QTListView) contentView.findViewById(R.id.xListView);
        listView.setDivider(getResources().getDrawable(R.color.mall_divider));
        // The divider is 1dp, converted to pixels for the current device.
        listView.setDividerHeight(DeviceManager.dpToPx(CFContext.getContext(), 1.0F));
    }

    @Override
    protected void setupContent() {

        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());

        // Only pull-to-refresh is enabled, and onLoadMore is empty, so the list is never paged.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new QTListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }

            @Override
            public void onLoadMore() {

            }
        });
        refreshHeader.setTime(System.currentTimeMillis());

        // The adapter starts with no rows, so an early failure hides the list and shows the empty
        // view.
        adapter = new ExchangeListAdapter(null);
        listView.setAdapter(adapter);

        loader = new GuessLoader();
        loaderListener = new ExchangeHistoryListener();

        // The first load passes true and later refreshes pass false; GuessLoader decides what the
        // flag changes.
        loadData(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Ends both list indicators and calls loader.cancel; it runs before each new query and when a
     * result is handled.
     */
    private void stopLoading() {

        listView.stopRefresh();
        listView.stopLoadMore();

        loader.cancel();
    }

    /**
     * The list is hidden only when the adapter has no rows, so rows from an earlier local or
     * network result stay visible after a failed refresh.
     */
    private void refreshEmptyState() {
        stopLoading();
        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    /**
     * Updated only after a network SUCCESS result and shown in the refresh header; FROM_LOCAL
     * results leave it unchanged.
     */
    long lastRefreshTime = 0L;

    protected void loadData(boolean isfirstload) {
        if (listView == null) {
            return;
        }
        stopLoading();
        hideEmptyView();
        try {
            // The network hint is set before the query so that a failure shows it; an empty
            // successful result replaces it with "暂无商品兑换记录！".
            setEmptyHint("您的网络不太给力，换个地方试试吧");

            loader.queryExchangeHistory(loaderListener, isfirstload);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }

    private class ExchangeHistoryListener implements GuessLoader.GoodsExchangeHistoryListener {

        @Override
        public void onHistoryResult(Downloader.ResultCode resultCode, final List<ExchangeInfo> items) {
            // Any result code other than FROM_LOCAL or SUCCESS is treated as a failure and goes to
            // the main looper without delay.
            if (Downloader.ResultCode.FROM_LOCAL != resultCode && Downloader.ResultCode.SUCCESS != resultCode) {
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) return;
                        // 至少有本地数据，则不显示该错误
                        refreshEmptyState();
                    }
                });

            } else {
                final boolean isLocal = (Downloader.ResultCode.FROM_LOCAL == resultCode);
                final boolean isSuccess = (Downloader.ResultCode.SUCCESS == resultCode);

                // Successful results are applied 300 ms later on the main looper, and the runnable
                // checks isActivityGone first.
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) return;
                        stopLoading();
                        // A non-empty list replaces the adapter data; a null or empty list shows
                        // the "no records" hint through refreshEmptyState.
                        if (items != null && items.size() > 0) {
                            hideEmptyView();
                            adapter.setData(items);
                        } else {
                            setEmptyHint("暂无商品兑换记录！");
                            refreshEmptyState();
                        }

                        // Only a network SUCCESS moves the header's last-refresh time; a
                        // FROM_LOCAL result leaves the old time in place.
                        if (!isLocal && isSuccess) {
                            lastRefreshTime = System.currentTimeMillis();
                            refreshHeader.setTime(lastRefreshTime);
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Binds each ExchangeInfo to one ExchangeItemViewHolder row.
     */
    static class ExchangeListAdapter extends ListAdapter<ExchangeItemViewHolder, ExchangeInfo> {

        ExchangeListAdapter(List<ExchangeInfo> data) {
            setData(data);
        }

        @Override
        public void bindView(GuessUserExchangeListFragment.ExchangeItemViewHolder holder, ExchangeInfo item, int pos) {
            if (item == null || holder== null) return;

            // Shows the goods name followed by the quantity in parentheses, colored #ea5d31; for
            // example, name "A" and quantity 2 render as "A(2)" with "(2)" in that color.
            holder.nameText.setText(Html.fromHtml(String.format("%s<font color=\"#ea5d31\">(%s)</font>", item.goodsName, item.quantity)));
            holder.timeText.setText(item.exchangeTime);
            // The role and area names are joined with "|", so role "R" in area "S" shows as "R|S".
            holder.roleText.setText(item.roleName + "|" + item.areaName);
        }

    }

    /**
     * The row layout comes from the ContentView annotation, and the three text fields are bound by
     * their InjectView ids.
     */
    @ContentView(layoutId = R.layout.listitem_mine_goods)
    public static class ExchangeItemViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.tv_name)
        TextView nameText;

        @InjectView(viewId = R.id.tv_role)
        TextView roleText;

        @InjectView(viewId = R.id.tv_exchange_time)
        TextView timeText;

    }


}
