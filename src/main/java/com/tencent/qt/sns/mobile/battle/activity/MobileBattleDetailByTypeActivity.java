/*
 * Shows a signed-in player's career statistics for one game mode, chosen from a title-bar dialog,
 * as a list with mode-specific summary headers. The intent supplies area, open id, platform, mode
 * and optional ladder data; initContentView checks them and the session token, builds the list,
 * and starts the history request and, if needed, the ladder request. Choosing another mode in the
 * dialog rebuilds the headers and adapter, then requests that mode's history. The mode field is
 * shared state: it picks which headers are shown, which row layout the adapter uses and which
 * summary view a response fills.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryTotalMatchInfoByModeInfo;
import com.tencent.protocol.cfm_game_proxy_protos.game_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.qtl.ui.util.UIUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleReportHelper;
import com.tencent.qt.sns.mobile.battle.GameModeInfo;
import com.tencent.qt.sns.mobile.battle.LadderMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserGuildAndLadderProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserHistoryTotalMatchInfoByTypeProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleByTypeTopView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleGameTypeDialog;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleHistoryTotalMatchInfoView;
import com.tencent.qt.sns.mobile.battle.view.MobileUserLadderInfoView;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.List;

/**
 * 生涯按照游戏模式分类显示
 *
 */
public class MobileBattleDetailByTypeActivity extends TitleBarActivity {

    /**
     * Filled by InjectUtil.inject in initLayout, so it is null before that hook runs.
     */
    @InjectView(value = R.id.xListView)
    private QTListView listView;
    private QTListViewHeader header;
    private HistoryAdapter adapter;

    private MobileUserLadderInfoView ladderInfoView;
    private MobileBattleHistoryTotalMatchInfoView historyInfoView;
    private MobileBattleByTypeTopView topView;
    private View statsTitleView;

    /**
     * Mode currently shown; the dialog changes it, and refreshHeaders, updateSummary,
     * getItemViewType and requestHistoryData all read it.
     */
    private int gameType;
    private int areaId;
    private String gameOpenId;
    private int platType;
    private String userToken;

    private MobileBattleGameTypeDialog gameTypeDialog;
    /**
     * Comes from the intent or, when that is absent, from the ladder request; it is pushed into
     * ladderInfoView whenever both exist.
     */
    private LadderMatchDetailInfoSerial ladderMatchInfo;
    private TextView titleView2;
    /**
     * Two 10dp header gaps; only ladder mode uses both, the other modes use the first one.
     */
    private View[] spacerViews;

    /**
     * Missing int extras come back as -1 and missing strings or ladder data as null;
     * initContentView treats -1 and empty as invalid. A thrown exception is only printed, so later
     * fields keep their earlier values.
     */
    protected void parseIntent() {
        try {
            areaId = getIntent().getIntExtra("area_id", -1);
            gameOpenId = getIntent().getStringExtra("game_open_id");
            platType = getIntent().getIntExtra("plat_type", -1);
            gameType = getIntent().getIntExtra("game_type", -1);
            ladderMatchInfo = (LadderMatchDetailInfoSerial) getIntent().getSerializableExtra("user_ladder_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // The session id is sent as the uuid of both requests, so an empty one closes the screen
        // below.
        userToken = AuthorizeSession.getInstance().getSessionId();
        // Every field checked here comes from parseIntent, so that must run first; ladderMatchInfo
        // is not checked because it can be fetched.
        if (gameType == -1 || areaId == -1 || platType == -1 || TextUtils.isEmpty(userToken) || TextUtils.isEmpty(gameOpenId)) {
            finish();
            return;
        }

        // The list and its headers must exist first, because response callbacks write into the
        // adapter and header views.
        initListView();
        requestHistoryData();
        // Skips the network call when the caller already passed ladder data through the intent.
        if (ladderMatchInfo == null) {
            requestLadderInfo();
        }
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        parseIntent();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.inject(this, this);
    }

    private void showGameTypeDialog() {
        // Dismisses any dialog still open, so at most one dialog is live when the title is tapped
        // again.
        if (gameTypeDialog != null) {
            gameTypeDialog.dismiss();
        }
        gameTypeDialog = new MobileBattleGameTypeDialog(activity, titleView.getRootView(), gameType);
        gameTypeDialog.show();
        gameTypeDialog.setListener(new MobileBattleGameTypeDialog.OnSelectedListener() {
            @Override
            public void onModeSelected(GameModeInfo gameModeInfo) {
                // A null selection is ignored; otherwise the title, headers, adapter and data all
                // switch to the new mode, and the view is counted for reporting.
                if (gameModeInfo != null) {
                    gameType = gameModeInfo.modeType;
                    setTitleForGameType(gameType);
                    // 重新加载header
                    reloadHeaders();
                    // 重新请求生涯数据
                    requestHistoryData();

                    BattleReportHelper.reportModeViewCount(GameModeInfo.getModeName(gameType));
                }
            }
        });
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // Tappable title with a down arrow beside the text, showing the current mode name and
        // opening the mode dialog; setTitleForGameType later writes into it, so it must exist
        // before initListView runs.
        titleView2 = new TextView(this);
        titleView2.setTextSize(18f);
        titleView2.setTextColor(getResources().getColor(R.color.white));
        titleView2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
        titleView2.setCompoundDrawablePadding(DeviceManager.dpToPx(activity, 5f));
        setTitleContent(titleView2);

        // Wraps its text but fills the bar height, centred, so the whole bar height is clickable.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        titleView2.setLayoutParams(params);
        titleView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameTypeDialog();
            }
        });
    }

    private void initListView() {
        super.initData();

        // Relies on titleView2 from initTitleViewHeight being in place already.
        setTitleForGameType(gameType);
        header = listView.getRefreshHeader();
        // The refresh header gets its texts and time, yet both pull gestures are turned off just
        // below, so the empty listener callbacks are not expected to do work.
        header.setHint("释放刷新", "向下拉刷新", "加载中...");
        header.reset();
        header.setTime(System.currentTimeMillis());

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listViewListener);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        createHeaderViews();
    }

    /**
     * Fills whichever summary header refreshHeaders showed for the current mode. Drama and
     * cooperation both use topView under different titles, and the three combat modes use
     * historyInfoView; any other mode leaves both untouched.
     */
    private void updateSummary(MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Result result) {
        if (gameType == game_type.GAME_TYPE_DRAMA_BATTLE.getValue()) {
            topView.setData(result.currentPassThrough, NumberUtils.integerToString(result.passThroughStars));
        } else if (gameType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()) {
            topView.setData(NumberUtils.integerToString(result.totalMatchNum), NumberUtils.integerToString(result.totalKillNum));

        } else if (gameType == game_type.GAME_TYPE_CLASSICAL_COMBAT.getValue() ||
                gameType == game_type.GAME_TYPE_LEISURE_COMBAT.getValue() ||
                gameType == game_type.GAME_TYPE_LADDER_MATCH.getValue()) {

            historyInfoView.setData(result.totalMatchNum, result.winRate, result.kd, result.headShootRate, result.grenadeKillRate, result.knifeKillRate);
        }
    }

    private void setTitleForGameType(int gameType) {
        // The mode name comes from GameModeInfo, so an unknown mode shows whatever getModeName
        // returns for it.
        titleView2.setText(GameModeInfo.getModeName(gameType));
    }


    /**
     * Builds every possible header once; refreshHeaders then chooses which of them to attach for
     * the current mode.
     */
    private void createHeaderViews() {
        historyInfoView = new MobileBattleHistoryTotalMatchInfoView(activity);
        ladderInfoView = new MobileUserLadderInfoView(activity);
        // Intent ladder data is shown at once; otherwise requestLadderInfo fills this view when
        // its response arrives.
        if (ladderMatchInfo != null) {
            ladderInfoView.setData(ladderMatchInfo);
        }
        topView = new MobileBattleByTypeTopView(activity);

        statsTitleView = createStatsTitleView(activity);
        spacerViews = new View[2];
        for (int i = 0; i < spacerViews.length; i++) {
            spacerViews[i] = createSpacerView(activity);
        }

        refreshHeaders();
    }

    /**
     * Detaches every header that any mode may have added before adding the ones for the current
     * mode, so switching modes never leaves duplicates.
     */
    private void refreshHeaders() {
        listView.removeHeaderView(topView);
        listView.removeHeaderView(historyInfoView);
        listView.removeHeaderView(ladderInfoView);
        listView.removeHeaderView(statsTitleView);
        for (int i = 0; i < spacerViews.length; i++) {
            listView.removeHeaderView(spacerViews[i]);
        }
        // Headers are added while no adapter is set, since older Android versions reject
        // addHeaderView after setAdapter; the new adapter also starts empty, clearing the previous
        // mode's rows until the new response lands.
        listView.setAdapter(null);

        // Worked case: ladder mode gives history summary, gap, ladder card, gap, then the stats
        // title; a mode matching no branch gets only the stats title.
        if (gameType == game_type.GAME_TYPE_LEISURE_COMBAT.getValue()) {
            listView.addHeaderView(historyInfoView);
            listView.addHeaderView(spacerViews[0]);
        } else if (gameType == game_type.GAME_TYPE_LADDER_MATCH.getValue()) {//天梯赛
            listView.addHeaderView(historyInfoView);
            listView.addHeaderView(spacerViews[0]);
            listView.addHeaderView(ladderInfoView);
            listView.addHeaderView(spacerViews[1]);
        } else if (gameType == game_type.GAME_TYPE_DRAMA_BATTLE.getValue()) {
            listView.addHeaderView(topView);
            // The titles are set on every rebuild because topView is shared with cooperation mode,
            // which uses other labels.
            topView.setTitle("通关进度:", "闯关星数:");
            listView.addHeaderView(spacerViews[0]);
        } else if (gameType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()) {
            topView.setTitle("总局数:", "累计杀敌:");
            listView.addHeaderView(topView);
            listView.addHeaderView(spacerViews[0]);
        } else if (gameType == game_type.GAME_TYPE_CLASSICAL_COMBAT.getValue()) {
            listView.addHeaderView(historyInfoView);
            listView.addHeaderView(spacerViews[0]);
        }
        // Always added last, so the per-mode statistics rows start directly below it.
        listView.addHeaderView(statsTitleView);

        adapter = new HistoryAdapter(activity);
        listView.setAdapter(adapter);
    }

    private View createSpacerView(Context context) {
        // 10dp height and full width; AbsListView.LayoutParams is used because the view becomes a
        // list header.
        int height = DeviceManager.dpToPx(context, 10f);
        View view = new View(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Delegates to refreshHeaders; it runs when the mode changes, after the headers were first
     * built by createHeaderViews.
     */
    private void reloadHeaders() {
        refreshHeaders();
    }

    private View createStatsTitleView(Context context) {
        TextView titleView = new TextView(context);
        titleView.setText("模式统计");
        titleView.setTextColor(getResources().getColor(R.color.text_normal_black));
        titleView.setTextSize(13f);
        titleView.setBackgroundColor(getResources().getColor(R.color.white));
        // Full width, 45dp tall, with 16dp left padding and vertically centred text, on a white
        // background.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(context, 45f));
        int padding = DeviceManager.dpToPx(context, 16f);
        titleView.setPadding(padding, 0, 0, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(params);
        return titleView;
    }

    /**
     * Non-static inner class so getItemViewType can read the activity's current mode; each mode
     * change replaces the whole adapter.
     */
    class HistoryAdapter extends BaseAdapter {
        private Context context;
        private List<HistoryTotalMatchInfoByModeInfo> items;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null list is accepted and makes getCount return 0.
         */
        private void setItems(List<HistoryTotalMatchInfoByModeInfo> list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public HistoryTotalMatchInfoByModeInfo getItemAt(int i) {
            return items == null ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Covers the type values 1 to 3 that getItemViewType returns, so each stays below this
            // count.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Only a non-null row in one of the five known modes gets a type. Any other row gets
            // -1, which ListView treats as a view that it does not recycle.
            HistoryTotalMatchInfoByModeInfo object = getItemAt(position);
            if (object != null) {
                int type = gameType;
                if (type == game_type.GAME_TYPE_DRAMA_BATTLE.getValue()) {//剧情副本
                    return 3;
                } else if (type == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()) {
                    return 2;
                } else if (type == game_type.GAME_TYPE_CLASSICAL_COMBAT.getValue() ||
                        type == game_type.GAME_TYPE_LEISURE_COMBAT.getValue() ||
                        type == game_type.GAME_TYPE_LADDER_MATCH.getValue()) {//天梯
                    return 1;
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Each call inflates a new row for the type instead of reusing convertView.
            int viewType = getItemViewType(position);
            View view;
            HistoryTotalMatchInfoByModeInfo object = getItemAt(position);
            switch (viewType) {
                case 1:
                    view = View.inflate(context, R.layout.mobile_battle_game_mode_list_item, null);
                    TextView name, win, totalWin, totalKill, killed, kd;
                    ProgressBar progressBar;
                    name = (TextView) view.findViewById(R.id.tv_name);
                    win = (TextView) view.findViewById(R.id.tv_win_percent_count);
                    totalWin = (TextView) view.findViewById(R.id.tv_win_count);
                    totalKill = (TextView) view.findViewById(R.id.tv_totalkill);
                    kd = (TextView) view.findViewById(R.id.tv_kd);
                    killed = (TextView) view.findViewById(R.id.tv_killed);

                    name.setText(ByteStringUtils.utf8OrEmpty(object.game_mode_name));
                    // Worked case: a win_rate of 0.4567 shows "45.67%" and the bar below gets
                    // (int) 45.67 = 45.
                    win.setText(String.format("%.2f%%", object.win_rate * 100));
                    totalWin.setText(String.format("胜场: %d", object.total_win_num));
                    totalKill.setText(NumberUtils.integerToString(object.kill_num));
                    killed.setText(NumberUtils.integerToString(object.killed_num));
                    kd.setText(String.format("%.2f", object.k_d));
                    progressBar = (ProgressBar) view.findViewById(R.id.pb_win);
                    progressBar.setProgress((int) (NumberUtils.getFloatValue(object.win_rate) * 100));
                    break;
                case 2:
                    view = View.inflate(context, R.layout.mobile_battle_game_mode_cooperation_item, null);
                    TextView name2, maxScore, maxPassThrough, killNum, currentTotalNum;
                    name2 = (TextView) view.findViewById(R.id.tv_name);
                    maxScore = (TextView) view.findViewById(R.id.tv_total_num);
                    maxPassThrough = (TextView) view.findViewById(R.id.tv_max_pass_through);
                    killNum = (TextView) view.findViewById(R.id.tv_kill_enemy_num);
                    // Same id as maxScore, so both names point at one TextView and the later
                    // setText sets what it shows.
                    currentTotalNum = (TextView) view.findViewById(R.id.tv_total_num);

                    maxScore.setText(NumberUtils.integerToString(object.max_score));
                    maxPassThrough.setText(NumberUtils.integerToString(object.max_pass_through));
                    killNum.setText(NumberUtils.integerToString(object.kill_num));
                    currentTotalNum.setText(NumberUtils.integerToString(object.current_mode_total_num));
                    name2.setText(ByteStringUtils.utf8OrEmpty(object.game_mode_name));
                    break;

                case 3://剧情副本
                    view = View.inflate(context, R.layout.mobile_battle_game_mode_drama_item, null);
                    TextView name3, progress;
                    ProgressBar progressBar3;

                    name3 = (TextView) view.findViewById(R.id.tv_name);
                    progress = (TextView) view.findViewById(R.id.tv_win_percent_count);
                    progressBar3 = (ProgressBar) view.findViewById(R.id.pb_win);
                    // pass_through_percent is scaled like a fraction; for example 0.8 gives
                    // progress 80.
                    progressBar3.setProgress((int) (NumberUtils.getFloatValue(object.pass_through_percent) * 100));
                    name3.setText(ByteStringUtils.utf8OrEmpty(object.game_mode_name));
                    progress.setText(ByteStringUtils.utf8OrEmpty(object.current_pass_through));
                    break;

                default:
                    // An empty placeholder view for rows whose type is -1.
                    view = new View(context);
                    break;
            }
            // Only inflated layouts that hold a divider adjust it; its parent is taken to be a
            // FrameLayout. The first row's divider runs flush left, and later rows start 15dp in.
            View divider = view.findViewById(R.id.divider);
            if (divider != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) divider.getLayoutParams();
                if (position == 0) {
                    params.leftMargin = 0;
                } else {
                    params.leftMargin = DeviceManager.dpToPx(CFApplication.getInstance().getApplicationContext(), 15f);
                }
            }
            return view;
        }
    }

    /**
     * Both callbacks are empty; with pull refresh and pull load turned off in initListView, the
     * list has nothing to reload.
     */
    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }
    };

    private void requestHistoryData() {
        //模式历史统计
        MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Param param = new MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Param();
        param.areaId = areaId;
        param.gameOpenid = gameOpenId;
        param.platType = platType;
        param.uuid = userToken;
        param.gameType = gameType;
        // Captures the mode this request was made for, so the check in onSuccess can tell when the
        // shown mode has changed meanwhile.
        final int requestedGameType = gameType;
        new MobileBattleUserHistoryTotalMatchInfoByTypeProtocol().request(param, new ProtocolCallback<MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Result>() {
            @Override
            public void onSuccess(MobileBattleUserHistoryTotalMatchInfoByTypeProtocol.Result result) {
                // A null result, or one for a mode no longer shown, leaves the current rows and summary untouched.
                if (result != null && requestedGameType == gameType) {
                    // Rows and summary are updated together, keeping the header numbers and list
                    // rows from the same response.
                    adapter.setItems(result.historyTotalMatchByModeInfoList);
                    updateSummary(result);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // An empty error message shows no toast; the list keeps whatever it already holds.
                if (!TextUtils.isEmpty(s)) {
                    UIUtil.showToast(activity, s, false);
                }
            }
        });
    }

    /**
     * Fetches ladder data only when the intent had none; the request sends area, open id, platform
     * and token but no mode.
     */
    private void requestLadderInfo() {
        //获取天梯赛信息
        MobileBattleUserGuildAndLadderProtocol.Param param = new MobileBattleUserGuildAndLadderProtocol.Param();
        param.areaId = areaId;
        param.gameOpenid = gameOpenId;
        param.platType = platType;
        param.uuid = userToken;
        new MobileBattleUserGuildAndLadderProtocol().request(param, new ProtocolCallback<MobileBattleUserGuildAndLadderProtocol.Result>() {
            @Override
            public void onSuccess(MobileBattleUserGuildAndLadderProtocol.Result result) {
                // The result is stored even when another mode is on screen, so the ladder card is
                // filled before ladder mode is chosen.
                if (result.ladderMatchDetailInfo != null) {
                    ladderMatchInfo = LadderMatchDetailInfoSerial.build(result.ladderMatchDetailInfo);
                    // ladderInfoView is created in createHeaderViews, which runs before this
                    // request starts, and the null check guards the callback.
                    if (ladderInfoView != null) {
                        ladderInfoView.setData(ladderMatchInfo);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }
}
