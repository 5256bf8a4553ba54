/*
 * Lists the competitions offered for guessing, in the same pull-to-refresh flow as the schedule
 * list but with no scroll step and no tab index. The "id" argument feeds a CompetitionListLoader.
 * Message 2 after resume loads when the list is empty, pull refresh always loads, and message 3
 * shows the empty state on failure. Each successful result reaches the adapter 300 ms later, and
 * when the host is a GuessActivity the first match's id becomes its static currentTag.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessActivity;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;

import java.lang.ref.WeakReference;
import java.util.List;

public class GuessCompetitionsFragment extends CFFragment {

    private final Handler handler = new GuessHandler(this);

    protected QTListView listView;
    QTListViewHeader refreshHeader;
    CompetitionListItemAdapter adapter;
    private CompetitionListLoader loader;
    private String topicId;

    /**
     * Empty interface with no constants or methods.
     */
    public interface Type {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        listView = (QTListView) contentView.findViewById(R.id.xListView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    @Override
    protected void setupContent() {

        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(listener);

        Bundle arguments = this.getArguments();

        if (arguments != null)
            topicId = arguments.getString("id");

        // The adapter gets this list's own label, which differs from the schedule list's label.
        adapter = new CompetitionListItemAdapter(getActivity(), "竞猜大厅竞猜列表");
        listView.setAdapter(adapter);

        loader = new CompetitionListLoader(topicId);
        loader.setLoadCallback(new GuessLoadCallback());
    }

    private QTListView.IXListViewListener listener = new QTListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            onPullRefresh();
        }

        @Override
        public void onLoadMore() {

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (topicId != null)
            outState.putString("id", topicId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 300);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private class GuessLoadCallback implements CompetitionListLoader.LoadCallback {

        @Override
        public void onResult(Downloader.ResultCode code, final List<Competition> competitions) {
            // Both cached (FROM_LOCAL) and network (SUCCESS) results are shown, so one load can
            // update the list twice.
            if (Downloader.ResultCode.FROM_LOCAL == code || Downloader.ResultCode.SUCCESS == code) {
                TLog.log("CompetitionsFragment", "onLoaded " + " code:" + code);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideEmptyView();
                        listView.setVisibility(View.VISIBLE);
                        refreshHeader.setTime(System.currentTimeMillis());
                        listView.stopRefresh();
                        if (competitions != null && competitions.size() > 0) {
                            adapter.setCompetitions(competitions);
                            adapter.notifyDataSetChanged();

                            // default tag in guess activity
                            if (getActivity() != null && getActivity() instanceof GuessActivity)
                                GuessActivity.currentTag = competitions.get(0).matchId;

                        } else {
                            // Null or empty results keep earlier rows; the empty view appears only
                            // if the adapter has none.
                            setEmptyHint("暂无相关数据！");
                            showEmptyState();
                        }
                    }
                }, 300);

            } else {
                handler.sendEmptyMessage(3);
            }
        }

    }

    private void showEmptyState() {
        listView.stopRefresh();
        listView.stopLoadMore();

        // No empty view appears when the adapter is null, and rows from an earlier load stay
        // visible.
        if (adapter != null && adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    /**
     * Pull gesture handler: it loads with false whatever the list holds and has no timeout, so the
     * spinner stops on a result or a false return.
     */
    protected void onPullRefresh() {
        if (listView != null) {
            if (loader != null) {
                listView.setPullLoadEnable(false);
            }
            try {
                if (loader != null) {
                    setEmptyHint("您的网络不太给力，换个地方试试吧!");
                    boolean doLoad = loader.startLoad(false);
                    if (!doLoad) {
                        showEmptyState();
                    }
                }
            } catch (Exception e) {
                TLog.logException(e);
            }
        }
    }

    static class GuessHandler extends Handler {
        private WeakReference<GuessCompetitionsFragment> fragmentRef;

        GuessHandler(GuessCompetitionsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GuessCompetitionsFragment fragment = fragmentRef.get();
            if (fragment != null)
                if (msg.what == 2) {
                    fragment.reloadCompetitions();
                } else if (msg.what == 3) {
                    fragment.showEmptyState();
                }
        }
    }

    /**
     * Runs 300 ms after resume through message 2. A non-empty list is only redrawn. An empty one
     * is made visible, loaded with true and given the header spinner, or switched to the empty
     * state if startLoad returns false.
     */
    private void reloadCompetitions() {
        if (adapter != null && adapter.getCount() > 0)
            adapter.notifyDataSetChanged();
        else {
            listView.setVisibility(View.VISIBLE);
            hideEmptyView();
            setEmptyHint("您的网络不太给力，换个地方试试吧");
            try {
                boolean doLoad = loader.startLoad(true);
                if (doLoad) {
                    listView.startRefresh(false);
                } else {
                    showEmptyState();
                }

            } catch (Exception e) {
                TLog.logException(e);
            }
        }
    }

}
