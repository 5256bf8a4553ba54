/*
 * Shows one survival sub mode's battle statistics for a user's mobile game zone, inside a lazily
 * loaded tab with a floating header. Arguments written by buildArguments are read back from the
 * nested "args" bundle when the content view is created. The views are then injected, and one
 * vertical header layout is added to a list backed by an EmptyItemAdapter; it holds the hint,
 * stats, honor, optional rank, mode list and empty-state sections. After that the network requests
 * start, and their results fill the section adapters and switch the header between loading, empty
 * and content states. The shown-game-type field is shared by the cache-change subscription, the
 * show-data click and the expand state of the stats section.
 */
package com.tencent.qt.sns.mobile.battle;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollViewHost;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.AppCacheManager;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.CFLazyTabFragment;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.dslist.EmptyItemAdapter;
import com.tencent.localdslist.DSFloatingHeaderPullToRefreshListView;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeHonorItem;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeModeInfo;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.base.EmptyStateView;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.collector.viewadapter.CareerHonorSectionViewAdapter;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleSetShowDataProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserEscapeModeMatchInfoProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileSurvivalRankProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleSurvivaStaticAdapter;
import com.tencent.qt.sns.mobile.battle.viewadapter.BattleModeStaticListSectionViewAdapter;
import com.tencent.qt.sns.mobile.battle.viewadapter.MobileSurvivalRankSectionViewAdapter;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.SafeClickListener;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.system.GlobalCfgManager;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolCallbackOnUIThread;
import com.tencent.tgp.network.ProtocolResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the floating-header host and ResetScrollAble interfaces so the hosting activity can
 * drive the list's floating header and scroll it back to the top.
 */
public class MobileBattleDetailBySurvivalFragment extends CFLazyTabFragment implements FloatingHeaderScrollViewHost, ResetScrollAble {
    @InjectView(R.id.pull_2_refresh)
    private DSFloatingHeaderPullToRefreshListView listView;

    /**
     * True only when the arguments mark this as the user's own page; it decides whether the rank
     * section is built, requested and shown.
     */
    protected boolean isSelf;
    /**
     * Height reported by the activity's floating header; it stays 0 when the activity is not a
     * FloatingHeaderHost.
     */
    protected int headerHeight;
    private boolean canShowRedPoint;
    /**
     * Sub mode the user has chosen to show; the stats section is expanded only while it equals
     * subGameType.
     */
    private int survivalGameType;
    /**
     * Sub mode this tab displays; it is sent with every survival and show-data request and is part
     * of the season score cache key.
     */
    private int subGameType;
    /**
     * Season sent as matchSeq; refreshData may replace it from the arguments.
     */
    private int seasonId;
    private String uuid;
    private UserMobileZoneContextEx userZoneContext;
    private View staticView;
    private View honorView;
    private View modeListView;
    private View rankView;
    private View hintView;
    private TextView hintText;
    private ImageView closeButton;
    private MobileBattleSurvivaStaticAdapter staticAdapter;
    private CareerHonorSectionViewAdapter honorAdapter;
    private BattleModeStaticListSectionViewAdapter modeListAdapter;
    private MobileSurvivalRankSectionViewAdapter rankAdapter;
    /**
     * Cache-change subscription, held so onDestroyView can dispose it.
     */
    private Disposable disposable;

    /**
     * Fixed height of the empty-state view, computed in setupFloatingHeader; it must be set before
     * setupHeaderViews adds that view, or the view gets height 0.
     */
    private int emptyViewHeight;

    private View emptyView16;
    /**
     * Drives loading and error display inside emptyView16; its refresh action repeats the same
     * requests as the first load.
     */
    CFPageHelper pageHelper;


    /**
     * Packs the zone context, self flag, sub mode, shown game type and season into a new Bundle,
     * or returns null if any put throws. parseArgs reads these keys from a bundle stored under
     * "args" in the fragment arguments, so the result must be nested there.
     */
    public static Bundle buildArguments(UserMobileZoneContextEx userMobileZoneContextEx, int selfOrFriend, int subMode, int survivalGameType, int seasonId) {
        Bundle result;
        try {
            result = new Bundle();
            BattleCommon.putUserMobileZoneContextEx(result, userMobileZoneContextEx);
            result.putInt("self_or_friend", selfOrFriend);
            result.putInt("userShowSurvivalGameType", survivalGameType);
            result.putInt("survival_sub_game_type", subMode);
            result.putInt("survival_season_id", seasonId);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs before view injection because isSelf and userZoneContext decide which header sections
     * exist and what the requests send. Missing keys fall back to defaults: self_or_friend
     * defaults to 1, so the page counts as the user's own, and the red point flag defaults to
     * false.
     */
    protected void parseArgs(Bundle bundle) {
        if (bundle == null)
            return;

        try {
            Bundle args = bundle.getBundle("args");
            // The session id is read even when there is no "args" bundle; it is only used to build
            // the rank request.
            uuid = AuthorizeSession.getInstance().getSessionId();
            if (args != null) {
                userZoneContext = BattleCommon.getUserMobileZoneContextEx(args);
                canShowRedPoint = args.getBoolean("can_show_survival_red_point_flag", false);
                int selfOrFriend = args.getInt("self_or_friend", 1);
                if (selfOrFriend == 1) {
                    isSelf = true;
                }
                survivalGameType = args.getInt("userShowSurvivalGameType", SurvivalGameMode.DesertMap.getValue());
                subGameType = args.getInt("survival_sub_game_type", SurvivalGameMode.DesertMap.getValue());
                seasonId = args.getInt("survival_season_id", 0);
            }
            // Any exception in the reads or in this log line is caught and printed, so the fields
            // keep whatever values were set before it.
            TLog.info(instanceTag, String.format("[parseArgs] uuid=%s, gameOpenId=%s, areaId=%s, platType=%s, canShowSurvivalRedPoint=%s",
                    uuid, userZoneContext.gameOpenId, userZoneContext.areaId, userZoneContext.platId, canShowRedPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLoadContent(View stubView) {
        // getLayoutId supplies the layout id inflated into the stub.
        View contentView = inflateContentStub(getLayoutId());
        // Content is created and set up in this order so arguments, views and requests are ready
        // before the tab's content is shown.
        onContentViewCreated(contentView);
        setupContent();
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        Bundle args = getArguments();
        parseArgs(args);
        // Injection must precede initViews, which uses listView right away.
        InjectUtil.injectViews(this, contentView);
        initViews(contentView);
        // The survival data is always requested; the rank data only on the user's own page,
        // matching the rank section built in setupHeaderViews.
        requestSurvivalData();
        if (isSelf) {
            requestRankData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible tab's list drives the shared floating header.
        FloatingHeaderScrollView.Helper.setEnabledIfScrollView(listView, isVisibleToUser);
    }

    /**
     * Scrolls the list so the row at position 1 sits offset pixels below the top; it returns early
     * while the list or its inner view is missing.
     */
    public void setListOffset(int offset) {
        DSFloatingHeaderPullToRefreshListView refreshableHostView = listView;
        if (refreshableHostView == null) {
            return;
        }

        if (refreshableHostView.getRefreshableView() == null) {
            return;
        }

        // with no offset, leave the list where it is once the header row has scrolled away
        if (offset == 0 && listView.getRefreshableView().getFirstVisiblePosition() >= 1)
            return;

        refreshableHostView.getRefreshableView().setSelectionFromTop(1, offset);
    }

    // layout inflated into the lazy content stub
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_battle_detail_by_survival;
    }

    private void initViews(View contentView) {
        // The floating header is set up first because it computes emptyViewHeight, which
        // setupHeaderViews uses.
        FloatingHeaderScrollView.Helper.setEnabledIfScrollView(listView, getUserVisibleHint());
        setupFloatingHeader();
        // hintView must be inflated before setupHeaderViews adds it to the header layout.
        initHintView();

        // Pull-to-refresh is turned off; reloading goes through refreshData or the empty-state
        // action instead.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        setupHeaderViews();

        // The list has no rows of its own; all content lives in the header layout, and this
        // adapter supplies the empty list.
        listView.setAdapter(new EmptyItemAdapter(getContext()));

        // Listens on the main thread for cache changes to the shown survival game type, so a
        // change made elsewhere re-evaluates this tab's stats section.
        disposable = AppCacheManager.getInstance().getChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, ?>>() {
                    @Override
                    public void accept(@NonNull Pair<String, ?> cacheChanges) {
                        if (isActivityGone()) {
                            return;
                        }

                        if ("cfm_battle_set_survival_game_type".equals(cacheChanges.first)) {
                            // The changed value is cast to Integer; only a value that differs from
                            // the current one triggers a refresh.
                            int value = (Integer) cacheChanges.second;
                            if (value != survivalGameType) {
                                survivalGameType = value;
                                refreshShowDataState();
                            }
                        }
                    }
                });

        // Applies the initial expand state from the parsed arguments; only the user's own page
        // gets the toggle.
        refreshShowDataState();
        staticAdapter.setShowToggle(isSelf);
    }


    /**
     * Builds the section views in display order: hint, stats, honor, rank (own page only), mode
     * list and the empty-state view. The whole layout goes into the list as a single header.
     */
    private void setupHeaderViews() {
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        staticAdapter = new MobileBattleSurvivaStaticAdapter(getContext(), showDataClickListener);
        staticView = staticAdapter.createView(null, true);
        honorAdapter = new CareerHonorSectionViewAdapter(getContext());
        honorView = honorAdapter.createView(null, true);
        if (isSelf) {
            Bundle bundle = new Bundle();
            BattleCommon.putUserMobileZoneContextEx(bundle, userZoneContext);
            rankAdapter = new MobileSurvivalRankSectionViewAdapter(getContext(), bundle);
            rankView = rankAdapter.createView(null, true);
            rankAdapter.setExpanded(true);
        }

        modeListAdapter = new BattleModeStaticListSectionViewAdapter(getContext());
        modeListView = modeListAdapter.createView(null, true);

        headerLayout.addView(hintView);
        headerLayout.addView(staticView);
        headerLayout.addView(honorView);
        if (isSelf) {
            headerLayout.addView(rankView);
        }
        headerLayout.addView(modeListView);


        emptyView16 = LayoutInflater.from(getContext()).inflate(R.layout.layout_cf_default_empty_view, headerLayout, false);
        // The error state offers a refresh action that repeats the initial requests, and only when
        // a network is available; otherwise the tap does nothing.
        pageHelper = new CFPageHelper(emptyView16) {
            @Override
            protected EmptyStateView.Data buildEmptyData(int tag, String errorMsg) {
                return new EmptyStateView.Data.Builder()
                        .setHint("获取数据失败！")
                        .setActionText("刷新").setActionListener(new SafeClickListener() {
                            @Override
                            protected void onClicked(View v) {
                                if (NetworkUtil.isNetworkAvailable(MobileBattleDetailBySurvivalFragment.this.getContext())) {
                                    requestSurvivalData();
                                    if (isSelf) {
                                        requestRankData();
                                    }
                                }
                            }
                        }).build();
            }
        };
        // Uses the precomputed emptyViewHeight so the empty or loading state fills the space below
        // the header and title bar.
        headerLayout.addView(emptyView16, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, emptyViewHeight));
        listView.addDSHeaderView(headerLayout);
    }

    /**
     * rankView is null off the user's own page, hence the null check.
     */
    private void setContentVisible(boolean isVisible) {
        honorView.setVisibility(isVisible?View.VISIBLE:View.GONE);
        modeListView.setVisibility(isVisible?View.VISIBLE:View.GONE);
        staticView.setVisibility(isVisible?View.VISIBLE:View.GONE);
        if (null != rankView) {
            rankView.setVisibility(isVisible?View.VISIBLE:View.GONE);
        }
        hintView.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    public void showContent() {
        setContentVisible(true);
        emptyView16.setVisibility(View.GONE);
    }

    /**
     * Hides all sections and shows the empty state. The tag 0 and null message are passed to the
     * page helper, whose buildEmptyData adds the failure hint and refresh action.
     */
    public void showEmpty() {
        setContentVisible(false);
        emptyView16.setVisibility(View.VISIBLE);
        pageHelper.showEmptyStateWithoutAction(0, null);
    }

    public void showLoading() {
        setContentVisible(false);
        emptyView16.setVisibility(View.VISIBLE);
        pageHelper.showLoading();
    }

    /**
     * Disposes the cache subscription so its callback no longer runs after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Expands the stats section only when the chosen shown type equals this tab's sub mode. For
     * example, survivalGameType 3 with subGameType 3 expands it; 3 with 5 collapses it.
     */
    private void refreshShowDataState() {
        if (survivalGameType == subGameType) {
            staticAdapter.setExpanded(true);
        } else {
            staticAdapter.setExpanded(false);
        }
    }



    /**
     * Asks the server to make this tab's sub mode the one shown, with a progress dialog until the
     * reply comes.
     */
    View.OnClickListener showDataClickListener = new SafeClickListener() {
        @Override
        protected void onClicked(View v) {
            CFMTAHelper.reportEvent("mobile_battle_show_total_match_info_click");
            showProgressDialog("设置中...");

            MobileBattleSetShowDataProtocol.Param param = new MobileBattleSetShowDataProtocol.Param();
            param.areaId = userZoneContext.areaId;
            param.gameOpenid = userZoneContext.gameOpenId;
            param.gameType = 1;
            param.subGameType = subGameType;
            param.platType = userZoneContext.platId;

            new MobileBattleSetShowDataProtocol().request(param, new ProtocolCallback<ProtocolResult>() {
                @Override
                public void onSuccess(ProtocolResult result) {
                    if (isActivityGone()) {
                        return;
                    }

                    // On success the local field is updated, and the new choice is written to the
                    // cache under the same key name the subscription in initViews watches.
                    if (survivalGameType != subGameType) {
                        survivalGameType = subGameType;
                        AppCacheManager.getInstance().setInt(AppCacheManager.keyOf("cfm_battle_set_survival_game_type"), subGameType);
                    }

                    // The callback may not run on the main thread, so the dialog, toast and expand
                    // state are updated through postToMainLooper.
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            UIUtil.showToast(getContext(), "设置成功", false);
                            refreshShowDataState();
                        }
                    });

                }

                @Override
                public void onFailure(int code, final String errMsg) {
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            // The failure toast appears only when the server gave a non-empty
                            // message; the dialog is dismissed either way.
                            if (!TextUtils.isEmpty(errMsg)) {
                                UIUtil.showToast(getContext(), "设置失败", false);
                            }
                        }
                    });

                }
            });
        }
    };

    /**
     * Inflates the notice bar, which starts hidden. The close button hides only the text and the
     * button, not the bar itself.
     */
    private void initHintView() {
        hintView = LayoutInflater.from(getContext()).inflate(R.layout.layout_hint_view, null);
        hintText = (TextView)hintView.findViewById(R.id.tv_tips);
        closeButton = (ImageView)hintView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintText.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        });
        hintText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        GlobalCfgManager.getInstance().getCfg().subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(@NonNull JSONObject jsonObject) {
                // A notice is shown only when the global config has a non-empty text that differs
                // from the last one cached. It is then cached, so the same notice appears once
                // until its text changes.
                String noticeTip = jsonObject.optString("mobile_survival_notice");
                String cacheTip = AppCacheManager.getInstance().getString(AppCacheManager.keyOf("cfm_survival_mode_notice"), "");
                if(!TextUtils.isEmpty(noticeTip) && !noticeTip.equals(cacheTip)) {
                    hintText.setText(noticeTip);
                    hintText.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    AppCacheManager.getInstance().setString(AppCacheManager.keyOf("cfm_survival_mode_notice"), noticeTip);
                }
            }
        });
    }

    /**
     * Re-reads the season from the "args" bundle, keeping the current one when the key is absent.
     * The sections are cleared before the same requests as the first load run again.
     */
    public void refreshData() {
        seasonId = getArguments().getBundle("args").getInt("survival_season_id", seasonId);
        clearData();
        requestSurvivalData();
        if(isSelf) {
            requestRankData();
        }
    }

    /**
     * Passing null to each adapter drops old results, so no stale data shows while the new
     * requests run.
     */
    private void clearData() {
        staticAdapter.setData((MobileBattleSurvivaStaticAdapter.Data)null);
        honorAdapter.setStats((HashMap<String, Integer>)null);
        modeListAdapter.setSubModeItems((List)null);
        // the rank section only exists on the user's own page
        if (rankAdapter != null) {
            rankAdapter.setRanks((List)null);
        }
    }

    /**
     * Requests season ranks for the user's zone; it runs only on the user's own page, where
     * rankAdapter exists.
     */
    private void requestRankData() {
        MobileSurvivalRankProtocol.Param param = new MobileSurvivalRankProtocol.Param(
                new UserMobileZoneContext(uuid, userZoneContext.gameOpenId, userZoneContext.areaId, userZoneContext.platId), MobileSurvivalRankMode.MSRM_SEASON);
        new MobileSurvivalRankProtocol().request(param, new ProtocolCallbackOnUIThread<MobileSurvivalRankProtocol.Param>() {
            @Override
            public void handleSuccess(MobileSurvivalRankProtocol.Param result) {
                if (isActivityGone()) {
                    return;
                }

                // The own rank goes first, then the listed ranks, and null entries are dropped.
                // For example, a null own rank with a list [a, b] gives [a, b].
                List allRanks = new ArrayList<>();
                allRanks.add(result.selfRankItem);
                allRanks.addAll(result.rankItemList);
                allRanks.removeAll(Collections.singleton(null));

                rankAdapter.setRanks(allRanks);
            }

            @Override
            public void handleFailure(int errCode, String errMsg) {
                if (isActivityGone()) {
                    return;
                }

                // On failure the rank section is cleared rather than left with old data.
                rankAdapter.setRanks((List)null);
            }
        });
    }

    /**
     * Shows the loading state, then asks for this sub mode's stats in the chosen season. Success
     * fills the sections; failure shows the empty state with its refresh action.
     */
    private void requestSurvivalData() {
        showLoading();

        MobileBattleUserEscapeModeMatchInfoProtocol.Param param = new MobileBattleUserEscapeModeMatchInfoProtocol.Param();
        param.areaId = userZoneContext.areaId;
        param.gameOpenid = userZoneContext.gameOpenId;
        param.platType = userZoneContext.platId;
        param.matchSeq = seasonId;
        param.subGameType = subGameType;

        new MobileBattleUserEscapeModeMatchInfoProtocol().request(param, new ProtocolCallback<MobileBattleUserEscapeModeMatchInfoProtocol.Result>() {
            @Override
            public void onSuccess(final MobileBattleUserEscapeModeMatchInfoProtocol.Result result) {
                TLog.debug("quinn", "requestSurvivalData onSuccess");
                if (isActivityGone()) {
                    return;
                }

                // The result is applied on the main thread. showContent runs even when
                // escapeModeInfo is null, which leaves the sections with whatever data they
                // already had.
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        showContent();
                        if (result.escapeModeInfo != null) {
                            modeListAdapter.setSubModeItems(result.escapeModeInfo.submodeitem_list);

                            // Honor names are decoded as UTF-8. Empty names are skipped, and a
                            // repeated name keeps the later count. When the honor list is empty,
                            // setStats is not called at all.
                            if (!CollectionUtils.isEmpty(result.escapeModeInfo.honoritem_list)) {
                                HashMap<String, Integer> stats = new HashMap<>();
                                for (EscapeHonorItem honorItem : result.escapeModeInfo.honoritem_list) {
                                    if (!TextUtils.isEmpty(ByteStringUtils.utf8OrEmpty(honorItem.honor_name))) {
                                        stats.put(ByteStringUtils.utf8OrEmpty(honorItem.honor_name), honorItem.num);
                                    }
                                }
                                honorAdapter.setStats(stats);
                            }

                            // The stats adapter reads these values lazily through the Data
                            // interface, converting missing numbers with NumberUtils.getIntValue.
                            staticAdapter.setData(new MobileBattleSurvivaStaticAdapter.Data() {
                                @Override
                                public int getSeasonScore() {
                                    return NumberUtils.getIntValue(result.escapeModeInfo.season_score);
                                }

                                @Override
                                public int getSurvivalCapacity() {
                                    return NumberUtils.getIntValue(result.escapeModeInfo.survive_skill);
                                }

                                @Override
                                public int getBattleCapacity() {
                                    return NumberUtils.getIntValue(result.escapeModeInfo.kill_skill);
                                }

                                @Override
                                public int getWinCapacity() {
                                    return NumberUtils.getIntValue(result.escapeModeInfo.fight_skill);
                                }

                                // Compares the score with the one cached for this zone, season and
                                // sub mode, then caches the current score. The first call returns
                                // 0 because nothing is cached (-1); later calls return the
                                // difference. For example, a cached 1200 and a new 1250 give 50,
                                // and a repeated call then gives 0.
                                @Override
                                public int getScoreChange() {
                                    TLog.debug("quinn", "requestSurvivalData onSuccess getSeasonScoreChange");
                                    int localSeasonScore = AppCacheManager.getInstance().getInt(buildSeasonScoreKey(seasonId), -1);
                                    int seasonScore = getSeasonScore();

                                    TLog.debug("quinn", "requestSurvivalData onSuccess localSeasonScore :" + localSeasonScore + ";season:" + seasonScore);
                                    AppCacheManager.getInstance().setInt(buildSeasonScoreKey(seasonId), seasonScore);
                                    return localSeasonScore == -1 ? 0 : seasonScore - localSeasonScore;
                                }

                                @Override
                                public String getTitle() {
                                    return ByteStringUtils.utf8OrEmpty(result.escapeModeInfo.title);
                                }

                                @Override
                                public int getTotalMatchNum() {
                                    return NumberUtils.getIntValue(result.escapeModeInfo.match_num);
                                }

                                @Override
                                public List<BattleStaticInfo> getStaticInfos() {
                                    EscapeModeInfo modeInfo = result.escapeModeInfo;
                                    ArrayList<BattleStaticInfo> infos = new ArrayList<>();
                                    // Several values arrive scaled by 100 and are divided here:
                                    // k_d 123 is shown as "1.23", and survive_rate 4567 as
                                    // "45.7%".
                                    infos.add(new BattleStaticInfo("KD值", String.format("%.2f", NumberUtils.getIntValue(modeInfo.k_d) / 100.0f), ByteStringUtils.utf8OrEmpty(modeInfo.k_d_honortag)));
                                    infos.add(new BattleStaticInfo("场均得分", NumberUtils.integerToString(modeInfo.avg_score), ByteStringUtils.utf8OrEmpty(modeInfo.avg_score_honortag)));
                                    infos.add(new BattleStaticInfo("场均伤害", NumberUtils.integerToString(modeInfo.avg_hurt), ByteStringUtils.utf8OrEmpty(modeInfo.avg_hurt_honortag)));
                                    infos.add(new BattleStaticInfo("场均存活时间", String.format("%.1fm", NumberUtils.getIntValue(modeInfo.avg_survive_time) / 100.0f), ByteStringUtils.utf8OrEmpty(modeInfo.avg_survive_time_honortag)));
                                    infos.add(new BattleStaticInfo("暴击率", String.format("%.1f%%", NumberUtils.getIntValue(modeInfo.head_shoot_rate) / 100.0f), ByteStringUtils.utf8OrEmpty(modeInfo.head_shoot_rate_honortag)));
                                    infos.add(new BattleStaticInfo("获胜率", String.format("%.1f%%", NumberUtils.getIntValue(modeInfo.survive_rate) / 100.0f), ByteStringUtils.utf8OrEmpty(modeInfo.survive_rate_honortag)));
                                    infos.add(new BattleStaticInfo("前五率", String.format("%.1f%%", NumberUtils.getIntValue(modeInfo.top5_rate) / 100.0f), ByteStringUtils.utf8OrEmpty(modeInfo.top5_rate_honortag)));
                                    infos.add(new BattleStaticInfo("前十率", String.format("%.1f%%", NumberUtils.getIntValue(modeInfo.top10_rate) / 100.0f), ByteStringUtils.utf8OrEmpty(modeInfo.top10_rate_honortag)));
                                    return infos;
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                if (isActivityGone()) {
                    return;
                }
                dismissProgressDialog();
                showEmpty();
            }
        });

    }

    /**
     * The key is scoped by open id, area and platform, and embeds the season and sub mode, so each
     * combination keeps its own last score.
     */
    private String buildSeasonScoreKey(int seasonId) {
        return AppCacheManager.buildKey(userZoneContext.gameOpenId, userZoneContext.areaId, userZoneContext.platId, String.format("%s_%s_%s", "cfm_survival_mode_season_score",
                seasonId, subGameType));
    }

    /**
     * Both hooks come from the activity only when it implements the matching interface; without a
     * floating header host, headerHeight and emptyViewHeight stay 0.
     */
    protected void setupFloatingHeader() {
        PullToRefreshBase.OnPullScrollListener pullScrollListener = getPullScrollListener();
        if(pullScrollListener != null) {
            this.listView.setOnPullScrollListener(pullScrollListener);
        }
        FloatingHeaderHost floatingHeaderHost = getFloatingHeaderHost();
        if(floatingHeaderHost != null) {
            FloatingHeaderScrollView headerScrollView = this.listView;
            FloatingHeader floatingHeader = floatingHeaderHost.getFloatingHeader(headerScrollView, null);
            headerScrollView.setupFloatHeader(floatingHeader);
            headerHeight = floatingHeader.getHeaderHeight();

            // The empty view height is the screen height minus the header, the title bar with
            // status bar, and 40dp. For example, 1920 - 300 - 200 - 120 (40dp at density 3) gives
            // 1300 pixels.
            emptyViewHeight = (int)DeviceManager.getScreenHeight(getContext()) - headerHeight - TitleView.getTitleBarHeightWithStatus(getContext()) - DeviceManager.dpToPx(getContext(), 40.0f);
        }
    }

    protected PullToRefreshBase.OnPullScrollListener getPullScrollListener() {
        FragmentActivity act = getActivity();
        return act instanceof PullToRefreshBase.OnPullScrollListener?(PullToRefreshBase.OnPullScrollListener)act:null;
    }

    protected FloatingHeaderHost getFloatingHeaderHost() {
        FragmentActivity act = getActivity();
        return act instanceof FloatingHeaderHost?(FloatingHeaderHost)act:null;
    }

    /**
     * Jumps the inner list back to its first position; it does nothing while the inner view is
     * missing.
     */
    @Override
    public void resetScroll() {
        if (listView.getRefreshableView() != null) {
            listView.getRefreshableView().setSelection(0);
        }
    }
}
