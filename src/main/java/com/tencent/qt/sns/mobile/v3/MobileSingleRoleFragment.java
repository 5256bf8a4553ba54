/*
 * Shows one mobile-game role's profile page. It builds a role header, a survival-mode battle
 * section, a classic-mode battle section and, for the viewer's own role only, an asset section,
 * then fills them from several independent network requests. Each flow result records the newest
 * battle time for its mode, and updateSectionOrder swaps the two battle sections so the mode
 * played more recently sits higher. Summary results write the chosen sub-game type to
 * AppCacheManager. A cache-change subscription made in onCreate reloads the matching summary when
 * that type differs from the fragment's own field. Badge events refresh the asset badge and the
 * cached user extend info.
 */
package com.tencent.qt.sns.mobile.v3;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.AppCacheManager;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeModeSeasonMatchInfo;
import com.tencent.protocol.cfm_game_proxy_protos.LadderMatchDetailInfo;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.sns.activity.collector.CollectorCacheManager;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.pojo.Badge;
import com.tencent.qt.sns.db.user.UserExtendInfo;
import com.tencent.qt.sns.mobile.battle.GameSession;
import com.tencent.qt.sns.mobile.battle.MobileBattleFlowActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleTotalDetailActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleTotalDetailBySurvivalActivity;
import com.tencent.qt.sns.mobile.battle.item.MobileSurvivalBattleFlowItem;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleFlowsProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserSummaryMatchInfoProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileUserExtendInfoProtocol;
import com.tencent.qt.sns.mobile.v3.viewadapter.MobileAssetSectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.MobileBattleFlowSectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.MobileBattleRoleViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.MobileServivalBattleFlowSectionViewAdapter;
import com.tencent.qt.sns.mobile.warehouse.MobileMyWareHouseActivity;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.tgp.network.AbsProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses gameRole, isSelf and contentContainer from SingleRoleFragment. The request callbacks use
 * the section adapters without null checks, so they rely on createTopViews and createBottomViews
 * having run first.
 */
public class MobileSingleRoleFragment extends SingleRoleFragment implements ZoneManager.TabSwitchListener {
    private MobileServivalBattleFlowSectionViewAdapter survivalFlowAdapter;
    private MobileBattleRoleViewAdapter roleAdapter;
    private MobileBattleFlowSectionViewAdapter classicFlowAdapter;
    private MobileAssetSectionViewAdapter assetAdapter;
    private Disposable disposable;
    /**
     * Sub-game types most recently applied from summary responses. The cache-change observer
     * compares against them so it does not react to values this fragment wrote itself.
     */
    private int classicGameType;
    private int survivalGameType;

    /**
     * Mirrors the current order of the two battle sections in contentContainer. It starts true
     * because createBottomViews adds the survival section before the classic one.
     */
    private boolean survivalOnTop = true;
    /**
     * Newest battle timestamp per mode. 0 means no battles or a failed request, and a 0 never wins
     * the ordering against a positive value.
     */
    private int survivalLatestBattleTime = 0;
    private int latestBattleTime = 0;

    /**
     * Filled once from the first summary response that carries season matches, then passed to the
     * survival detail screen.
     */
    private final List<GameSession> gameSessions = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CollectorCommon.OnMainBadgeUpdateEvent.subscribe(mainBadgeListener);

        // Results are moved to the main thread so the adapters and the type fields are touched
        // only there.
        disposable = AppCacheManager.getInstance().getChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, ?>>() {
                    @Override
                    public void accept(@NonNull Pair<String, ?> pair) {
                        // Changes can still arrive after the fragment is destroyed; skipping them
                        // avoids starting requests for a dead page.
                        if (MobileSingleRoleFragment.this.isDestroyed_()) {
                            return;
                        }
                        if ("cfm_battle_set_game_type".equals(pair.first)
                                || "cfm_battle_set_survival_game_type".equals(pair.first)) {
                            // The cast assumes every value published under these two keys is an
                            // Integer.
                            int type = (Integer) pair.second;
                            // loadSummaryMatchInfo updates classicGameType before writing the key,
                            // so its own echo compares equal and does not start a second request.
                            // Only a different value written elsewhere triggers a reload.
                            if ("cfm_battle_set_game_type".equals(pair.first) && type != classicGameType) {
                                // 2 requests the classic-mode summary, and 1 the survival one,
                                // matching the escapeModeFlag comments below.
                                loadSummaryMatchInfo(2);
                            }
                            if ("cfm_battle_set_survival_game_type".equals(pair.first) && type != survivalGameType) {
                                loadSummaryMatchInfo(1);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing here pairs with the subscribe in onCreate, so no events reach the listener
        // after destruction.
        CollectorCommon.OnMainBadgeUpdateEvent.unsubscribe(mainBadgeListener);
        if (disposable != null) {
            disposable.dispose();
            // Cleared after disposing so a repeated onDestroy does nothing more.
            disposable = null;
        }
    }

    /**
     * Reacts to the main badge changing elsewhere. It updates the visible badge and keeps the
     * cached extend info in step with it.
     */
    private Subscriber<CollectorCommon.OnMainBadgeUpdateEvent> mainBadgeListener = new Subscriber<CollectorCommon.OnMainBadgeUpdateEvent>() {
        @Override
        public void onEvent(CollectorCommon.OnMainBadgeUpdateEvent event) {
            if (event != null && event.badge != null) {
                // assetAdapter exists only for the viewer's own role.
                if (assetAdapter != null) {
                    assetAdapter.setBadge(event.badge.getPicUrl(), event.badge.getTitle());
                }
                UserMobileZoneContext key = gameRole.build();
                UserExtendInfo zoneInfo = CollectorCacheManager.loadUserExtendInfo(key);
                // Only an already cached entry is updated; if nothing is cached for this role, the
                // event changes no cache.
                if (zoneInfo != null) {
                    zoneInfo.collectorTitleId = event.badge.getBadgeId();
                    zoneInfo.collectorEditTimes = event.badge.getEditTimes();
                    CollectorCacheManager.saveUserExtendInfo(key, zoneInfo);
                }
            }
        }
    };

    /**
     * Loads classic-mode battle history and records the newest battle time for section ordering.
     */
    private void requestClassicFlows() {
        MobileBattleFlowsProtocol.Param param = new MobileBattleFlowsProtocol.Param();
        param.uuid = gameRole.getUuid();
        param.gameOpenid = gameRole.getGameOpenId();
        param.areaId = gameRole.getAreaId();
        param.platType = gameRole.getPlatId();
        param.offset = null;
        param.escapeModeFlag = 2; // 2 是经典模式的战斗统计


        // The success consumer runs for every result the observable emits, and each run replaces
        // the items and the timestamp.
        new MobileBattleFlowsProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MobileBattleFlowsProtocol.Result>() {
                    @Override
                    public void accept(@NonNull MobileBattleFlowsProtocol.Result result) {
                        if (MobileSingleRoleFragment.this.isDestroyed_()) {
                            return;
                        }
                        // The 3 matches the see-all threshold on the next line. For example, 5
                        // matches give see-all on, while 3 matches give see-all off.
                        classicFlowAdapter.setItems2(result.historyMatchDetailInfoList, 3);
                        classicFlowAdapter.setSeeAll(!CollectionUtils.isEmpty(result.historyMatchDetailInfoList) && result.historyMatchDetailInfoList.size() > 3);
                        if (CollectionUtils.isEmpty(result.historyMatchDetailInfoList)) {
                            latestBattleTime = 0;
                        } else {
                            // The first list entry is taken as the newest battle, and its
                            // timestamp is read as an int.
                            latestBattleTime = NumberUtils.getIntValue(result.historyMatchDetailInfoList.get(0).timestamp);
                        }
                        updateSectionOrder();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) {
                        if (MobileSingleRoleFragment.this.isDestroyed_()) {
                            return;
                        }
                        // A failure resets the time to 0, so the survival section wins the
                        // ordering unless classic had data.
                        latestBattleTime = 0;
                        classicFlowAdapter.setError(AbsProtocol.getErrorCode(e), AbsProtocol.getErrorMessage(e));
                        updateSectionOrder();
                    }
                });
    }

    /**
     * Same flow as requestClassicFlows, but for survival mode and its own timestamp field.
     */
    private void requestSurvivalFlows() {
        MobileBattleFlowsProtocol.Param param = new MobileBattleFlowsProtocol.Param();
        param.uuid = gameRole.getUuid();
        param.gameOpenid = gameRole.getGameOpenId();
        param.areaId = gameRole.getAreaId();
        param.platType = gameRole.getPlatId();
        param.offset = null;
        param.escapeModeFlag = 1; // 1是生存模式的战斗统计

        waitObservable(new MobileBattleFlowsProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MobileBattleFlowsProtocol.Result>() {
                    @Override
                    public void accept(@NonNull MobileBattleFlowsProtocol.Result result) {
                        if (MobileSingleRoleFragment.this.isDestroyed_()) {
                            return;
                        }
                        survivalFlowAdapter.setItems2(result.historyMatchDetailInfoList, 3);
                        survivalFlowAdapter.setSeeAll(!CollectionUtils.isEmpty(result.historyMatchDetailInfoList) && result.historyMatchDetailInfoList.size() > 3);
                        if (CollectionUtils.isEmpty(result.historyMatchDetailInfoList)) {
                            survivalLatestBattleTime = 0;
                        } else {
                            survivalLatestBattleTime = NumberUtils.getIntValue(result.historyMatchDetailInfoList.get(0).timestamp);
                        }
                        updateSectionOrder();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) {
                        if (MobileSingleRoleFragment.this.isDestroyed_()) {
                            return;
                        }
                        survivalLatestBattleTime = 0;
                        survivalFlowAdapter.setError(AbsProtocol.getErrorCode(e), AbsProtocol.getErrorMessage(e));
                        updateSectionOrder();
                    }
                });
    }


    /**
     * Puts the mode with the newer battle above the other, with ties and the both-zero case going
     * to survival. Example: classic 1700 and survival 1650 give isCurSurvivalTop false. If
     * survival was on top, classic is moved above it; with equal times, survival stays or goes on
     * top.
     */
    private void updateSectionOrder() {
        boolean isCurSurvivalTop;

        // With both times at 0 there is nothing to compare, so the default order with survival
        // first is kept.
        if (latestBattleTime > 0 || survivalLatestBattleTime > 0) {
            isCurSurvivalTop = latestBattleTime <= survivalLatestBattleTime;
        } else {
            isCurSurvivalTop = true;
        }
        TLog.e("mira battle", "latestBattleTime:" + latestBattleTime
                + ";survivalLatestBattleTime:" + survivalLatestBattleTime);
        TLog.e("mira battle", "isCurSurvivalTop:" + survivalOnTop
                + ";isCurSurvivalTop:" + isCurSurvivalTop);

        if (survivalOnTop && !isCurSurvivalTop) {
            // The view is removed before indexOfChild runs, so the index is taken after removal.
            // Inserting at survival's index then places classic directly above survival.
            contentContainer.removeView(classicFlowAdapter.getFirstView());
            contentContainer.addView(classicFlowAdapter.getFirstView(),
                    contentContainer.indexOfChild(survivalFlowAdapter.getFirstView()));
        } else if (!survivalOnTop && isCurSurvivalTop){
            contentContainer.removeView(survivalFlowAdapter.getFirstView());
            contentContainer.addView(survivalFlowAdapter.getFirstView(),
                    contentContainer.indexOfChild(classicFlowAdapter.getFirstView()));
        }
        // Recording the new order means later calls move views only when the order actually flips.
        survivalOnTop = isCurSurvivalTop;
    }

    /**
     * Fetches collection, ladder and weapon summary data for the asset and role sections, and
     * stores parts of it in CollectorCacheManager.
     */
    private void requestUserExtendInfo() {
        MobileUserExtendInfoProtocol.Param param = new MobileUserExtendInfoProtocol.Param();
        param.areaId = gameRole.getAreaId();
        param.gameOpenid = gameRole.getGameOpenId();
        param.platId = NumberUtils.getIntValue(gameRole.getPlatId());
        param.uuid = gameRole.getUuid();
        new MobileUserExtendInfoProtocol().request(param, new ProtocolCallback<MobileUserExtendInfoProtocol.Result>() {
            @Override
            public void onSuccess(MobileUserExtendInfoProtocol.Result result) {
                try {
                    LadderMatchDetailInfo ladderMatchDetailInfo = result.ladderMatchDetailInfo;
                    // Empty defaults let the asset section still be filled when collectInfo is
                    // absent.
                    String collectName = "";
                    String collectIcon = "";
                    if (result.collectInfo != null) {
                        collectName = ByteStringUtils.utf8OrEmpty(result.collectInfo.title_name);
                        collectIcon = CollectorCommon.bigBadgeUrlWithEditTimes(
                                NumberUtils.getIntValue(result.collectInfo.title_id),
                                NumberUtils.getIntValue(result.collectInfo.title_edit)
                        );
                    }
                    int collectPointNum = 0;
                    int collectElemNum = 0;
                    if (result.collectPointRankElem != null) {
                        collectPointNum = NumberUtils.getIntValue(result.collectPointRankElem.collect_point_num);
                        collectElemNum = NumberUtils.getIntValue(result.collectPointRankElem.collect_num);
                    }
                    float titlePercent = 0;

                    if (result.collectPointTitleInfo != null) {
                        int totalTitleNum = NumberUtils.getIntValue(result.collectPointTitleInfo.global_title_num);
                        int ownedTitleNum = NumberUtils.getIntValue(result.collectPointTitleInfo.title_num);
                        // Guards against dividing by zero. Example: owning 12 of 48 titles gives
                        // 0.25, which is passed on as 25 below.
                        if (totalTitleNum > 0) {
                            titlePercent = ownedTitleNum * 1.0f / totalTitleNum;
                        }
                    }
                    int ownedHeroNum = 0;
                    int ownedOrangeNum = 0;
                    if (result.userSummaryWeaponInfo != null) {
                        ownedHeroNum = NumberUtils.getIntValue(result.userSummaryWeaponInfo.hero_weapon_num);
                        ownedOrangeNum = NumberUtils.getIntValue(result.userSummaryWeaponInfo.orange_weapon_num);
                    }

                    if (assetAdapter != null) {
                        assetAdapter.setCollectInfo(collectIcon, collectName, titlePercent * 100, collectPointNum, ownedHeroNum, ownedOrangeNum);
                    }

                    UserMobileZoneContext zoneContext = gameRole.build();
                    CollectorCacheManager.saveCollectPointNum(zoneContext, collectPointNum);
                    CollectorCacheManager.saveCollectNum(zoneContext, collectElemNum);
                    // The main badge is saved even when collectInfo is null; Badge.buildFromPBMsg
                    // receives it as is.
                    CollectorCacheManager.saveMainBadge(zoneContext, Badge.buildFromPBMsg(result.collectInfo, true, true));
                    UserExtendInfo zoneInfo = CollectorCacheManager.loadUserExtendInfo(zoneContext);
                    // Ladder and title fields are copied only into an already cached entry, and
                    // the role header gets the ladder detail only in that case.
                    if (zoneInfo != null) {
                        if (ladderMatchDetailInfo != null) {
                            zoneInfo.gradeLevel = ladderMatchDetailInfo.current_rank_icon;
                            zoneInfo.gradeSubLevel = ladderMatchDetailInfo.current_sub_rank;
                        }
                        if (result.collectInfo != null) {
                            zoneInfo.collectorTitleId = NumberUtils.getIntValue(result.collectInfo.title_id);
                            zoneInfo.collectorEditTimes = NumberUtils.getIntValue(result.collectInfo.title_edit);
                        }
                        roleAdapter.setLadderDetail(result.ladderMatchDetailInfo);
                    }
                    CollectorCacheManager.saveUserExtendInfo(zoneContext, zoneInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures leave the sections unchanged.
            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }


    /**
     * Requests the summary for one main mode. The response's own gameType, not this argument,
     * decides which section gets the result.
     */
    private void loadSummaryMatchInfo(final int gameType) {
        MobileBattleUserSummaryMatchInfoProtocol.Param param = new MobileBattleUserSummaryMatchInfoProtocol.Param();
        param.areaId = gameRole.getAreaId();
        param.gameOpenid = gameRole.getGameOpenId();
        param.platType = NumberUtils.getIntValue(gameRole.getPlatId());
        param.gameType = gameType;

        new MobileBattleUserSummaryMatchInfoProtocol().request(param, new ProtocolCallback<MobileBattleUserSummaryMatchInfoProtocol.Result>() {
            @Override
            public void onSuccess(MobileBattleUserSummaryMatchInfoProtocol.Result result) {
                if (result.historyClassifySummaryInfo != null) {
                    int mainType = result.gameType;
                    int subGameType = result.subGameType;
                    // Sessions are filled only while the list is still empty, so later responses,
                    // including the second mode's, never add duplicates.
                    if (CollectionUtils.isEmpty(gameSessions) && !CollectionUtils.isEmpty(result.seasonMatchList)) {
                        for (EscapeModeSeasonMatchInfo mi : result.seasonMatchList) {
                            gameSessions.add(new GameSession(ByteStringUtils.utf8OrEmpty(mi.match_name), NumberUtils.getIntValue(mi.match_seq)));
                        }
                    }
                    // A main type of 1 goes to survival; any other value goes to the classic
                    // section.
                    if (mainType == 1) {
                        if (survivalGameType != subGameType) {
                            survivalGameType = subGameType;
                            // The field is set before the write, so the observer in onCreate sees
                            // an equal value and does not reload.
                            AppCacheManager.getInstance().setInt(AppCacheManager.keyOf("cfm_battle_set_survival_game_type"), survivalGameType);
                        }
                        survivalFlowAdapter.setSummary(mainType, result.subGameType, result.historyClassifySummaryInfo);
                    } else {
                        if (classicGameType != subGameType) {
                            classicGameType = subGameType;
                            AppCacheManager.getInstance().setInt(AppCacheManager.keyOf("cfm_battle_set_game_type"), classicGameType);
                        }
                        classicFlowAdapter.setSummary(mainType, result.subGameType, result.historyClassifySummaryInfo);
                    }
                }
            }

            // Failures leave the summaries unchanged.
            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    @Override
    @android.support.annotation.NonNull
    protected List<View> createBottomViews(final ViewGroup parent) {
        List<View> views = new ArrayList<>();
        // Own role gets mode 1 and another player's role gets mode 2. The value is passed to both
        // total-detail screens.
        final int viewMode = isSelf ? 1 : 2;

        // The first listener opens the survival flow list with mode 1. The SafeClickListener opens
        // the survival totals using the current survivalGameType and gameSessions.
        survivalFlowAdapter = new MobileServivalBattleFlowSectionViewAdapter(getContext(), "荒岛模式", gameRole.buildEx(), MobileSurvivalBattleFlowItem.class,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CFMTAHelper.reportEvent("mobile_battle_survival_card_click");
                        MobileBattleFlowActivity.launch(getContext(), gameRole.buildEx(), 1);
                    }
                },
                new SafeClickListener() {
                    @Override
                    protected void onClicked(View v) {
                        CFMTAHelper.reportEvent("mobile_battle_survival_card_click");
                        MobileBattleTotalDetailBySurvivalActivity.launch(getActivity(),
                                gameRole.buildEx(), viewMode, survivalGameType, gameSessions);
                    }

                });
        // Added before the classic section, which is the order survivalOnTop assumes at start.
        views.add(survivalFlowAdapter.createView(parent, true));

        classicFlowAdapter = new MobileBattleFlowSectionViewAdapter(getContext(), "经典模式", gameRole.buildEx(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobileBattleFlowActivity.launch(getContext(), gameRole.buildEx(), 2);
                        CFMTAHelper.reportEvent("mobile_battle_classic_card_click");
                    }
                },
                new SafeClickListener() {
                    @Override
                    protected void onClicked(View v) {
                        MobileBattleTotalDetailActivity.launch(getActivity(), gameRole.buildEx(), isSelf, viewMode, classicGameType);
                        CFMTAHelper.reportEvent("mobile_battle_classic_card_click");
                        // Clearing the title extra after opening the details matches what onTabEnd
                        // does.
                        classicFlowAdapter.removeTitleExtra();
                    }

                });
        views.add(classicFlowAdapter.createView(parent, true));

        // Only the viewer's own role gets an asset section; for others assetAdapter stays null and
        // callers check for that.
        if (isSelf) {
            assetAdapter = new MobileAssetSectionViewAdapter(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobileMyWareHouseActivity.start(getContext());
                }
            });
            // Currency is set only when a profile is present; otherwise the adapter keeps its
            // defaults.
            if (gameRole.getGameProfile() != null && gameRole.getGameProfile().getProfile() != null) {
                UserGameProfile profile = gameRole.getGameProfile().getProfile();
                assetAdapter.setCurrency(NumberUtils.getIntValue(profile.money), NumberUtils.getIntValue(profile.diamond));
            }
            views.add(assetAdapter.createView(parent, true));
        }

        return views;
    }

    @Override
    @android.support.annotation.NonNull
    protected List<View> createTopViews(final ViewGroup parent) {
        List<View> views = new ArrayList<>();

        // Created here so requestUserExtendInfo can later pass the ladder detail to it.
        roleAdapter = new MobileBattleRoleViewAdapter(getContext(), isSelf);
        roleAdapter.setGameRole(gameRole);
        views.add(roleAdapter.createView(parent, true));

        return views;

    }

    /**
     * Starts five requests with no ordering between them. updateSectionOrder copes with either
     * flow finishing first, and each summary result is routed by its own response type.
     */
    @Override
    protected void requestData() {
        requestClassicFlows();
        requestSurvivalFlows();
        requestUserExtendInfo();
        loadSummaryMatchInfo(1);
        loadSummaryMatchInfo(2);
    }

    @Override
    public void onTabBegin(Activity activity) {

    }

    /**
     * Leaving the tab clears the classic section's title extra; entering the tab needs no work.
     */
    @Override
    public void onTabEnd(Activity activity) {
        if (classicFlowAdapter != null) {
            classicFlowAdapter.removeTitleExtra();
        }
    }

}
