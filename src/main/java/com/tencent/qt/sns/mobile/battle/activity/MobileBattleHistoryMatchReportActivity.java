/*
 * Shows a player's history match report as a list. launch encodes the player's zone context and a
 * self-or-friend flag into a page URI and starts it with ACTION_VIEW. parseArgs reads these back,
 * and takes the session id from AuthorizeSession rather than from the URI. initContentView closes
 * the page when the session or open id is missing. Otherwise it builds the list and adapter and
 * sends one report request, whose callback fills the adapter or shows an empty hint. Each row is a
 * HistoryMacthReportItemViewHolder that HistoryMatchReportAdapter fills from one
 * HistoryMatchInfoReport.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchInfoReport;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserHistoryMatchInfoReportProtocol;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.uicomponent.BaseViewHolder;
import com.tencent.uicomponent.ListAdapterEx;

/**
 * CF 移动版对战页面-历史战单
 */
public class MobileBattleHistoryMatchReportActivity extends TitleBarActivity  {
    public static final String TAG = "MobileBattleHistoryMatchReportActivity";

    @InjectView(R.id.xListView)
    private QTListView listView;

    /**
     * Parsed from the URI by parseArgs; its areaId, gameOpenId and platId become the request
     * parameters in requestData.
     */
    public UserMobileZoneContextEx userContext;
    private String sessionId;
    /**
     * 1 selects the own-history title and any other value the friend title; it stays 1 when the
     * URI lacks the parameter or it does not parse.
     */
    public int selfOrFriend = 1;

    private HistoryMatchReportAdapter adapter;
    private QTListViewHeader refreshHeader;

    public static void launch(Context context, UserMobileZoneContextEx userContext, int selfOrFriend) {
        String uriStr = buildUri(userContext, selfOrFriend);
        TLog.debug(TAG, "launch uriStr:" + uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);
    }

    /**
     * The URI carries self_or_friend plus the zone fields that BattleCommon appends. parseArgs
     * reads the same parameter names, so renaming one side breaks the round trip.
     */
    protected static String buildUri(UserMobileZoneContextEx userContext, int selfOrFriend) {
        Uri.Builder builder = new Uri.Builder().scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.host_cfm_history_battle_report))
                .appendQueryParameter("self_or_friend", NumberUtils.integerToString(selfOrFriend))
                ;
        BattleCommon.appendZoneContextParams(builder, userContext);
        Uri uri = builder.build();

        return uri.toString();
    }

    /**
     * Any exception stops parsing where it happens and is only printed, leaving the remaining
     * fields as they were; initContentView checks the result afterwards.
     */
    protected void parseArgs(Intent intent) {
        try {
            Uri uri = SafeIntent.getDataSafe(intent);
            userContext = BattleCommon.parseUserMobileZoneContextEx(uri);
            sessionId = AuthorizeSession.getInstance().getSessionId();
            selfOrFriend = NumberUtils.parseIntOr(uri.getQueryParameter("self_or_friend"), 1);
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

        parseArgs(getIntent());

        // Without a session id or game open id the request could not be filled in, so the page
        // closes before any list or request is set up.
        if (TextUtils.isEmpty(sessionId) || userContext == null || TextUtils.isEmpty(userContext.gameOpenId)) {
            finish();
            return;
        }
        // initList must run first: it creates the adapter and configures listView, and both
        // request callbacks use them.
        initList();
        requestData();
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        InjectUtil.inject(this, this);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        setTitle("历史战单");
    }

    private void initList() {
        super.initData();
        // Replaces the default title set in initTitleViewHeight when the page shows someone else's
        // history.
        if (selfOrFriend == 1) {
            setTitle("历史战单");
        } else {
            setTitle("Ta的历史战单");
        }

        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        // Both pull gestures are disabled, so the list is filled only by the single request made
        // from initContentView.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        adapter = new HistoryMatchReportAdapter();
        listView.setAdapter(adapter);
    }

    private void requestData() {
        showProgressDialog();
        MobileBattleUserHistoryMatchInfoReportProtocol.Param param
                = new MobileBattleUserHistoryMatchInfoReportProtocol.Param();
        param.areaId = userContext.areaId;
        param.gameOpenid = userContext.gameOpenId;
        param.platType = userContext.platId;
        param.uuid = sessionId;
        new MobileBattleUserHistoryMatchInfoReportProtocol().request(param,
                new ProtocolCallback<MobileBattleUserHistoryMatchInfoReportProtocol.Result>() {
                    @Override
                    public void onSuccess(MobileBattleUserHistoryMatchInfoReportProtocol.Result data) {
                        dismissProgressDialog();
                        listView.stopRefresh();
                        // The empty view is hidden first and shown again below only when there is
                        // nothing to list, so a non-empty result never leaves it on screen.
                        hideEmptyView();
                        if (data != null) {
                            adapter.setItems(data.historyMatchInfoReportList);
                        }
                        // A null result and a null or empty list share the same hint.
                        if (data == null || CollectionUtils.isEmpty(data.historyMatchInfoReportList)) {
                            showEmptyHintUnchecked("一个月都没有玩过游戏了呢，还不快去玩两把？");
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        dismissProgressDialog();
                        listView.stopRefresh();
                        if (!TextUtils.isEmpty(msg)) {
                            showEmptyHintUnchecked(msg);
                        } else {
                            showEmptyHintUnchecked("一个月都没有玩过游戏了呢，还不快去玩两把？");
                        }
                        // The hint text is always set, but the empty view appears only when the
                        // adapter holds no rows.
                        if (adapter.getCount() == 0) {
                            showEmptyView();
                        }
                    }
                }
        );
    }

    /**
     * Binds one report per row, turning the numeric fields into display text.
     */
    static class HistoryMatchReportAdapter extends ListAdapterEx<HistoryMacthReportItemViewHolder, HistoryMatchInfoReport> {
        @Override
        public void bindViewHolder(HistoryMacthReportItemViewHolder holder, HistoryMatchInfoReport data, int position) {
            holder.compositeScoreView.setText(NumberUtils.integerToString(data.composite_score));
            holder.battleNumView.setText(NumberUtils.integerToString(data.battle_num));
            // win_rate is scaled from a fraction to a percentage with two decimals, e.g. 0.4567
            // becomes "45.67%".
            holder.winRateView.setText(String.format("%.2f%%", NumberUtils.getFloatValue(data.win_rate) * 100));
            // Kill/death ratio with two decimals, e.g. 1.236 shows as "1.24".
            holder.killDeathView.setText(String.format("%.2f", NumberUtils.getFloatValue(data.k_d)));
            // A missing date clears the text, so a recycled row does not keep an earlier row's
            // date.
            if (data.date != null) {
                holder.timeView.setText(data.date);
            } else {
                holder.timeView.setText("");
            }

        }
    }

    /**
     * Row layout named by ContentView; each field below is bound to a view id in that layout
     * through InjectView.
     */
    @ContentView(R.layout.mobile_battle_history_match_report_item_view)
    public static class HistoryMacthReportItemViewHolder extends BaseViewHolder {
        @InjectView(R.id.tv_time)
        TextView timeView;
        @InjectView(R.id.tv_composite_score)
        TextView compositeScoreView;
        @InjectView(R.id.tv_battle_num)
        TextView battleNumView;
        @InjectView(R.id.tv_win_rate)
        TextView winRateView;
        @InjectView(R.id.tv_kd)
        TextView killDeathView;
    }
}
