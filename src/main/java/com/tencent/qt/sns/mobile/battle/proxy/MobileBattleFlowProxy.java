/*
 * Adapts the paged battle-history request to the item-list interface. It turns the user's zone
 * context and the paging token from the list framework into a MobileBattleFlowsProtocol request.
 * Each emitted result goes back as an ItemListResult. On success it maps every
 * HistoryMatchDetailInfo through the supplied ItemBuilder and forwards the server's next-page
 * token. On failure it forwards the protocol error code and message to the same callback.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.Callback;
import com.tencent.dslist.GetItemListProxy;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemListResult;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchDetailInfo;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.tgp.network.AbsProtocol;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import okio.ByteString;

public class MobileBattleFlowProxy implements GetItemListProxy {
    @Override
    public void fetchItemList(final Context context, final Bundle bundle, final ItemBuilder itemBuilder, final boolean refresh, Object extra, final Callback<ItemListResult> callback) {
        // The zone context read from the bundle supplies the uuid, game openid, area and platform
        // that identify whose battles are fetched.
        UserMobileZoneContextEx contextEx = BattleCommon.getUserMobileZoneContextEx(bundle);

        MobileBattleFlowsProtocol.Param param = new MobileBattleFlowsProtocol.Param();

        param.uuid = contextEx.uuid;
        param.gameOpenid = contextEx.gameOpenId;
        param.areaId = contextEx.areaId;
        param.platType = contextEx.platId;
        // extra must be null or an okio ByteString, or the cast throws. Null sends no start
        // offset, which is also the only case where MobileBattleFlowsProtocol builds a cache key.
        param.offset = (ByteString) extra;
        // A missing bundle key falls back to 0, matching the Param default.
        param.escapeModeFlag = bundle.getInt("escape_mode_flag", 0);

        new MobileBattleFlowsProtocol().observe(param, AbsProtocol.Strategy.CacheThenNetwork).subscribe(new Consumer<MobileBattleFlowsProtocol.Result>() {
                                                                            @Override
                                                                            public void accept(@NonNull MobileBattleFlowsProtocol.Result result) {
                                                                                ItemListResult ret = new ItemListResult();

                                                                                // More pages are announced whenever the server
                                                                                // returned a non-empty next_start.
                                                                                ret.hasMore = !result.isFinish;
                                                                                // The server's next_start token is handed back as
                                                                                // extra, so it can be passed in as the offset of the
                                                                                // following request.
                                                                                ret.extra = result.offset;

                                                                                // Items keep the server's order, and each is built
                                                                                // with the same context and bundle that carried the
                                                                                // request.
                                                                                ret.items = FPUtils.map(result.historyMatchDetailInfoList, new FPUtils.MapOp<HistoryMatchDetailInfo, BaseItem>() {
                                                                                    @Override
                                                                                    public BaseItem apply(HistoryMatchDetailInfo p) {
                                                                                        return itemBuilder.createItem(context, bundle, p);
                                                                                    }
                                                                                });

                                                                                callback.onSuccess(ret);
                                                                            }
                                                                        }, new Consumer<Throwable>() {
                                                                            @Override
                                                                            public void accept(@NonNull Throwable throwable) {
                                                                                // Errors are reduced to the code and message that
                                                                                // AbsProtocol derives from the throwable.
                                                                                callback.onFailure(AbsProtocol.getErrorCode(throwable), AbsProtocol.getErrorMessage(throwable));
                                                                            }
                                                                        }
                );

    }
}
