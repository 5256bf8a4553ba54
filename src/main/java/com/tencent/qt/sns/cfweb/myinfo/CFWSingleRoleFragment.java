/*
 * Builds one role's page: a role header on top, and below it a battle-record section and an asset
 * section, each made by an adapter kept in a field. requestData fires three protocol requests, for
 * profile assets, for the battle summary and for the latest battle records, each keyed by session
 * id, open id, area and platform. Results are observed on the main thread and pushed into the
 * adapters unless the fragment is already destroyed. The adapters and cfwGameOpenId are set while
 * the views are created, and the result handlers rely on them.
 */
package com.tencent.qt.sns.cfweb.myinfo;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.cfweb.myinfo.adapter.CFWBattleFlowSectionViewAdapter;
import com.tencent.qt.sns.cfweb.myinfo.adapter.CFWBattleRoleViewAdapter;
import com.tencent.qt.sns.cfweb.myinfo.battle.CFWBattleFlowActivity;
import com.tencent.qt.sns.cfweb.protocol.CFWAllBattleSummaryProtocol;
import com.tencent.qt.sns.cfweb.protocol.CFWBattleFlowlistProtocol;
import com.tencent.qt.sns.cfweb.protocol.CFWUserGameInfoProtocol;
import com.tencent.qt.sns.cfweb.protocol.bean.AllBattleSummary;
import com.tencent.qt.sns.cfweb.protocol.bean.BattleInfo;
import com.tencent.qt.sns.cfweb.protocol.bean.CFWUserGameInfo;
import com.tencent.qt.sns.cfweb.weapon.CFWAssetSectionViewAdapter;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.v3.SingleRoleFragment;
import com.tencent.tgp.network.AbsProtocol;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CFWSingleRoleFragment extends SingleRoleFragment{
    /**
     * Read from gameRole in createBottomViews and used by the battle-record click and by all three
     * requests; it stays null until that method has run.
     */
    private String cfwGameOpenId = null;
    private CFWBattleFlowSectionViewAdapter battleFlowAdapter;
    private CFWAssetSectionViewAdapter assetAdapter;
    private CFWBattleRoleViewAdapter roleAdapter;


    @NonNull
    @Override
    protected List<View> createBottomViews(ViewGroup parent) {
        cfwGameOpenId = gameRole.getCFWGameOpenId();

        final List<View> views = new ArrayList<>();


        // The click opens the full battle-record screen with the same session, area and open id
        // that the requests use; cfwGameOpenId is read from the field at click time.
        battleFlowAdapter = new CFWBattleFlowSectionViewAdapter(getContext(), gameRole.build(), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CFWBattleFlowActivity.startBattleFlow(getContext(),
                        AuthorizeSession.getInstance().getSessionId(),
                        gameRole.getAreaId(),
                        cfwGameOpenId);
            }
        });
        battleFlowAdapter.setGameRole(gameRole);
        View battleFlowView = battleFlowAdapter.createView(parent, true);
        views.add(battleFlowView);


        // Receives CF points, GP points and prop count from requestGameRoleInfo.
        assetAdapter = new CFWAssetSectionViewAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        views.add(assetAdapter.createView(parent, true));
        return views;
    }

    @NonNull
    @Override
    protected List<View> createTopViews(ViewGroup parent) {
        final List<View> views = new ArrayList<>();


        // Gets only the game role here; nothing in requestData updates it.
        roleAdapter = new CFWBattleRoleViewAdapter(getContext());
        roleAdapter.setGameRole(gameRole);
        View battleFlowView = roleAdapter.createView(parent, true);
        views.add(battleFlowView);
        return views;
    }

    /**
     * The three requests are started back to back and none depends on another's result; the
     * summary and the record list both end up in battleFlowAdapter.
     */
    @Override
    protected void requestData() {
        requestGameRoleInfo();
        requestBattleSummary();
        requestBattleFlowlist();
    }

    /**
     * 请求用户游戏信息roleInfo
     */
    private void requestGameRoleInfo() {
        // All three requests fill their Param the same way: the session id as uuid, cfwGameOpenId,
        // and the role's area and platform ids.
        CFWUserGameInfoProtocol.Param param = new CFWUserGameInfoProtocol.Param();
        param.uuid = AuthorizeSession.getInstance().getSessionId();
        param.gameOpenid = cfwGameOpenId;
        param.areaId = gameRole.getAreaId();
        param.platType = gameRole.getPlatId();
        param.clientType = 0;
        param.needPropData = true;

        // observeOn moves both the result and the error handler to the Android main thread, where
        // the adapters' views may be changed.
        waitObservable(new CFWUserGameInfoProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CFWUserGameInfoProtocol.Result>() {
                    @Override
                    public void accept(CFWUserGameInfoProtocol.Result result) throws Exception {
                        onResult(result);
                    }

                    public void onResult(CFWUserGameInfoProtocol.Result result) {
                        // Results that arrive after the fragment is destroyed are dropped, so the
                        // adapters are not touched.
                        if (isDestroyed_())
                            return;

                        CFWUserGameInfo userGameInfo = result.userGameInfo;
                        assetAdapter.setCfPoint(userGameInfo.cfPoint);
                        assetAdapter.setGpPoint(userGameInfo.gpPoint);
                        assetAdapter.setPropsAccount(userGameInfo.propCount);

                        TLog.debug(TAG, userGameInfo.toString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable error) {
                        // A failed profile request is only logged, and the asset section keeps
                        // whatever values it had.
                        TLog.debug(TAG, "requestGameRoleInfo:" + error.getMessage());
                    }
                });
    }

    /**
     * 战斗总结和详情
     */
    private void requestBattleSummary() {
        CFWAllBattleSummaryProtocol.Param param = new CFWAllBattleSummaryProtocol.Param();
        param.uuid = AuthorizeSession.getInstance().getSessionId();
        param.gameOpenid = cfwGameOpenId;
        param.areaId = gameRole.getAreaId();
        param.platType = gameRole.getPlatId();
        param.clientType = 0;

        waitObservable(new CFWAllBattleSummaryProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CFWAllBattleSummaryProtocol.Result>() {
                    @Override
                    public void accept(CFWAllBattleSummaryProtocol.Result result) throws Exception {
                        onResult(result);
                    }

                    public void onResult(CFWAllBattleSummaryProtocol.Result result) {
                        if (isDestroyed_())
                            return;
                        AllBattleSummary summary = result.summary;
                        TLog.debug(TAG, summary.toString());
                        battleFlowAdapter.setSummary(summary);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable error) {
                        // On failure the summary is cleared, so battleFlowAdapter no longer holds
                        // one from an earlier result.
                        battleFlowAdapter.clearSummary();
                        TLog.debug(TAG, "requestBattleSummary:" + error.getMessage());
                    }
                });
    }


    /**
     * 请求战斗流水
     */
    private void requestBattleFlowlist() {
        CFWBattleFlowlistProtocol.Param param = new CFWBattleFlowlistProtocol.Param();
        param.uuid = AuthorizeSession.getInstance().getSessionId();
        param.gameOpenid = cfwGameOpenId;
        param.areaId = gameRole.getAreaId();
        param.platType = gameRole.getPlatId();
        param.clientType = 0;
        // Asks for the first page (start 0) of three records.
        param.start = 0;
        param.testFlag = 0;
        param.num = 3;

        waitObservable(new CFWBattleFlowlistProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CFWBattleFlowlistProtocol.Result>() {
                    @Override
                    public void accept(CFWBattleFlowlistProtocol.Result result) throws Exception {
                        onResult(result);
                    }

                    public void onResult(CFWBattleFlowlistProtocol.Result result) {
                        if (isDestroyed_())
                            return;
                        int nextStart = result.nextStart;
                        List<BattleInfo> battleList = result.battleList;
                        TLog.debug(TAG, battleList.toString());
                        // Passes the same count of 3 that was requested in param.num.
                        battleFlowAdapter.setItems2(battleList, 3);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable error) {
                        TLog.debug(TAG, "requestLatestBattleFlowlist:" + error.getMessage());
                        // Every failure, whatever its cause, is shown through setError with code 1
                        // and the fixed text meaning request timeout.
                        battleFlowAdapter.setError(1, "请求超时");
                    }
                });
    }
}
