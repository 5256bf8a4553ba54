/*
 * Shows one user's betting (guess) page: a profile header, score statistics, a paged list of bet
 * records and, on the user's own page, an exchange-history goods view. The user id comes from the
 * fragment arguments. setupContent decides whether the page belongs to the logged-in session,
 * wires pull-to-refresh and starts the first load. loadData drives a BetRecordLoader, a
 * GuessLoader score query and, for the owner, the exchange history. The results return through
 * callbacks that update the views on the main thread. Both the firstPage flag and the pull mode
 * decide whether bet results replace or extend the list and whether pulling up is allowed.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.main.UsersLoadHelper;
import com.tencent.qt.sns.activity.user.score.ScoreChangeEvent;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户竞猜记录
 */
public class GuessUserFragment extends CFFragment {
    private EmptyView emptyView3;//竞猜列表为空
    protected ListView listView;
    private BetRecordAdapter betRecordAdapter;
    private GuessGoodsView goodsView;

    private PullToRefreshScrollView refreshScrollView;
    private ILoadingLayout loadingLayout;
    /**
     * True until a network result has been applied. While it is true, incoming bet records replace
     * the adapter data instead of being appended.
     */
    private boolean firstPage = true;
    /**
     * True only when the page's uuid equals the current session id. It gates the exchange history,
     * the score subscription and the progress dialog.
     */
    private boolean isMine;
    private TextView winNumText, joinNumText, profitScoreText, scoreText, userNameText;
    private RoundedImageView headIcon;
    private String uuid;
    private UsersLoadHelper usersLoadHelper;

    /**
     * Builds the argument bundle that readArguments later reads back under the same "uuid" key.
     * Returns null only if creating the bundle throws.
     */
    public static Bundle newArguments(String uuid) {
        Bundle bundle = null;
        try {
            bundle = new Bundle();
            bundle.putString("uuid", uuid);
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }
        return bundle;
    }

    /**
     * Copies the "uuid" argument into the field. A null bundle leaves uuid null, which
     * setupContent then treats as not the user's own page.
     */
    protected void readArguments(Bundle bundle) {
        if (bundle != null) {
            try {
                uuid = bundle.getString("uuid");
                if (!TextUtils.isEmpty(uuid)) {
                    TLog.log("GuessUserFragment", "uuid from param:" + uuid);
                } else {
                    TLog.log("GuessUserFragment", "uuid from param is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guess_mine_layout;
    }

    @Override
    protected void onContentViewCreated(View rootView) {
        emptyView3 = (EmptyView) rootView.findViewById(R.id.empty_layout);
        emptyView3.setVisibility(View.GONE);
        emptyView3.setHint("您当前还未参与过任何下注，\n快去赛事竞猜试试手气吧。");

        listView = (ListView) rootView.findViewById(R.id.xListView);
        listView.setDividerHeight(0);

        goodsView = (GuessGoodsView) rootView.findViewById(R.id.guess_goods_view);

        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.mall_mine_view);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        winNumText = (TextView) rootView.findViewById(R.id.tv_win_num);
        profitScoreText = (TextView) rootView.findViewById(R.id.tv_profit_score);
        joinNumText = (TextView) rootView.findViewById(R.id.tv_join_num);
        scoreText = (TextView) rootView.findViewById(R.id.tv_score);
        headIcon = (RoundedImageView) rootView.findViewById(R.id.head_icon);
        userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
    }

    @Override
    protected void setupContent() {
        goodsView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(uuid) && uuid.equals(AuthorizeSession.getInstance().getSessionId())) {
            isMine = true;
        } else {
            isMine = false;
        }

        // Starts with pull-down only. BetRecordCallback switches to BOTH once a result with data
        // reports finished, which enables the pull-up branch that calls loadData(false).
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingLayout = refreshScrollView.getLoadingLayoutProxy(true, false);
        loadingLayout.setRefreshingLabel("加载中...");
        loadingLayout.setPullLabel("向下拉刷新");
        loadingLayout.setReleaseLabel("释放刷新");
        updateLastUpdatedLabel(System.currentTimeMillis());

        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData(false);
            }
        });

        //用户
        User user = DataCenter.getInstance().getUser(uuid, null,
                DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        // Uses the locally cached user if there is one. Otherwise it fetches the user by uuid and,
        // on success, reads the local store again to show it. A failed fetch leaves the header
        // empty.
        if (user != null) {
            showUser(user);
        } else if (!TextUtils.isEmpty(uuid)) {
            usersLoadHelper = new UsersLoadHelper(getContext());
            usersLoadHelper.setListener(new UsersLoadHelper.OnUserLoadListener() {
                @Override
                public void onLoaded(boolean isSuccess) {
                    if (isSuccess) {
                        User user = DataCenter.getInstance().getUser(uuid, null,
                                DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                        showUser(user);
                    }
                }
            });
            List<String> uuids = new ArrayList<>();
            uuids.add(uuid);
            usersLoadHelper.loadUsers(uuids);
        }

        //投注列表
        betRecordAdapter = new BetRecordAdapter(getContext(), isMine);
        listView.setAdapter(betRecordAdapter);

        goodsLoader = new GuessLoader();
        goodsListener = new GoodsExchangeListener();
        betRecordLoader = new BetRecordLoader();
        betRecordCallback = new BetRecordCallback();
        betRecordLoader.setCallback(betRecordCallback);

        // Only another user's page shows a progress dialog, so stopRefresh dismisses it only in
        // that case.
        if (!isMine) {
            showProgressDialog();
        }

        loadData(true);
        // Subscribes after the first load so that later score changes refresh the numbers.
        // onDestroy removes the subscription under the same isMine check.
        if (isMine) {
            NotificationCenter.getInstance().subscribe(ScoreChangeEvent.class, scoreSubscriber);
        }
    }

    @Override
    public void onDestroy() {
        // Depends on isMine still having the value that setupContent used when subscribing.
        if (isMine) {
            NotificationCenter.getInstance().unsubscribe(ScoreChangeEvent.class, scoreSubscriber);
        }
        super.onDestroy();
    }

    private Subscriber<ScoreChangeEvent> scoreSubscriber = new Subscriber<ScoreChangeEvent>() {
        @Override
        public void onEvent(ScoreChangeEvent event) {
            loadScore();
        }
    };

    /**
     * Does nothing for a null user. Tapping the avatar opens the profile of the page's uuid, not
     * of the passed user object.
     */
    private void showUser(User user) {
        if (user != null) {
            userNameText.setText(user.getShowName());
            if (user.getHeadUrl(0) != null) {
                TGPImageLoader.displayImage(user.getHeadUrl(0), headIcon, R.drawable.image_default_icon);
            }
            headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentGuestJumperHelp.jumpToGuestProfile(getActivity(), uuid, "下注记录");
                }
            });
        }
    }

    /**
     * Formats the time as a date and time to the second, for example 0 ms gives "1970-01-01
     * 00:00:00" in UTC, with two spaces between date and time.
     */
    public void updateLastUpdatedLabel(long updateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String dateString = format.format(new Date(updateTime));
        // Before setupContent sets up loadingLayout, the label update is skipped.
        if (loadingLayout != null) {
            loadingLayout.setLastUpdatedLabel("上次更新：" + dateString);
        }
    }

    /**
     * Queries the score for this uuid. The callback returns early if the activity is gone, ignores
     * a failed or null result, and posts the view updates to the main looper.
     */
    private void loadScore() {
        goodsLoader.queryUserScore(uuid, new GuessLoader.UserScoreListListener() {
            @Override
            public void onUserScoreResult(boolean result, final UserScoreInfo scoreInfo) {
                if (isActivityGone()) {
                    return;
                }
                if (result && scoreInfo != null) {
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            // The profit field shows wrongCount, and the join field below shows
                            // correctCount, as the code stands.
                            profitScoreText.setText(Long.toString(scoreInfo.wrongCount));
                            // The %d placeholder needs an integral score. The result is
                            // parsed as HTML so the number gets the orange font colour.
                            scoreText.setText(Html.fromHtml(String.format("剩余积分：<font color=\"#ea5d31\">%d</font>", scoreInfo.score)));

                            // The percentage is rank / correctCount * 100. For example rank 3 and
                            // correctCount 8 give "37.50%". If either value is zero, it shows
                            // "0%", which also avoids dividing by a zero correctCount.
                            if (scoreInfo.correctCount != 0 && scoreInfo.rank != 0) {
                                winNumText.setText(String.format("%.2f%%", scoreInfo.rank * 1.0f / scoreInfo.correctCount * 100));
                            } else {
                                winNumText.setText("0%");
                            }
                            joinNumText.setText(Long.toString(scoreInfo.correctCount));
                        }
                    });

                }

            }

        });
    }


    //兑换记录
    private GuessLoader goodsLoader;
    private GuessLoader.GoodsExchangeHistoryListener goodsListener;
    private BetRecordLoader betRecordLoader;
    private BetRecordLoader.LoadCallback betRecordCallback;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uuid", uuid);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }


    /**
     * Shows the empty hint only when the adapter has no rows, so a failed or empty later page
     * keeps the rows already shown.
     */
    private void showEmptyOrError() {
        stopRefresh();
        if (betRecordAdapter == null || betRecordAdapter.getCount() == 0) {
            emptyView3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载竞猜数据
     */
    protected void loadData(boolean resetPage) {
        if (listView != null) {
            if (resetPage) {
                firstPage = true;
                betRecordLoader.setPage(1);
                loadScore();
            }

            emptyView3.setVisibility(View.GONE);
            try {
                if (goodsLoader != null && isMine && resetPage) {
                    goodsLoader.queryExchangeHistory(goodsListener, resetPage);
                }
                if (betRecordLoader != null) {
                    betRecordLoader.loadBetRecords(resetPage, uuid);
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
    }


    /**
     * Sets the list height to 160dp per row plus 5 pixels, for example 3 rows at density 2 give 3
     * × 320 + 5 = 965 px. With no rows it is 5 px, and the scroll view then returns to the top.
     */
    public void setListViewHeight(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            // 每项按固定 160dp 计算高度
            int totalHeight = (listAdapter.getCount() > 0 ? DeviceManager.dpToPx(CFContext.getContext(), 160.0F) : 0)
                    * listAdapter.getCount() + 5;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
            refreshScrollView.scrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from every result path so that the pull indicator and any dialog always close.
     */
    protected void stopRefresh() {
        if (!isMine) {
            dismissProgressDialog();
        }
        if (refreshScrollView != null) {
            refreshScrollView.onRefreshComplete();
        }
    }


    //==========兑换记录===============//
    private class GoodsExchangeListener implements GuessLoader.GoodsExchangeHistoryListener {

        @Override
        public void onHistoryResult(Downloader.ResultCode resultCode, final List<ExchangeInfo> exchanges) {
            if (Downloader.ResultCode.FROM_LOCAL == resultCode || Downloader.ResultCode.SUCCESS == resultCode) {
                MainLooper.getInstance();
                MainLooper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        stopRefresh();
                        if (exchanges != null && exchanges.size() > 0) {
                            goodsView.setVisibility(View.VISIBLE);
                            goodsView.setData(exchanges);
                        } else {
                            goodsView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                UIUtil.showToast(getContext(), "获取兑换记录失败！", false);
            }
        }
    }

    //==========下注记录===============//
    private class BetRecordCallback implements BetRecordLoader.LoadCallback {

        @Override
        public void onResult(Downloader.ResultCode resultCode, final MyBetsResult result) {
            if (Downloader.ResultCode.FROM_LOCAL == resultCode || Downloader.ResultCode.SUCCESS == resultCode) {
                final boolean isSuccess = Downloader.ResultCode.SUCCESS == resultCode;
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // An empty or null page counts as no data. It does not clear rows already
                        // shown, because showEmptyOrError checks the adapter count.
                        boolean hasData = result != null && result.bets != null && result.bets.size() > 0;
                        if (hasData) {
                            stopRefresh();
                            if (firstPage) {
                                emptyView3.setVisibility(View.GONE);
                                betRecordAdapter.setData(result.bets);
                            } else {
                                betRecordAdapter.addData(result.bets);
                            }

                            setListViewHeight(listView);
                        } else {
                            showEmptyOrError();
                        }

                        // Pull-up is enabled only when this result has data and its finished flag
                        // is true. Every other case returns to pull-down only.
                        if (hasData && result.finished) {
                            refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        // Only a network result clears firstPage. A cached first page followed by
                        // the network first page therefore replaces the rows instead of appending
                        // them twice.
                        if (isSuccess) {
                            firstPage = false;
                            updateLastUpdatedLabel(System.currentTimeMillis());
                        }
                    }
                }, 300);
            } else {
                MainLooper.getInstance();
                MainLooper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityGone()) {
                            showEmptyOrError();
                        }
                    }
                });
            }
        }
    }
}
