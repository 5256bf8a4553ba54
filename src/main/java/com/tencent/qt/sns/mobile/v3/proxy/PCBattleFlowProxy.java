/*
 * Supplies pages of a user's battle-flow records to a list framework. The user and area come from
 * the zone context in args, and the page cursor comes from extra. Each returned GameFlow is turned
 * into a list item by the given ItemBuilder. hasMore and the next cursor are handed back so the
 * framework can ask for the following page.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.Callback;
import com.tencent.dslist.GetItemListProxy;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemListResult;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.QueryBattlelowRsp;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.tgp.network.ProtocolCallback;

public class PCBattleFlowProxy implements GetItemListProxy {

    @Override
    public void fetchItemList(final Context context, final Bundle args, final ItemBuilder builder, boolean isRefresh, Object extra, final Callback<ItemListResult> callback) {
        UserMobileZoneContext userMobileZoneContext = BattleCommon.getUserMobileZoneContext(args);
        // extra holds the cursor that the previous page set as itemListResult.extra; null or any
        // non-Integer value starts from cursor 0.
        int nextCursor = 0;
        if (extra instanceof Integer) {
            nextCursor = (Integer)extra;
        }
        PCGetBattleFlowProtocol.Param param = new PCGetBattleFlowProtocol.Param(userMobileZoneContext.uuid,userMobileZoneContext.areaId,nextCursor);
        // The protocol returns its own Param type, which carries hasNext, nextCursor and flowList.
        new PCGetBattleFlowProtocol().request(param, new ProtocolCallback<PCGetBattleFlowProtocol.Param>() {
            @Override
            public void onSuccess(PCGetBattleFlowProtocol.Param data) {

                ItemListResult itemListResult = new ItemListResult();
                itemListResult.hasMore = data.hasNext;
                itemListResult.extra = data.nextCursor;
                // Items keep the server's order, with one item for each GameFlow.
                itemListResult.items = FPUtils.map(data.flowList, new FPUtils.MapOp<QueryBattlelowRsp.GameFlow, BaseItem>() {
                    @Override
                    public BaseItem apply(QueryBattlelowRsp.GameFlow info) {
                        return builder.createItem(context, args, info);
                    }
                });
                callback.onSuccess(itemListResult);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (callback != null) {
                    callback.onFailure(errCode, msg);
                }
            }
        });
    }
}
