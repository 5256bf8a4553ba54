/*
 * Builds the PC game profile page for one role on top of SingleRoleFragment. createTopViews adds a
 * role card, and createBottomViews adds sections for the shahai battle flow, the classic battle
 * flow and assets. For QQ accounts it also adds hero-time videos and, on the viewer's own profile,
 * glory screenshots. requestData then starts independent asynchronous loads, and each one pushes
 * its result into the matching section adapter after checking isDestroyed_(), so the adapters must
 * be built before requestData runs. The two battle-flow loads write latestBattleTime and
 * shahaiLatestBattleTime, and updateSectionOrder compares them to swap the two battle views so the
 * more recently played mode sits first.
 */
package com.tencent.qt.sns.mobile.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.dslist.ItemListResult;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCacheManager;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.user.PCBattleDetailActivity;
import com.tencent.qt.sns.activity.user.glory.GloryPictureActivity;
import com.tencent.qt.sns.activity.user.hero.UserHeroVideoActivity;
import com.tencent.qt.sns.activity.user.weapon.MyWareHouseActivity;
import com.tencent.qt.sns.activity.user.weapon.StorehouseSelectActivity;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.CFPointLoader;
import com.tencent.qt.sns.datacenter.ex.loader.TodayBattleRecordLoader;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.db.card.TodayBattleRecord;
import com.tencent.qt.sns.db.user.UserExtendInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.ShaHaiBattleStaticInfo;
import com.tencent.qt.sns.mobile.battle.proxy.PCBattleStaticProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.PCShahaiBattleFlowProtocol;
import com.tencent.qt.sns.mobile.v3.item.GlorySectionItem;
import com.tencent.qt.sns.mobile.v3.proxy.CFHeroTimeVideoProtocol;
import com.tencent.qt.sns.mobile.v3.proxy.CFUserShowWealthProtocol;
import com.tencent.qt.sns.mobile.v3.proxy.PCGetBattleFlowProtocol;
import com.tencent.qt.sns.mobile.v3.proxy.PCGetGloryListProxy;
import com.tencent.qt.sns.mobile.v3.proxy.PCGetGunRankProtocol;
import com.tencent.qt.sns.mobile.v3.proxy.PCGetHistoryGameInfoProtocol;
import com.tencent.qt.sns.mobile.v3.viewadapter.GlorySectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.HeroTimeSectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.PCAssetSectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.PCBattleFlowSectionViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.PCBattleRoleViewAdapter;
import com.tencent.qt.sns.mobile.v3.viewadapter.PCShahaiBattleFlowSectionViewAdapter;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.transaction.UserCash;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.network.AbsProtocol;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.wegame.common.utils.CollectionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on inherited state: gameRole, isSelf, uuid, contentContainer and TAG. The adapter fields
 * are assigned in createTopViews and createBottomViews, and the load callbacks below dereference
 * them without null checks.
 */
public class PCSingleRoleFragment extends SingleRoleFragment {
    // SectionViewAdapter
    private PCBattleRoleViewAdapter roleAdapter;
    private PCBattleFlowSectionViewAdapter battleFlowAdapter;
    private PCShahaiBattleFlowSectionViewAdapter shahaiBattleFlowAdapter;
    private PCAssetSectionViewAdapter assetAdapter;
    private GlorySectionViewAdapter gloryAdapter;
    /**
     * heroTimeAdapter and gloryAdapter are created only when AuthorizeSession reports a QQ
     * account, and requestData guards loadHeroTimeVideo and loadGloryList with that same check.
     */
    private HeroTimeSectionViewAdapter heroTimeAdapter;

    /**
     * Starts as true because createBottomViews returns the shahai view before the classic battle
     * view. updateSectionOrder flips this flag each time it swaps the two views, so the flag must
     * keep matching their real order in contentContainer.
     */
    private boolean shahaiOnTop = true; // 鲨海战斗流水当前是否置顶显示
    /**
     * Taken from the first shahai flow entry's starttime. It is 0 when the list is empty or the
     * load failed, and updateSectionOrder treats 0 as older than any real time.
     */
    private int shahaiLatestBattleTime = 0; // 鲨海最近战斗的时间
    /**
     * Taken from the first classic flow entry's battle_time. It is reset to 0 on an empty list or
     * an error, so the shahai section then wins the ordering.
     */
    private int latestBattleTime = 0; // 最近战斗的时间

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result with request code 60001 triggers a refresh, and that refresh
        // reloads just the wealth data. Cancelled results and other codes are left to the
        // superclass call above.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 60001: {
                    loadUserWealth();
                }
                break;
            }
        }
    }

    @android.support.annotation.NonNull
    @Override
    protected List<View> createBottomViews(ViewGroup container) {
        List<View> list = new ArrayList<>();
        // Created and added first, which places the shahai section above the classic section at
        // start, as shahaiOnTop = true assumes. The card click opens the full shahai battle flow
        // list for gameRole.
        shahaiBattleFlowAdapter = new PCShahaiBattleFlowSectionViewAdapter(getContext(), gameRole, null, new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                PCShahaiBattleFlowActivity.start(getContext(), gameRole);
                CFMTAHelper.reportEvent("pc_battle_shahai_card_click");
            }
        });
        list.add(shahaiBattleFlowAdapter.createView(container, true));

        // Takes two listeners: the first opens the full classic battle list, and the second opens
        // the battle detail page.
        battleFlowAdapter = new PCBattleFlowSectionViewAdapter(getContext(), null, new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                PCBattleFlowActivity.launch(getContext(), gameRole.getUuid(), gameRole.getAreaId());
                CFMTAHelper.reportEvent("pc_battle_classic_card_click");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings stay empty when the role has no game profile, so the detail page is
                // still opened without an area name or rank URL.
                String showGameAreaName = "";
                String profileRoleRankSchemeUrl = "";
                AccountRole.GameProfile profile = gameRole.getGameProfile();
                if (profile != null) {
                    showGameAreaName = profile.getShowGameAreaName();
                    profileRoleRankSchemeUrl = profile.getRankUrl();
                }

                CFMTAHelper.reportEvent("pc_battle_classic_card_click");
                // The last argument is whether the current session id equals the inherited uuid
                // field.
                PCBattleDetailActivity.start(getContext(), gameRole.getUuid(), gameRole.getAreaId(), showGameAreaName, profileRoleRankSchemeUrl, AuthorizeSession.getInstance().getSessionId().equals(uuid));
            }
        });
        list.add(battleFlowAdapter.createView(container, true));

        // The first listener opens the warehouse. The asset listener ignores clicks on other
        // players' profiles; on the own profile it starts the storehouse selector with this
        // fragment as the result target, so its result comes back through onActivityResult.
        assetAdapter = new PCAssetSectionViewAdapter(getContext(), this.isSelf, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWareHouseActivity.start(getContext());
            }
        }, new PCAssetSectionViewAdapter.AssetLisener() {
            @Override
            public void onAssetClick(int key, int value) {
                if (!isSelf) return;
                StorehouseSelectActivity.start(PCSingleRoleFragment.this, key, gameRole.getUuid(), gameRole.getAreaId(), value);
            }
        });
        list.add(assetAdapter.createView(container, true));

        // Hero-time and glory sections exist only for QQ accounts. The glory adapter is built even
        // for other players, but its view is added only when isSelf holds, which matches the
        // isSelf guard on loadGloryList.
        if (AuthorizeSession.getInstance().isQQAccount()) {
            heroTimeAdapter = new HeroTimeSectionViewAdapter(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MtaHelper.traceEvent("个人页_火线时刻");
                    // The own profile uses the launch overload with an extra true argument; other
                    // players use the two-argument form.
                    if (isSelf) {
                        UserHeroVideoActivity.launch(getActivity(), gameRole.getUin(), true);
                    } else {
                        UserHeroVideoActivity.launch(getActivity(), gameRole.getUin());
                    }
                }
            });
            list.add(heroTimeAdapter.createView(container, true));

            Bundle bundle = new Bundle();
            // The glory section receives the role's game profile through a Bundle filled by
            // CollectorCommon.
            CollectorCommon.putGameProfile(bundle, gameRole.getGameProfile());
            gloryAdapter = new GlorySectionViewAdapter(getContext(), bundle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() returns null once the fragment is detached, so a late click is
                    // dropped instead of crashing.
                    Activity activity = getActivity();
                    if (activity != null) {
                        MtaHelper.traceEvent("个人页_荣誉截图");
                        activity.startActivity(new Intent(activity, GloryPictureActivity.class));
                    }
                }
            });
            if (isSelf) {
                list.add(gloryAdapter.createView(container, true));
            }
        }

        return list;
    }

    @android.support.annotation.NonNull
    @Override
    protected List<View> createTopViews(ViewGroup container) {
        List<View> list = new ArrayList<>();
        // The role adapter receives gameRole before its view is created; loadGunRank later fills
        // in the rank through the same adapter.
        roleAdapter = new PCBattleRoleViewAdapter(getContext());
        roleAdapter.setGameRole(gameRole);
        list.add(roleAdapter.createView(container, true));
        return list;
    }

    @Override
    protected void requestData() {
        // All loads start at once and do not wait on each other, so results arrive in any order.
        // That is why each battle-flow result recomputes the section order instead of ordering
        // once after both finish. Hero-time and glory loads follow the same account and isSelf
        // checks used in createBottomViews.
        loadHistoryInfo();
        loadGunRank();
        loadBattleFlow();
        loadShahaiBattleFlow();
        loadUserWealth();
        loadCFPoint();
        loadBattleStatic();
        loadTodayBattleRecord();
        if (AuthorizeSession.getInstance().isQQAccount()) {
            loadHeroTimeVideo();
            if (isSelf) {
                loadGloryList();
            }
        }
    }

    /**
     * 获取这季总胜点
     */
    private void loadHistoryInfo() {
        // Loads the season history for this role's uuid and area. On success it passes the history
        // to the battle section, even when it is null, and hands game_point as an int to the asset
        // section only when the history is present. A load error changes neither section.
        final PCGetHistoryGameInfoProtocol.Param param = new PCGetHistoryGameInfoProtocol.Param(gameRole.getUuid(), gameRole.getAreaId());
        new PCGetHistoryGameInfoProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onHistoryLoaded(@NonNull PCGetHistoryGameInfoProtocol.Param param) {
                        if (!isDestroyed_()) {
                            battleFlowAdapter.setHistoryInfo(param.historyGameInfo);
                            if (param.historyGameInfo != null) {
                                assetAdapter.setGpPoint(NumberUtils.getIntValue(param.historyGameInfo.game_point));
                            }
                        }
                    }

                    @Override
                    public void accept(@NonNull Object param) {
                        onHistoryLoaded((PCGetHistoryGameInfoProtocol.Param) param);
                    }
                }, new Consumer() {
                    public void onHistoryError(@NonNull Throwable throwable) {

                    }

                    @Override
                    public void accept(@NonNull Object throwable) {
                        onHistoryError((Throwable) throwable);
                    }

                });
    }

    /**
     * 个人信息部分
     */
    private void loadGunRank() {
        final String uuid = gameRole.getUuid();
        final int areaId = gameRole.getAreaId();

        // Unlike the observable loads, this uses the callback-style request, with a trailing true
        // flag passed to the protocol.
        final PCGetGunRankProtocol.Param param = new PCGetGunRankProtocol.Param(uuid, areaId);
        new PCGetGunRankProtocol().request(param, new ProtocolCallback<PCGetGunRankProtocol.Param>() {
            @Override
            public void onSuccess(PCGetGunRankProtocol.Param data) {
                if (!isDestroyed_()) {
                    // GunRank.create may yield null, and the adapter receives the value either
                    // way. Only a non-null best item goes on to update the cached user info.
                    GunRank gunRank = GunRank.create(data.uuid, data.areaId, data.rankItems);
                    roleAdapter.setGunRank(gunRank);

                    if (gunRank != null) {
                        // 更新个人信息卡中的军衔信息
                        GunRank.GunRankItem rankItem = gunRank.getBestItem();
                        if (rankItem != null) {
                            // Writes the best item's rank_name and medal into the locally cached
                            // UserExtendInfo for this role's zone context and saves it back.
                            // Nothing is written when no cached entry exists.
                            UserMobileZoneContext zoneContext = gameRole.build();
                            UserExtendInfo userExtendInfo = CollectorCacheManager.loadUserExtendInfo(zoneContext);
                            if (userExtendInfo != null) {
                                userExtendInfo.gradeLevel = rankItem.rank_name;
                                userExtendInfo.gradeSubLevel = rankItem.medal;
                                CollectorCacheManager.saveUserExtendInfo(zoneContext, userExtendInfo);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                TLog.e(TAG, "requestRunRank onFail," + errCode + " " + msg);
                // On failure the role card's rank is set to null after logging the error code and
                // message.
                roleAdapter.setGunRank((GunRank) null);
            }
        }, true);
    }

    /**
     * 近期战绩部分
     */
    private void loadBattleFlow() {
        // Loads recent classic battles for this role with the cache-then-network strategy.
        final PCGetBattleFlowProtocol.Param param = new PCGetBattleFlowProtocol.Param(gameRole.getUuid(), gameRole.getAreaId());
        new PCGetBattleFlowProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onBattleFlowLoaded(@NonNull PCGetBattleFlowProtocol.Param param) {
                        if (!isDestroyed_()) {
                            // Shows at most 3 entries and turns on the show-all flag only above 3.
                            // For example, 5 flows show 3 with the flag on, while exactly 3 flows
                            // show all three with the flag off.
                            battleFlowAdapter.setItems2(param.flowList, 3);
                            battleFlowAdapter.setShowAllBattles(!CollectionUtils.isEmpty(param.flowList) && param.flowList.size() > 3);
                            if (CollectionUtils.isEmpty(param.flowList)) {
                                latestBattleTime = 0;
                            } else {
                                // The first entry's battle_time is stored as the latest classic
                                // battle time, converted to int through NumberUtils.
                                latestBattleTime = NumberUtils.getIntValue(param.flowList.get(0).battle_time);
                            }
                            updateSectionOrder();
                        }
                    }

                    @Override
                    public void accept(@NonNull Object param) {
                        onBattleFlowLoaded((PCGetBattleFlowProtocol.Param) param);
                    }
                }, new Consumer() {
                    public void onBattleFlowError(@NonNull Throwable throwable) {
                        if (!isDestroyed_()) {
                            latestBattleTime = 0;
                            // The error code and message are shown in the classic section, and the
                            // reset time lets the shahai section take the top spot.
                            battleFlowAdapter.setError(AbsProtocol.getErrorCode(throwable), AbsProtocol.getErrorMessage(throwable));
                            updateSectionOrder();
                        }
                    }
                    
                    @Override
                    public void accept(@NonNull Object throwable) {
                        onBattleFlowError((Throwable) throwable);
                    }
                    
                });
    }

    /**
     * 鲨海战斗流水部分
     */
    private void loadShahaiBattleFlow() {
        final PCShahaiBattleFlowProtocol.Param param = new PCShahaiBattleFlowProtocol.Param(gameRole.getUuid(), gameRole.getAreaId());
        // Same flow as loadBattleFlow, but the protocol observable is first passed through the
        // inherited waitObservable, and the result type is a Result holding battleFlowList.
        waitObservable(new PCShahaiBattleFlowProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onShahaiBattleFlowLoaded(@NonNull PCShahaiBattleFlowProtocol.Result result) {
                        if (!isDestroyed_()) {
                            // Same cap of 3 visible entries and show-all rule as the classic
                            // section. The latest time comes from the first entry's starttime
                            // field.
                            shahaiBattleFlowAdapter.setItems2(result.battleFlowList, 3);
                            shahaiBattleFlowAdapter.setShowAll(!CollectionUtils.isEmpty(result.battleFlowList) && result.battleFlowList.size() > 3);
                            if (CollectionUtils.isEmpty(result.battleFlowList)) {
                                shahaiLatestBattleTime = 0;
                            } else {
                                shahaiLatestBattleTime = NumberUtils.getIntValue(result.battleFlowList.get(0).starttime);
                            }
                            updateSectionOrder();
                        }
                    }

                    @Override
                    public void accept(@NonNull Object result) {
                        onShahaiBattleFlowLoaded((PCShahaiBattleFlowProtocol.Result) result);
                    }

                }, new Consumer() {
                    public void onShahaiBattleFlowError(@NonNull Throwable throwable) {
                        if (!isDestroyed_()) {
                            shahaiLatestBattleTime = 0;
                            // On error the shahai time drops to 0, so a classic section with any
                            // real time moves above it.
                            shahaiBattleFlowAdapter.setError(AbsProtocol.getErrorCode(throwable), AbsProtocol.getErrorMessage(throwable));
                            updateSectionOrder();
                        }
                    }
                    
                    @Override
                    public void accept(@NonNull Object throwable) {
                        onShahaiBattleFlowError((Throwable) throwable);
                    }
                    
                });
    }

    /**
     * 更新section顺序
     */
    private void updateSectionOrder() {
        // Shahai goes on top when both times are 0 or when its time is equal or newer; classic
        // wins only when strictly newer. For example, classic 1700 against shahai 1600 puts
        // classic first, 1600 against 1600 keeps shahai first, and 0 against 0 keeps shahai first.
        boolean isShahaiTop = true;
        if (latestBattleTime <= 0 && shahaiLatestBattleTime <= 0) {
            isShahaiTop = true;
        } else if (latestBattleTime > shahaiLatestBattleTime) {
            isShahaiTop = false;
        } else {
            isShahaiTop = true;
        }
        TLog.d("alex battle", "latestBattleTime:" + latestBattleTime + ";shahaiLatestBattleTime:" + shahaiLatestBattleTime);
        TLog.d("alex battle", "isCurShahaiTop:" + shahaiOnTop + ";isShahaiTop:" + isShahaiTop);
        // Views move only when the wanted order differs from shahaiOnTop. The view going up is
        // removed, then re-added at the other view's index, which pushes that view down one slot.
        // Removing first is required because Android's addView rejects a child that still has a
        // parent, and the index is read after the removal.
        if (shahaiOnTop && !isShahaiTop) {
            contentContainer.removeView(battleFlowAdapter.getFirstView());
            contentContainer.addView(battleFlowAdapter.getFirstView(), contentContainer.indexOfChild(shahaiBattleFlowAdapter.getFirstView()));
            shahaiOnTop = false;
        } else if (!shahaiOnTop && isShahaiTop) {
            contentContainer.removeView(shahaiBattleFlowAdapter.getFirstView());
            contentContainer.addView(shahaiBattleFlowAdapter.getFirstView(), contentContainer.indexOfChild(battleFlowAdapter.getFirstView()));
            shahaiOnTop = true;
        }

    }

    /**
     * 懒人助手统计部分
     */
    private void loadBattleStatic() {
        final PCBattleStaticProtocol.Param param = new PCBattleStaticProtocol.Param(gameRole.getUuid(), gameRole.getAreaId());
        // Loads statistics for the shahai section; only the shaHaiBattleInfo part of the result is
        // used.
        new PCBattleStaticProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onBattleStaticLoaded(@NonNull PCBattleStaticProtocol.Result result) {
                        if (!isDestroyed_()) {
                            shahaiBattleFlowAdapter.setStaticInfo(result.shaHaiBattleInfo);
                        }
                    }

                    @Override
                    public void accept(@NonNull Object result) {
                        onBattleStaticLoaded((PCBattleStaticProtocol.Result) result);
                    }

                }, new Consumer() {
                    public void onBattleStaticError(@NonNull Throwable throwable) {
                        if (!isDestroyed_()) {
                            // On error the shahai statistics are cleared by passing null.
                            shahaiBattleFlowAdapter.setStaticInfo((ShaHaiBattleStaticInfo) null);
                        }
                    }
                    
                    @Override
                    public void accept(@NonNull Object throwable) {
                        onBattleStaticError((Throwable) throwable);
                    }
                    
                });
    }

    /**
     * 武器装备部分
     */
    private void loadUserWealth() {
        // Also called from onActivityResult, so it can run again after the first load. Each call
        // builds a fresh param, protocol and subscription.
        final CFUserShowWealthProtocol.Param param = new CFUserShowWealthProtocol.Param();
        param.uuid = gameRole.getUuid();
        param.areaId = gameRole.getAreaId();
        new CFUserShowWealthProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onWealthLoaded(@NonNull CFUserShowWealthProtocol.Result result) {
                        // A null result is ignored, and errors are dropped, so the asset section
                        // keeps the weapon items it already had.
                        if (isDestroyed_() || result == null) return;
                        assetAdapter.setWeaponItems(result.propsInfoMap);
                    }

                    @Override
                    public void accept(@NonNull Object result) {
                        onWealthLoaded((CFUserShowWealthProtocol.Result) result);
                    }

                }, new Consumer() {
                    public void onWealthError(@NonNull Throwable throwable) {

                    }
                    
                    @Override
                    public void accept(@NonNull Object throwable) {
                        onWealthError((Throwable) throwable);
                    }
                    
                });
    }

    /**
     * CF卷
     */
    private void loadCFPoint() {
        // Unlike the other loads, this one is keyed by area id and uin rather than uuid. Null
        // results are skipped, so the asset section keeps any CF point value it already shows.
        CFPointLoader cfPointLoader = new CFPointLoader(gameRole.getAreaId(), gameRole.getUin());
        cfPointLoader.load(DataLoader.LoadType.LOCAL_AND_ROMOTE, new DataLoader.DataListner<UserCash>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, UserCash userCash) {
                if (isDestroyed_() || userCash == null) return;
                assetAdapter.setCfPoint(userCash.balance);
            }
        });
    }

    /**
     * 今日战绩
     */
    private void loadTodayBattleRecord() {
        // The record is keyed by uuid, area and the current Date taken when this method runs.
        TodayBattleRecordLoader recordLoader = new TodayBattleRecordLoader(CFContext.getContext(),
                gameRole.getUuid(), gameRole.getAreaId(), new Date());
        recordLoader.load(DataLoader.LoadType.LOCAL_AND_ROMOTE, new DataLoader.DataListner<TodayBattleRecord>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, TodayBattleRecord todayBattleRecord) {
                if (isDestroyed_()) return;
                // Both a LOAD_ERROR result and a null record clear today's record in the battle
                // section; any other non-null record is shown.
                if (resultType != DataLoader.ResultType.LOAD_ERROR && todayBattleRecord != null) {
                    battleFlowAdapter.setTodayRecord(todayBattleRecord);
                } else {
                    battleFlowAdapter.setTodayRecord((TodayBattleRecord) null);
                }
            }
        });
    }

    /**
     * 火线时刻
     */
    private void loadHeroTimeVideo() {
        // endSec and endUsec are sent as 0, and type is 0 for the own profile and 2 for other
        // players; these values go to the protocol as they are.
        final CFHeroTimeVideoProtocol.Param param = new CFHeroTimeVideoProtocol.Param();
        param.uin = gameRole.getUin();
        param.endSec = 0;
        param.endUsec = 0;
        param.type = isSelf ? 0 : 2;
        param.areaId = gameRole.getAreaId();
        new CFHeroTimeVideoProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onHeroTimeLoaded(@NonNull CFHeroTimeVideoProtocol.Result result) {
                        if (isDestroyed_() || result == null) return;
                        // A null result is ignored, and at most 2 videos are shown in the
                        // hero-time section.
                        heroTimeAdapter.setItems2(result.videoInfoList, 2);
                    }

                    @Override
                    public void accept(@NonNull Object result) {
                        onHeroTimeLoaded((CFHeroTimeVideoProtocol.Result) result);
                    }

                }, new Consumer() {
                    public void onHeroTimeError(@NonNull Throwable throwable) {
                        if (!isDestroyed_()) {
                            heroTimeAdapter.setError(AbsProtocol.getErrorCode(throwable), AbsProtocol.getErrorMessage(throwable));
                        }
                    }
                    
                    @Override
                    public void accept(@NonNull Object throwable) {
                        onHeroTimeError((Throwable) throwable);
                    }
                    
                });
    }

    /**
     * 获取个人的荣誉列表
     */
    private void loadGloryList() {
        // The zone context placed in args is a freshly constructed UserMobileZoneContext, not one
        // built from gameRole. Items are built from layout_groly_item as GlorySectionItem.
        Bundle args = new Bundle();
        CollectorCommon.putZoneContext(args, new UserMobileZoneContext());
        new PCGetGloryListProxy().fetchItemList(getContext(), args, SimpleItemBuilder.createDefault(R.layout.layout_groly_item, GlorySectionItem.class), true, null, new CallbackOnUIThread<ItemListResult>() {
            @Override
            public void handleSuccess(ItemListResult result) {
                if (!isDestroyed_()) {
                    // On the UI thread callback, success shows at most 2 glory items, and the
                    // divider is shown only when the list is non-empty.
                    gloryAdapter.setItems(result.items, 2);
                    gloryAdapter.setShowDivider(!CollectionUtils.isEmpty(result.items));
                }
            }

            @Override
            public void handleFailure(int errCode, String msg) {
                if (!isDestroyed_()) {
                    // A failure passes the raw error code and message to the glory section, unless
                    // the fragment is already destroyed.
                    gloryAdapter.setError(errCode, msg);
                }
            }
        });
    }
}
