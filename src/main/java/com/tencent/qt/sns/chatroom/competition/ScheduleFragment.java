/*
 * Lists competitions in a pull-to-refresh tab, leaving out the one whose matchId equals the
 * current gameId, and scrolls to a computed target row. onLoadContent inflates and sets up the
 * list, then loads from cache; pull-to-refresh and GameChangeEvent notifications reload without
 * the cache. loadCallback filters the results, picks targetPosition and fills the adapter. The
 * scroll listener shows a bottom hint with an up or down arrow whenever that row is off-screen
 * after scrolling stops, and tapping the hint scrolls back to it. The subscription made in
 * setupContent is removed in onDestroy.
 */
package com.tencent.qt.sns.chatroom.competition;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.component.base.CFLazyTabFragment;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionListItemAdapter;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionListLoader;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;

import java.util.ArrayList;
import java.util.List;

public class ScheduleFragment extends CFLazyTabFragment {
    @InjectView(R.id.xListView)
    private QTListView listView;

    @InjectView(R.id.bottom_hint)
    private View bottomHint;

    @InjectView(R.id.iv_arrow)
    private ImageView arrowIcon;

    private CompetitionListItemAdapter adapter;

    private String competitionId;
    private String gameId;

    private QTListViewHeader refreshHeader;
    private CompetitionListLoader loader;
    /**
     * The list owned here and handed to the adapter; results are cleared and added in place rather
     * than replacing the list.
     */
    private List<Competition> competitions = new ArrayList<>();

    /**
     * A game change updates the excluded match id before reloading, so the new game drops out of
     * the list.
     */
    Subscriber<GameChangeEvent> gameChangeSubscriber = new Subscriber<GameChangeEvent>() {
        @Override
        public void onEvent(GameChangeEvent event) {
            gameId = event.gameId;
            loadCompetitions(false);
        }
    };

    /**
     * Only refresh reloads; load-more is disabled in setupContent, so onLoadMore stays empty.
     */
    private QTListView.IXListViewListener listListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadCompetitions(false);
        }

        @Override
        public void onLoadMore() {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_competition_schedule;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        InjectUtil.inject(this, contentView);
    }

    /**
     * Index of the row to scroll to within the filtered list; -1 until results arrive.
     */
    private int targetPosition = -1;

    @Override
    protected void setupContent() {
        super.setupContent();
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(listListener);
        listView.setOnScrollListener(new QTListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }
            // Updated by onScroll so the idle check can test whether the target row is on screen.
            private int firstVisibleItem = 0;
            private int visibleItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The target is visible when first <= target < first + count; for example
                    // first 3 and count 5 show an up arrow for target 2, a down arrow for target 8
                    // and hide the hint for target 5.
                    if (!(targetPosition >= firstVisibleItem && targetPosition < firstVisibleItem + visibleItemCount)) {
                        bottomHint.setVisibility(View.VISIBLE);
                        if (firstVisibleItem > targetPosition) {
                            arrowIcon.setImageResource(R.drawable.move_up);
                        } else if (targetPosition >= firstVisibleItem + visibleItemCount) {
                            arrowIcon.setImageResource(R.drawable.move_down);
                        }
                        bottomHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Scrolling hides the hint at once; the next idle state shows it
                                // again if the row is still off-screen.
                                listView.smoothScrollToPosition(targetPosition);
                                bottomHint.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        bottomHint.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                firstVisibleItem = first;
                visibleItemCount = visibleCount;
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            competitionId = args.getString("competitionId");
            gameId = args.getString("gameId");
        }
        adapter = new CompetitionListItemAdapter(getActivity(), "赛事聊天室");
        listView.setAdapter(adapter);
        loader = new CompetitionListLoader(competitionId);
        loader.setLoadCallback(loadCallback);
        // Subscribed once the content is set up and removed in onDestroy; each event reloads the
        // list.
        NotificationCenter.getInstance().subscribe(GameChangeEvent.class, gameChangeSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().unsubscribe(GameChangeEvent.class, gameChangeSubscriber);
        super.onDestroy();
    }

    private void loadCompetitions(boolean fromCache) {
        // When the loader declines to start, the empty state shows at once instead of waiting for
        // a callback.
        if (!loader.startLoad(fromCache)) {
            showEmptyState();
        }
    }

    CompetitionListLoader.LoadCallback loadCallback = new CompetitionListLoader.LoadCallback() {
        @Override
        public void onResult(final Downloader.ResultCode resultCode, final List<Competition> competitions) {
            // Results arriving after the activity is gone are dropped; the rest are posted to the
            // main thread because they touch views.
            if (isActivityGone()) return;
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    if (resultCode != Downloader.ResultCode.SUCCESS && resultCode != Downloader.ResultCode.FROM_LOCAL) {
                        showEmptyState();
                    } else if (competitions == null || competitions.size() == 0) {
                        showEmptyState();
                    } else {
                        List<Competition> all = new ArrayList<>();
                        for (int i = 0; i < competitions.size(); i++) {
                            // Leaves out the competition equal to the current game; a null gameId
                            // keeps all of them.
                            if (!competitions.get(i).matchId.equals(gameId)) {
                                all.add(competitions.get(i));
                            }
                        }
                        try {
                            if (all.size() > 0) {
                                targetPosition = -1;
                                // Looks for the last not-started row in a run followed by a
                                // different status and picks the next row when that one is live,
                                // otherwise the not-started row itself. For example statuses
                                // not-started, not-started, live give 2; not-started then a
                                // finished-type status give 0; a list ending in not-started with
                                // no earlier match gives the last index.
                                for (int i = 0; i < all.size(); i++) {
                                    if (i == all.size() - 1 && all.get(i).status == Competition.STATUS_NOT_STARTED) {
                                        targetPosition = i;
                                        break;
                                    } else if (i == all.size() - 1 || all.get(i).status != Competition.STATUS_NOT_STARTED || all.get(i+1).status == Competition.STATUS_NOT_STARTED) {
                                        continue;
                                    } else {
                                        if (all.get(i + 1).status == Competition.STATUS_LIVE) {
                                            targetPosition = i + 1;
                                        } else {
                                            targetPosition = i;
                                        }
                                        break;
                                    }
                                }
                                if (targetPosition == -1) {
                                    // With no match, the first row is the target.
                                    targetPosition = 0;
                                }

                                hideEmptyView();
                                listView.setVisibility(View.VISIBLE);
                                refreshHeader.setTime(System.currentTimeMillis());
                                listView.stopRefresh();

                                ScheduleFragment.this.competitions.clear();
                                ScheduleFragment.this.competitions.addAll(all);
                                adapter.setCompetitions(ScheduleFragment.this.competitions);
                                // Jumps without animation; row 0 needs no jump.
                                if (targetPosition > 0) {
                                    listView.setSelection(targetPosition);
                                }

                            } else {
                                // Everything filtered out, as when the only competition is the
                                // current game, shows the empty state.
                                showEmptyState();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Hides the list and stops the refresh spinner so a failed pull does not keep spinning.
     */
    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        listView.stopRefresh();
        showEmptyText("暂无相关数据");
    }

    @Override
    protected void onLoadContent(View contentView) {
        // The lazy tab inflates its stub only now, so injection, setup and the first cached load
        // happen on first display.
        InjectUtil.inject(this, inflateContentStub(getLayoutId()));
        setupContent();
        loadCompetitions(true);
    }
}
