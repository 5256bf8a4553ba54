/*
 * Adapts the list framework's paging to PCShahaiBattleFlowProtocol. The uuid and area come from
 * the GameRole stored in the bundle. The paging token passed in as lastRecord is forwarded when it
 * is a ByteString. On success, the protocol's finish flag, offset and battle flow entries become
 * hasMore, extra and the built list items. Protocol failures are passed through to the callback.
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
import com.tencent.protocol.cf_data_proxy_extra_protos.BattleFlushInfo;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.proxy.PCShahaiBattleFlowProtocol;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.tgp.network.ProtocolCallback;

import okio.ByteString;

public class PCShahaiBattleFlowProxy implements GetItemListProxy {
    @Override
    public void fetchItemList(final Context context, final Bundle bundle, final ItemBuilder builder, boolean isLoadMore, final Object lastRecord, final Callback<ItemListResult> callback) {
        GameRole gameRole = BattleCommon.getGameRole(bundle);
        ByteString extraInfo = null;
        // Anything that is not a ByteString, including null on the first page, is sent as a null
        // extraInfo.
        if (lastRecord instanceof ByteString) {
            extraInfo = (ByteString) lastRecord;
        }

        PCShahaiBattleFlowProtocol.Param param = new PCShahaiBattleFlowProtocol.Param(
                gameRole.getUuid(), gameRole.getAreaId(), extraInfo
        );

        new PCShahaiBattleFlowProtocol().request(param, new ProtocolCallback<PCShahaiBattleFlowProtocol.Result>() {
            @Override
            public void onSuccess(PCShahaiBattleFlowProtocol.Result data) {
                ItemListResult result = new ItemListResult();

                // hasMore is the inverse of the protocol's isFinish flag.
                result.hasMore = !data.isFinish;
                // The offset is stored in extra, and on the next call it is forwarded as extraInfo
                // when it is a ByteString.
                result.extra = data.offset;
                result.items = FPUtils.map(data.battleFlowList, new FPUtils.MapOp<BattleFlushInfo, BaseItem>() {
                    @Override
                    public BaseItem apply(BattleFlushInfo battleFlushInfo) {
                        // Each BattleFlushInfo is handed to the builder together with the context
                        // and bundle to produce a list item.
                        return builder.createItem(context, bundle, battleFlushInfo);
                    }
                });

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        });
    }
}
