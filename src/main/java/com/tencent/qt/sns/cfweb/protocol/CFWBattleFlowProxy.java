/*
 * Serves pages of battle records to the item list fragment. fetchItemList reads the zone context
 * from the proxy arguments and asks CFWBattleFlowlistProtocol for 10 records from the offset
 * carried in extra. Each returned BattleInfo is turned into a list item by the given ItemBuilder.
 * The reply's nextStart becomes both the hasMore flag and the extra for the next call.
 */
package com.tencent.qt.sns.cfweb.protocol;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.Callback;
import com.tencent.dslist.GetItemListProxy;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemListResult;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.cfweb.protocol.bean.BattleInfo;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.tgp.network.ProtocolCallback;

public class CFWBattleFlowProxy implements GetItemListProxy {
    @Override
    public void fetchItemList(final Context context, final Bundle args, final ItemBuilder itemBuilder, boolean next, Object extra, final Callback<ItemListResult> callback) {
        UserMobileZoneContext zoneContext = BattleCommon.getUserMobileZoneContext(args);

        CFWBattleFlowlistProtocol.Param param = new CFWBattleFlowlistProtocol.Param();
        param.uuid = zoneContext.uuid;
        param.areaId = zoneContext.areaId;
        param.platType = zoneContext.platId;
        param.gameOpenid = zoneContext.gameOpenId;
        // The first page arrives with a null extra and starts at 0. Later pages get back the
        // Integer nextStart that the previous onSuccess stored in listResult.extra.
        param.start = extra != null ? (Integer) extra : 0;
        // The page size is also part of the list protocol's cache key.
        param.num = 10;
        param.testFlag = 0;

        new CFWBattleFlowlistProtocol().request(
                param, new ProtocolCallback<CFWBattleFlowlistProtocol.Result>() {
                    @Override
                    public void onSuccess(CFWBattleFlowlistProtocol.Result result) {
                        ItemListResult listResult = new ItemListResult();
                        // A negative nextStart ends paging. For example, nextStart 10 sets
                        // hasMore, and the next call asks from offset 10, while -1 stops further
                        // loads.
                        listResult.hasMore = result.nextStart >= 0;
                        listResult.extra = result.nextStart;
                        listResult.items = FPUtils.map(result.battleList, new FPUtils.MapOp<BattleInfo, BaseItem>() {
                            @Override
                            public BaseItem apply(BattleInfo battleInfo) {
                                return itemBuilder.createItem(context, args, battleInfo);
                            }
                        });

                        callback.onSuccess(listResult);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // The protocol's error code and message are passed on unchanged.
                        if (callback != null) {
                            callback.onFailure(i, s);
                        }
                    }
                }, true);
    }
}
