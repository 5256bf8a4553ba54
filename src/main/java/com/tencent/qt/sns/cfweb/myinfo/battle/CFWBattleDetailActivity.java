/*
 * Battle detail screen built on BattleDetailActivity that fills its history record and mode list
 * from three separate network queries for one game role. start packs the user uuid, area, role and
 * display strings into the intent, and loadRecords reads them back into fields. requestData
 * creates a new HistoryBattleRecord and fires the user-info, summary and per-mode requests
 * together. Each callback writes its own fields and redraws, in whatever order the responses come.
 * The stat and win-rate getters fall back to zero until the summary and the record exist.
 */
package com.tencent.qt.sns.cfweb.myinfo.battle;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.activity.user.BattleDetailActivity;
import com.tencent.qt.sns.cfweb.myinfo.CFWBattleUtils;
import com.tencent.qt.sns.cfweb.protocol.CFWAllBattleSummaryProtocol;
import com.tencent.qt.sns.cfweb.protocol.CFWBattleModeStatisticProtocol;
import com.tencent.qt.sns.cfweb.protocol.CFWUserGameInfoProtocol;
import com.tencent.qt.sns.cfweb.protocol.bean.AllBattleSummary;
import com.tencent.qt.sns.cfweb.protocol.bean.CFWUserGameInfo;
import com.tencent.qt.sns.db.card.BattleModeData;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CFWBattleDetailActivity extends BattleDetailActivity {
    private GameRole gameRole;
    private CFWUserGameInfo userGameInfo;
    private AllBattleSummary battleSummary;
    private List<AllBattleSummary.BattleModeStatistic> modeStatistics;

    /**
     * The extra keys must match those read in loadRecords. gameRole goes in as an extra and is
     * read back with getSerializableExtra.
     */
    public static void start(Context context, String uuid, int areaId, GameRole gameRole, String showGameAreaName, String rankPicUrl, boolean isOwner) {
        Intent intent = new Intent(context, CFWBattleDetailActivity.class);
        intent.putExtra("user_uuid", uuid);
        intent.putExtra("area_id", areaId);
        intent.putExtra("game_role", gameRole);
        intent.putExtra("show_game_area_name", showGameAreaName);
        intent.putExtra("rank_pic_url", rankPicUrl);
        intent.putExtra("isOwner", isOwner);
        context.startActivity(intent);
    }

    @Override
    protected void initTitleViewHeight(){
        super.initTitleViewHeight();
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after the base setup, so any click listener the base attached to the army icon is
        // removed.
        this.armyIconView.setOnClickListener(null);
    }

    @Override
    protected void loadRecords() {
        Intent intent = getIntent();
        uuid = intent.getStringExtra("user_uuid");
        areaName = intent.getStringExtra("show_game_area_name");
        // The rank picture URL from the intent is stored in the lastUpdate field.
        lastUpdate = intent.getStringExtra("rank_pic_url");
        // gameRole is used by all three requests and by requestData, and it comes only from this
        // intent extra.
        gameRole = (GameRole) intent.getSerializableExtra("game_role");
    }

    @Override
    protected boolean requestData(boolean update) {
        // Returns false without requesting when no uuid was passed or when the network is
        // unreachable; in the second case a network error is shown first.
        if (uuid != null) {
            if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                UIUtil.showNetworkError(this);
                return false;
            }
            // Created before any request starts, so each callback writes its fields into this
            // record through the historyRecord field.
            historyRecord = new HistoryBattleRecord();
            historyRecord.areaId = gameRole.getAreaId();
            historyRecord.uuid = uuid;

            // The three requests run independently. updateViews is called by the summary and
            // user-info callbacks, and only the mode-statistics callback ends the pull-to-refresh.
            requestUserGameInfo();
            requestBattleSummary();
            requestModeStatistics();
            return true;
        }
        return false;
    }

    private void requestBattleSummary() {
        CFWAllBattleSummaryProtocol.Param param = new CFWAllBattleSummaryProtocol.Param();
        param.uuid = uuid;
        param.gameOpenid = gameRole.getCFWGameOpenId();
        param.areaId = gameRole.getAreaId();
        param.platType = gameRole.getPlatId();
        param.clientType = 0;

        CFWAllBattleSummaryProtocol protocol = new CFWAllBattleSummaryProtocol();
        protocol.request(param, new ProtocolCallback<CFWAllBattleSummaryProtocol.Result>() {
            @Override
            public void onSuccess(CFWAllBattleSummaryProtocol.Result result) {
                battleSummary = result.summary;
                TLog.info(logTag, "requestBattleInfo success: " + String.valueOf(battleSummary));

                // Copies the totals into the record: wins, matches, losses, draws, kills, deaths
                // and headshots, plus grenade and knife kills, with grenade kills stored in
                // drawKill.
                historyRecord.winCnt = battleSummary.totalWinNum;
                historyRecord.playCnt = battleSummary.totalMatchNum;
                historyRecord.loseCnt = battleSummary.totalLoseNum;
                historyRecord.drawCnt = battleSummary.totalDrawNum;

                historyRecord.enemyKillCnt = battleSummary.totalKillNum;
                historyRecord.deathCnt = battleSummary.totalDieNum;
                historyRecord.headshotKillCnt = battleSummary.headShoot;

                historyRecord.drawKill = battleSummary.grenadeKill;
                historyRecord.knifeKill = battleSummary.knifeKill;

                updateViews();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // On failure the record keeps its previous values and no redraw happens.
                TLog.info(logTag, "requestBattleInfo fail " + errCode + " " + msg);
            }
        }, true);
    }

    private void requestModeStatistics() {
        CFWBattleModeStatisticProtocol.Param param = new CFWBattleModeStatisticProtocol.Param();
        param.uuid = uuid;
        param.gameOpenid = gameRole.getCFWGameOpenId();
        param.areaId = gameRole.getAreaId();
        param.platType = gameRole.getPlatId();
        param.clientType = 0;

        CFWBattleModeStatisticProtocol protocol = new CFWBattleModeStatisticProtocol();
        protocol.request(param, new ProtocolCallback<CFWBattleModeStatisticProtocol.Result>() {
            @Override
            public void onSuccess(CFWBattleModeStatisticProtocol.Result result) {
                modeStatistics = result.modeStatistics;
                TLog.info(logTag, "requestBattleModeStatisticList success: " + String.valueOf(modeStatistics));
                // Builds one BattleModeData per mode, keyed by uuid, the areaId field and the
                // mode's gameMode, with the mode image URL stored in description.
                List modeDataList = new ArrayList();
                for(int i = 0; i < modeStatistics.size(); i++) {
                    AllBattleSummary.BattleModeStatistic info = modeStatistics.get(i);
                    BattleModeData modeData = new BattleModeData(uuid, areaId, info.gameMode);
                    modeData.winCount = info.winCount;
                    modeData.lostCount = info.loseCount;
                    modeData.customModeName = info.gameModeName;
                    modeData.description = CFWBattleUtils.getModeImageUrl(modeData.modeType);

                    modeDataList.add(modeData);
                }

                // After the data changes, the list view's height is reset, and then the
                // pull-to-refresh is stopped.
                modeAdapter.setData(modeDataList);
                BattleDetailActivity.setListViewHeight(battleListView);

                pullRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // The refresh is completed on failure as well as on success.
                pullRefreshScrollView.onRefreshComplete();
                TLog.info(logTag, "requestBattleInfo fail " + errCode + " " + msg);
            }
        }, true);
    }


    private void requestUserGameInfo() {
        CFWUserGameInfoProtocol.Param userGameInfoParam = new CFWUserGameInfoProtocol.Param();
        userGameInfoParam.uuid = uuid;
        userGameInfoParam.gameOpenid = gameRole.getCFWGameOpenId();
        userGameInfoParam.areaId = gameRole.getAreaId();
        userGameInfoParam.platType = gameRole.getPlatId();
        userGameInfoParam.clientType = 0;
        userGameInfoParam.needPropData = true;

        CFWUserGameInfoProtocol userGameInfoProtocol = new CFWUserGameInfoProtocol();
        userGameInfoProtocol.request(userGameInfoParam, new ProtocolCallback<CFWUserGameInfoProtocol.Result>() {
            @Override
            public void onSuccess(CFWUserGameInfoProtocol.Result result) {
                userGameInfo = result.userGameInfo;
                TLog.info(logTag, "requestUserGameInfo success " + String.valueOf(userGameInfo));

                historyRecord.militaryCurrRankName = userGameInfo.rank;
                historyRecord.militaryNextRankName = userGameInfo.nextRank;
                AccountRole.GameProfile gameProfile = gameRole.getGameProfile();
                // The current rank logo comes from the role's game profile when there is one; the
                // next rank logo is left null.
                historyRecord.militaryCurrRankLogo = gameProfile != null ? gameProfile.getRankHDSquarePicUrl() : null;
                historyRecord.militaryNextRankLogo = null;

                // Experience values are copied as given: currExp goes into currLevelNeedExp and
                // nextExp goes into nextLevelNeedExp.
                historyRecord.currLevelNeedExp = userGameInfo.currExp;
                historyRecord.nextLevelNeedExp = userGameInfo.nextExp;
                historyRecord.exp = userGameInfo.exp;

                updateViews();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                TLog.info(logTag, "requestUserGameInfo fail " + errCode + " " + msg);
            }
        }, true);
    }

    @Override
    protected Map<String, String> buildStatItems() {
        // 战绩
        boolean has = battleSummary != null;
        // KD is 0 until the summary arrives and is printed with two decimals, so 1.5 becomes 1.50.
        // The LinkedHashMap keeps the order KD, kills, knife kills, deaths.
        double kd = has ? battleSummary.kd : 0;
        Map<String, String> props = new LinkedHashMap<String, String>();
        props.put("KD值", String.format("%.2f", kd));
        // historyRecord may be null here, since requestData creates it only when a uuid is present
        // and the network is reachable; the counts are then shared as 0.
        boolean hasRecord = historyRecord != null;
        props.put("击杀", "" + (hasRecord ? historyRecord.getEnemyKillCnt() : 0));
        props.put("刀杀", "" + (hasRecord ? historyRecord.getKnifeKill() : 0));
        props.put("死亡", "" + (hasRecord ? historyRecord.getDeathCnt() : 0));
        return props;
    }

    @Override
    protected int getTotalPlayCount() {
        // Returns 0 until requestData has created the record. After that it is the record's
        // playCnt, which the summary callback sets to the match total.
        return historyRecord != null ? historyRecord.playCnt : 0;
    }

    @Override
    protected double getWinRate() {
        // The win rate as the summary delivers it, or 0 before the summary arrives.
        return battleSummary != null ? battleSummary.winRate : 0;
    }
}
