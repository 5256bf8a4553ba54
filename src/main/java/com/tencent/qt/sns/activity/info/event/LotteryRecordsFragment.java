/*
 * Shows the user's lottery records in a pull-to-refresh list backed by EventLotteryLoader.
 * setupContent configures the list header, attaches RecordAdapter and triggers the first load;
 * pull-down reloads from scratch and pull-up loads more. Each result arrives in a listener and is
 * posted to the main looper. There it either replaces or extends the shared records list before
 * the adapter is given it again, or it switches to an empty view with a hint.
 */
package com.tencent.qt.sns.activity.info.event;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.ArrayList;

public class LotteryRecordsFragment extends CFFragment {

    private QTListViewHeader refreshHeader;
    private QTListView listView;
    /**
     * Backing list shared with the adapter; replaced on a fresh load and appended to on load-more.
     */
    private ArrayList<LotteryRecords> records = new ArrayList<LotteryRecords>();
    private RecordAdapter adapter;
    private EventLotteryLoader loader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_records_lottery;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        // Looked up here because setupContent configures it and every later step depends on it.
        listView = (QTListView) contentView.findViewById(R.id.lv_records);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(refreshListener);
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTextColor(getResources().getColor(R.color.xlistview_head_text_color_2));
        // Seeds the header's last-update time; it is set again after each successful fresh load.
        refreshHeader.setTime(System.currentTimeMillis());

        adapter = new RecordAdapter();
        listView.setAdapter(adapter);

        loader = new EventLotteryLoader();
        loadRecords(false);
    }

    /**
     * The flag is true for pull-up load-more and false for a first load or pull-down refresh:
     * false replaces the records and true appends them. It is passed to the loader and captured
     * for the callback, whose body touches views and so is posted to the main looper.
     */
    private void loadRecords(final boolean refresh) {
        int ret = loader.requestLotteryRecords(refresh, new EventLotteryLoader.OnLotteryRecordListener() {
            @Override
            public void onRecordsLoaded(final int code, final ArrayList<LotteryRecords> list, final boolean hasMore) {
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        // A nonzero code or a null list is treated as failure in either mode,
                        // hiding the list and turning off load-more.
                        if (code != 0 || list == null) {
                            showEmptyView();
                            setEmptyHint("获取记录失败，请稍后再试");
                            listView.setPullLoadEnable(false);
                            listView.setVisibility(View.GONE);
                        } else {
                            if (!refresh) {
                                // Only a fresh load with zero records shows the no-records hint;
                                // an empty page during load-more just appends nothing.
                                if (list.size() == 0) {
                                    showEmptyView();
                                    setEmptyHint("您近三个月没有抽奖呢，快去试试看");
                                    listView.setPullLoadEnable(false);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    hideEmptyView();
                                    listView.setVisibility(View.VISIBLE);
                                    // Load-more stays enabled only while the loader reports more
                                    // pages.
                                    listView.setPullLoadEnable(hasMore);
                                    records.clear();
                                    records.addAll(list);
                                    adapter.setData(records);
                                    refreshHeader.setTime(System.currentTimeMillis());
                                }
                            } else {
                                listView.setPullLoadEnable(hasMore);
                                records.addAll(list);
                                adapter.setData(records);
                            }
                        }
                    }
                });
            }
        });

        // A negative return is treated as a failed request, and the network error state is shown
        // at once.
        if (ret < 0) {
            showEmptyView();
            setEmptyHint("网络异常，请检查连接");
            listView.setPullLoadEnable(false);
            listView.setVisibility(View.GONE);
        }
    }

    QTListView.IXListViewListener refreshListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Both indicators are stopped immediately rather than when the response arrives.
            listView.stopRefresh();
            listView.stopLoadMore();
            loadRecords(false);
        }

        @Override
        public void onLoadMore() {
            listView.stopLoadMore();
            loadRecords(true);
        }
    };

    /**
     * Row views bound by annotation from the record item layout.
     */
    @ContentView(layoutId = R.layout.listitem_luck_lottery_record)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_title)
        TextView titleView;
        @InjectView(viewId = R.id.tv_name)
        TextView nameView;
        @InjectView(viewId = R.id.tv_date)
        TextView dateView;
    }

    static class RecordAdapter extends ListAdapter<DataViewHolder, LotteryRecords> {
        @Override
        public void bindView(DataViewHolder vh, LotteryRecords data, int position) {
            if (data != null) {
                vh.titleView.setText(data.title);
                // The name row is hidden only when both category and detail are empty; otherwise
                // the two are joined, so "A" and "B" become "A | B".
                if (TextUtils.isEmpty(data.category) && TextUtils.isEmpty(data.detail)) {
                    vh.nameView.setVisibility(View.GONE);
                } else {
                    vh.nameView.setVisibility(View.VISIBLE);
                    vh.nameView.setText(data.category + " | " + data.detail);
                }

                // Record time is in seconds and the formatter takes milliseconds, so 1000 seconds
                // becomes 1000000 ms before formatting.
                vh.dateView.setText(DateUtil.format(data.time * 1000, "yyyy-MM-dd HH:mm:ss"));
            }
        }
    }
}
