/*
 * Shows the match list of one topic with pull-to-refresh and an empty view, loading through a
 * CompetitionListLoader built from the "id" argument. A delayed message 2 after resume starts the
 * first load when the list is empty, pull refresh reloads whatever the list holds, and message 3
 * shows the empty state when a load fails; there is no timeout. Each successful result is applied
 * to the adapter 300 ms later through the handler. Inside CompetitionTopicActivity, the first
 * non-empty result also scrolls the list once to a match picked from the statuses.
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
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;

import java.lang.ref.WeakReference;
import java.util.List;

public class CompetitionsFragment extends CFFragment implements TabIndex {

    private final Handler handler = new CompetitionHandler(this);

    protected QTListView listView;
    QTListViewHeader refreshHeader;
    CompetitionListItemAdapter adapter;
    private CompetitionListLoader loader;
    private String topicId;
    int tabIndex = 0;
    private boolean inTopicActivity = false;
    private boolean inGuessActivity = false;
    /**
     * Set once a scroll to scrollPosition has happened, so later results, such as a pull refresh,
     * keep the user's place.
     */
    private boolean hasScrolledToPosition = false;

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
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // Checked once when the view is created; inTopicActivity turns on the scroll-to-match
        // step.
        inTopicActivity = getActivity() instanceof CompetitionTopicActivity;
        inGuessActivity = getActivity() instanceof GuessActivity;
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

        // The adapter gets a label string that differs from the one the guess list passes.
        adapter = new CompetitionListItemAdapter(getActivity(), "从赛程安排进入");
        listView.setAdapter(adapter);

        // A null topicId, from missing arguments, is passed to the loader as is.
        loader = new CompetitionListLoader(topicId);
        loader.setLoadCallback(new CompetitionLoadCallback());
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

    private class CompetitionLoadCallback implements CompetitionListLoader.LoadCallback {

        @Override
        public void onResult(Downloader.ResultCode code, final List<Competition> competitions) {

            // Reset on every result. The runnable scrolls only for positions above 0, so both -1
            // and 0 mean no scroll.
            scrollPosition = -1;

            if (Downloader.ResultCode.FROM_LOCAL == code || Downloader.ResultCode.SUCCESS == code) {
                final boolean fromLocal = Downloader.ResultCode.FROM_LOCAL == code;
                final boolean isOk = Downloader.ResultCode.SUCCESS == code;
                TLog.log("CompetitionsFragment", "onLoaded " + " code:" + code);

                // in the topic page, jump to the last not-started match (or the live one right after it)
                if (!hasScrolledToPosition && inTopicActivity && competitions != null) {
                    try {
                        // Stops at the first not-started match whose next item has another status,
                        // or at a not-started last item. Statuses [not started, not started, live,
                        // ended] reach i = 1, whose next is live, giving 2. [ended, not started,
                        // ended] gives 1. [not started, ended] gives 0, which is not scrolled to.
                        // A list with no not-started match leaves -1.
                        for (int i = 0; i < competitions.size(); i++) {
                            if (i == (competitions.size() - 1))
                                if (competitions.get(i).status == Competition.STATUS_NOT_STARTED) {
                                    scrollPosition = i;
                                    break;
                                }
                            if (i != (competitions.size() - 1))
                                if (competitions.get(i).status == Competition.STATUS_NOT_STARTED)
                                    if (competitions.get(i + 1).status != Competition.STATUS_NOT_STARTED)
                                        if (competitions.get(i + 1).status == Competition.STATUS_LIVE) {
                                            scrollPosition = i + 1;
                                            break;
                                        } else {
                                            scrollPosition = i;
                                            break;
                                        }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The runnable reads scrollPosition only when it runs. A second result within 300
                // ms therefore replaces the position the first one computed.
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

                            if (scrollPosition > 0 && inTopicActivity) {
                                hasScrolledToPosition = true;

                                listView.setSelection(scrollPosition);
                            }

                        } else {
                            // A null or empty result keeps the previous rows and shows the empty
                            // view only when the adapter has none.
                            setEmptyHint("暂无相关数据！");
                            showEmptyState();
                        }
                    }
                }, 300);

            } else {
                // On failure, message 3 stops the spinner and hides the list only if it has no
                // rows.
                handler.sendEmptyMessage(3);
            }
        }

    }

    private void showEmptyState() {
        listView.stopRefresh();
        listView.stopLoadMore();

        // A null adapter leaves the views as they are; the empty view appears only for an existing
        // adapter with no rows.
        if (adapter != null && adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    /**
     * Pull gesture handler: it always reloads with false, and on a false return it shows the empty
     * state at once.
     */
    protected void onPullRefresh() {
        if (listView != null) {
            if (loader != null) {
                listView.setPullLoadEnable(false);
            }
            try {
                if (loader != null) {
                    setEmptyHint("您的网络不太给力，换个地方试试吧");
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

    static class CompetitionHandler extends Handler {
        private WeakReference<CompetitionsFragment> fragmentRef;

        CompetitionHandler(CompetitionsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CompetitionsFragment fragment = fragmentRef.get();
            if (fragment != null)
                if (msg.what == 2) {
                    fragment.reloadCompetitions();
                } else if (msg.what == 3) {
                    fragment.showEmptyState();
                }
        }
    }

    /**
     * Index for setSelection computed by the load callback; -1 when no match was found.
     */
    int scrollPosition = -1;

    /**
     * Runs from message 2 after resume. With rows present it only redraws them. Otherwise it
     * reveals the list, starts the first load with true and shows the header spinner, or shows the
     * empty state if startLoad returns false.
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
