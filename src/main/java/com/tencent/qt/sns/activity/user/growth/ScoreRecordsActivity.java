/*
 * Shows the user's score history in a list with pull-to-refresh and pull-to-load-more. initData
 * sets up the title button, adapter and refresh header, then loads the first page. loadRecords
 * asks the ScoreDataLoader singleton for records. Its result is applied on the UI thread, either
 * replacing or extending the shared records list, and an error shows the empty view instead.
 * RecordAdapter draws each row and starts a labelled group wherever a record has showHeader set.
 */
package com.tencent.qt.sns.activity.user.growth;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScoreRecordsActivity extends TitleBarActivity {

    private QTListView listView;
    private RecordAdapter adapter;
    private QTImageButton growthButton;
    private QTListViewHeader refreshHeader;
    private ArrayList<ScoreRecord> records = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, ScoreRecordsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        listView = (QTListView) findViewById(R.id.lv_records);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("积分获得记录");
        growthButton = addLeftTextButton("我的成长", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGrowthActivity.start(activity, "积分历史");
            }
        });
        // The list stays hidden until the first successful load makes it visible.
        listView.setVisibility(View.GONE);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        // Load-more starts on, and each successful result then sets it from hasNext.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(listListener);
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setHintTextColor(getResources().getColor(R.color.xlistview_head_text_color_2));
        refreshHeader.setTime(System.currentTimeMillis());
        loadRecords(false);
    }


    /**
     * Passes false to replace the list with a fresh first page and true to append the next page;
     * paging position is kept by ScoreDataLoader.
     */
    private void loadRecords(boolean loadMore) {
        // A negative return means the request was not sent, and the block below handles that at
        // once; otherwise the listener reports later.
        int result = ScoreDataLoader.getInstance().queryScoreRecords(loadMore, new ScoreDataLoader.OnScoreRecordsListener() {

            @Override
            public void onRecordsResult(final int resultCode, final List<ScoreRecord> result, final boolean hasNext) {
                // The listener may be called off the UI thread, so all view changes are posted
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 0) {
                            // A refresh clears old rows before adding the new ones and stamps the
                            // header's refresh time.
                            if (!loadMore) {
                                hideEmptyView();
                                listView.setVisibility(View.VISIBLE);
                                listView.setPullLoadEnable(hasNext);
                                records.clear();
                                records.addAll(result);
                                adapter.setData(records);
                                refreshHeader.setTime(System.currentTimeMillis());
                            } else {
                                // Appending keeps earlier rows; hasNext false turns further
                                // load-more off.
                                listView.setPullLoadEnable(hasNext);
                                records.addAll(result);
                                adapter.setData(records);
                            }
                        } else {
                            // Any non-zero code, even on a load-more, hides the whole list behind
                            // the empty hint and turns load-more off.
                            showEmptyView();
                            showEmptyHintUnchecked("暂未获取到积分记录");
                            listView.setPullLoadEnable(false);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // The network hint here covers only a request that could not be sent, unlike the
        // server-error hint above.
        if (result < 0) {
            showEmptyView();
            showEmptyHintUnchecked("网络异常，请检查连接");
            listView.setPullLoadEnable(false);
            listView.setVisibility(View.GONE);
        }
    }

    QTListView.IXListViewListener listListener = new QTListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // The pull indicators are stopped at once instead of waiting for the result, which
            // arrives later in the listener.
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
     * Binds ScoreRecord rows to RecordViewHolder views; null records leave the reused view
     * unchanged.
     */
    static class RecordAdapter extends ListAdapter<RecordViewHolder, ScoreRecord> {
        @Override
        public void bindView(RecordViewHolder viewHolder, ScoreRecord record, int position) {
            if (record != null) {
                // A header row shows the group label "新增积分" for gains or "以往积分" otherwise and
                // hides the top divider; other rows show the divider instead.
                if (record.showHeader) {
                    viewHolder.tagView.setVisibility(View.VISIBLE);
                    viewHolder.tagView.setText(record.isGain ? "新增积分" : "以往积分");
                    viewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    viewHolder.tagView.setVisibility(View.GONE);
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
                viewHolder.titleView.setText(record.title);
                // The score is always shown with a plus sign, for example 5 becomes "+5", whatever
                // isGain holds.
                viewHolder.scoreView.setText("+" + record.score);
                // time is in seconds, so it is multiplied by 1000 to give the milliseconds
                // DateUtil formats as a date only.
                viewHolder.dateView.setText(DateUtil.format(record.time * 1000L, "yyyy-MM-dd"));
            }

        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_records;
    }

    /**
     * Each field is filled from listitem_score_record using the view id in its annotation.
     */
    @ContentView(layoutId = R.layout.listitem_score_record)
    public static class RecordViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.tv_group_tag)
        public TextView tagView;

        @InjectView(viewId = R.id.tv_title)
        public TextView titleView;

        @InjectView(viewId = R.id.tv_score)
        public TextView scoreView;

        @InjectView(viewId = R.id.tv_date)
        public TextView dateView;

        @InjectView(viewId = R.id.top_divider)
        public View dividerView;
    }

}
