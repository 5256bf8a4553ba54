/*
 * Shows the videos of one topic in a pull-to-refresh list, with an empty view when nothing can be
 * shown. The topic id comes from the "id" argument and goes to a VideoListLoader, whose results
 * arrive in VideoLoadCallback. The handler carries three messages: 2 starts the first load shortly
 * after resume, 1 is a five-second timeout armed whenever a load starts, and 3 shows the empty
 * state after a failed load. Views are updated on the main looper, and the handler reaches the
 * fragment only through a weak reference.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.VideoItemListViewAdapter;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;

import java.lang.ref.WeakReference;
import java.util.List;

public class CompetitionVideosFragment extends CFFragment implements TabIndex {

    private final Handler handler = new VideoHandler(this);

    protected QTListView listView;
    QTListViewHeader refreshHeader;
    VideoItemListViewAdapter adapter;
    private VideoListLoader loader;
    private String topicId;
    /**
     * Position reported through TabIndex; it stays 0 until a host calls setIndex.
     */
    int tabIndex = 0;

    @Override
    public int getIndex() {
        return tabIndex;
    }

    @Override
    public void setIndex(int index) {
        tabIndex = index;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        listView = (QTListView) contentView.findViewById(R.id.xListView);
        // Adds a 5 dp top padding above the first row, converted to pixels for the screen density.
        int toppadding = DeviceManager.dpToPx(getActivity(), 5.0F);
        listView.setPadding(0, toppadding, 0, 0);
        contentView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void setupContent() {

        // The empty view is styled on the next line, so it is created first.
        ensureEmptyView();
        emptyView.setBackgroundColor(getResources().getColor(R.color.white));

        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        refreshHeader.setBackgroundColor(getResources().getColor(R.color.common_color_6));
        // Only pull-to-refresh is enabled; the load-more callback below does nothing.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(listener);
        listView.setDivider(null);

        // Without arguments topicId stays null, and the loader is still built with it.
        Bundle arguments = this.getArguments();

        if (arguments != null)
            topicId = arguments.getString("id");

        adapter = new VideoItemListViewAdapter(getActivity(), 9999);
        listView.setAdapter(adapter);

        loader = new VideoListLoader(topicId, "/php_cgi/competitions/php/varcache_competition_videos.php?id=%s");
        loader.setCallback(new VideoLoadCallback());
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

    /**
     * Runs from message 2 after resume. When the adapter already has rows it only redraws them. A
     * load starts only when the list is empty, for example on first display or after a load that
     * yielded nothing. Unlike pull refresh, it also shows the header spinner itself with
     * startRefresh.
     */
    private void reloadVideos() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter == null || adapter.getCount() <= 0) {

            hideEmptyView();
            listView.setVisibility(View.VISIBLE);
            try {
                setEmptyHint("您的网络不太给力，换个地方试试吧");
                // The first load passes true where pull refresh passes false. A false return leads
                // straight to the empty state, and no timeout is armed.
                boolean doLoad = loader.load(true);
                if (doLoad) {
                    listView.startRefresh(false);
                    // Removing any earlier timeout before arming a new one leaves at most one
                    // pending, so it always counts five seconds from the latest load.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 5000);
                } else {
                    showEmptyState();
                }

            } catch (Exception e) {
                TLog.logException(e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (topicId != null)
            outState.putString("id", topicId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing first means several quick resumes queue only one reload, 300 ms after the last
        // one.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 300);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private class VideoLoadCallback implements VideoListLoader.LoadCallback {

        @Override
        public void onResult(Downloader.ResultCode code, final List<NewsVideo> videos) {
            // Results that arrive after the activity is gone are ignored, so no view is touched.
            if (isActivityGone()) {
                return;
            }

            if (Downloader.ResultCode.FROM_LOCAL == code || Downloader.ResultCode.SUCCESS == code) {
                final boolean fromLocal = Downloader.ResultCode.FROM_LOCAL == code;
                final boolean isOk = Downloader.ResultCode.SUCCESS == code;
                // This condition equals isOk, so only a network SUCCESS cancels the timeout. A
                // FROM_LOCAL result shows cached rows but leaves the timeout armed. Unless a
                // network result follows within five seconds, message 1 cancels the loader and
                // stops the spinner. The cached rows stay, because showEmptyState hides only a
                // list that has none.
                if (!fromLocal && isOk)
                    handler.removeMessages(1);

                postToMainLooper(new Runnable() {

                    @Override
                    public void run() {
                        hideEmptyView();
                        listView.setVisibility(View.VISIBLE);
                        refreshHeader.setTime(System.currentTimeMillis());
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // A null or empty list keeps any rows already in the adapter and switches
                        // the hint to the no-data text before showing the empty state.
                        if (videos != null && videos.size() > 0) {
                            adapter.setItems(videos);
                        } else {
                            setEmptyHint("暂无相关数据！");
                            showEmptyState();
                        }
                    }
                });
            } else {
                // Any other result code drops the timeout and shows the empty state right away
                // through message 3.
                handler.removeMessages(1);
                handler.sendEmptyMessage(3);
            }
        }

    }

    /**
     * Timeout path: stops both the header and footer spinners, then cancels the pending load.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        loader.cancel();
    }

    /**
     * A null adapter counts as empty. When rows are present, only the spinners stop and the list
     * stays visible.
     */
    private void showEmptyState() {
        listView.stopRefresh();
        listView.stopLoadMore();

        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    /**
     * Called on the pull gesture. It follows the same flow as reloadVideos but always loads,
     * whatever the adapter holds, and does not start the header spinner itself.
     */
    protected void onPullRefresh() {
        if (listView != null) {
            if (loader != null) {
                listView.setPullLoadEnable(false);
            }
            try {
                if (loader != null) {
                    setEmptyHint("您的网络不太给力，换个地方试试吧");
                    boolean doLoad = loader.load(false);
                    if (doLoad) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 5000);
                    } else {
                        showEmptyState();
                    }
                }
            } catch (Exception e) {
                TLog.logException(e);
            }
        }
    }

    static class VideoHandler extends Handler {
        private WeakReference<CompetitionVideosFragment> fragmentRef;

        VideoHandler(CompetitionVideosFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CompetitionVideosFragment fragment = fragmentRef.get();
            if (fragment != null)
                if (msg.what == 1) {
                    fragment.stopRefresh();
                    fragment.showEmptyState();
                } else if (msg.what == 2) {
                    fragment.reloadVideos();
                } else if (msg.what == 3) {
                    fragment.showEmptyState();
                }
        }
    }
}
