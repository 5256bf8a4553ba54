/*
 * Battle-detail screen that loads history, today's and per-mode battle data for one account and
 * area into BattleDetailActivity's fields and views. start packs the extras and loadRecords reads
 * them back. requestData creates the three loaders once, binds them to shareListener and starts
 * all three loads; each fresh or cached result stores its data and refreshes the views.
 * buildStatItems, getTotalPlayCount and getWinRate derive numbers from historyRecord, so they
 * expect a history result to have arrived already.
 */
package com.tencent.qt.sns.activity.user;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.BattleModeDataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.HistoryBattleRecordLoader;
import com.tencent.qt.sns.datacenter.ex.loader.TodayBattleRecordLoader;
import com.tencent.qt.sns.db.card.BattleModeData;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.card.TodayBattleRecord;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PCBattleDetailActivity extends BattleDetailActivity {
    /**
     * The extra keys must match the ones loadRecords reads.
     */
    public static void start(Context context, String uuid, int areaId,
                             String areaName, String rankPicUrl, boolean isOwner) {
        Intent intent = new Intent(context, PCBattleDetailActivity.class);
        intent.putExtra("user_uuid", uuid);
        intent.putExtra("area_id", areaId);
        intent.putExtra("show_game_area_name", areaName);
        intent.putExtra("rank_pic_url", rankPicUrl);
        intent.putExtra("isOwner", isOwner);
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        super.initContentView();

        MtaHelper.traceEvent("战绩详情");
    }

    @Override
    protected void loadRecords() {
        Intent intent = getIntent();
        uuid = intent.getStringExtra("user_uuid");
        // -1 is the area id when the extra is missing.
        areaId = intent.getIntExtra("area_id", -1);
        areaName = intent.getStringExtra("show_game_area_name");
        lastUpdate = intent.getStringExtra("rank_pic_url");
    }

    /**
     * Created lazily on the first successful requestData and reused by every later call.
     */
    private HistoryBattleRecordLoader historyLoader;
    private TodayBattleRecordLoader todayLoader;
    private BattleModeDataLoader modeLoader;

    /**
     * Returns true only when uuid is set and the network is reachable; otherwise it shows a
     * network error (if uuid is set) and starts nothing. load=true forces REMOTE, while false uses
     * HYBRID.
     */
    @Override
    protected boolean requestData(boolean load) {
        boolean result = false;
        if (uuid != null) {
            if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                UIUtil.showNetworkError(PCBattleDetailActivity.this);
            } else {
                result = true;
                // Checking one loader is enough, since all three are created and bound together.
                if (historyLoader == null) {
                    historyLoader  = new HistoryBattleRecordLoader(CFContext.getContext(), uuid, areaId);
                    todayLoader    = new TodayBattleRecordLoader(CFContext.getContext(), uuid, areaId, new Date());
                    modeLoader     = new BattleModeDataLoader(PCBattleDetailActivity.this, uuid, areaId);

                    shareListener.bindLoader(historyLoader);
                    shareListener.bindLoader(todayLoader);
                    shareListener.bindLoader(modeLoader);
                }
                DataLoader.LoadType type = load ? DataLoader.LoadType.REMOTE : DataLoader.LoadType.HYBRID;

                historyLoader.load(type, new DataLoader.DataListner<HistoryBattleRecord>() {
                    @Override
                    public void onResult(DataLoader.ResultType resultType, HistoryBattleRecord data) {
                        // Both fresh and local results are applied; any other result type is
                        // ignored, leaving the previous data on screen.
                        if (resultType == DataLoader.ResultType.LOAD_SUCCESS || resultType == DataLoader.ResultType.LOCAL) {
                            historyRecord = data;
                            updateViews();
                        }
                    }
                });
                todayLoader.load(type, new DataLoader.DataListner<TodayBattleRecord>() {
                    @Override
                    public void onResult(DataLoader.ResultType resultType, TodayBattleRecord data) {
                        if (resultType == DataLoader.ResultType.LOAD_SUCCESS || resultType == DataLoader.ResultType.LOCAL) {
                            todayRecord = data;
                            updateViews();
                        }
                    }
                });
                modeLoader.load(type, new DataLoader.DataListner<List<BattleModeData>>() {
                    @Override
                    public void onResult(DataLoader.ResultType resultType, List<BattleModeData> data) {
                        if (resultType == DataLoader.ResultType.LOAD_SUCCESS || resultType == DataLoader.ResultType.LOCAL) {
                            // Removes only the first entry with modeType 1: types [0,1,2,1] become
                            // [0,2,1].
                            int killIndex = -1;

                            for (int i =0 ; i < data.size(); ++i) {
                                if (data.get(i).modeType == 1) {
                                    killIndex = i;
                                    break;
                                }
                            }
                            if (killIndex != -1) {
                                data.remove(killIndex);
                            }

                            // Each remaining mode gets an image address built from its modeType,
                            // so modeType 3 gives a path ending in "3.png".
                            for (int i =0 ; i < data.size(); ++i) {
                                BattleModeData modeData = data.get(i);
                                modeData.description = String.format("http://img.example/images/record/%d.png", modeData.modeType);
                            }

                            modeAdapter.setData(data);
                            // The list height is recomputed after new data, so the list can show
                            // every row inside the page.
                            BattleDetailActivity.setListViewHeight(battleListView);
                        }
                    }
                });

            }
        }

        return result;
    }

    @Override
    protected Map<String, String> buildStatItems() {
        // A death count of 0 is replaced by 1 as the divisor: 10 kills and 0 deaths become
        // calcRatio(10, 1).
        double ratio = calcRatio(historyRecord.getEnemyKillCnt(), historyRecord.getDeathCnt() == 0 ? 1 : historyRecord.getDeathCnt());
        double zlRatio = calcRatio(historyRecord.getHeadshotKillCnt(), historyRecord.getEnemyKillCnt());
        // LinkedHashMap keeps the entries in insertion order, so the stats come out in the order
        // written here.
        Map<String, String> map = new LinkedHashMap<String, String>();
        // The ratio is scaled to a percentage with two decimals: 0.25 becomes "25.00%".
        map.put("爆头率", String.format("%.2f%%", zlRatio * 100));
        map.put("KD值", String.format("%.2f", ratio));
        map.put("爆头", historyRecord.getHeadshotKillCnt() + "");
        map.put("杀敌", historyRecord.getEnemyKillCnt() + "");
        map.put("雷杀", historyRecord.getDrawKill() + "");
        map.put("被杀", historyRecord.getDeathCnt() + "");
        map.put("刀杀", historyRecord.getKnifeKill() + "");
        return map;
    }

    @Override
    protected int getTotalPlayCount() {
        return historyRecord.getTotalCnt();
    }

    @Override
    protected double getWinRate() {
        // Win rate is wins over the same total that getTotalPlayCount reports.
        return calcRatio(historyRecord.getWinCnt(), getTotalPlayCount());
    }

}
