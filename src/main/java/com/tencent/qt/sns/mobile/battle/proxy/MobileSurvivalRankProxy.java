/*
 * Adapts MobileSurvivalRankProtocol to the list framework's GetItemListProxy. It builds a Param
 * from the bundle through BattleCommon, runs the request, and turns the result into a single,
 * non-paged ItemListResult. isRefresh and oldKeys are not used, so every fetch returns the full
 * list.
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
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileSurvivalRankProxy implements GetItemListProxy{
    @Override
    public void fetchItemList(final Context context, final Bundle params, final ItemBuilder itemBuilder, boolean isRefresh, Object oldKeys, final Callback<ItemListResult> callback) {
        new MobileSurvivalRankProtocol().request(new MobileSurvivalRankProtocol.Param(
                BattleCommon.getUserMobileZoneContext(params), BattleCommon.getSurvivalRankMode(params)
        ), new ProtocolCallback<MobileSurvivalRankProtocol.Param>() {
            @Override
            public void onSuccess(MobileSurvivalRankProtocol.Param result) {
                // The user's own row goes first, followed by the friends; a null selfRankItem is
                // then removed, so the list holds only real rows.
                if (null != callback) {
                    List<MobileSurvivalRankProtocol.RankItem> rankItemList = new ArrayList<MobileSurvivalRankProtocol.RankItem>();
                    rankItemList.add(result.selfRankItem);
                    rankItemList.addAll(result.rankItemList);
                    rankItemList.removeAll(Collections.singleton(null));
                    ItemListResult itemListResult = new ItemListResult();
                    // The whole ranking arrives in one response, so no further pages are offered.
                    itemListResult.hasMore = false;
                    itemListResult.extra = null;
                    itemListResult.items = FPUtils.map(rankItemList, new FPUtils.MapOp<MobileSurvivalRankProtocol.RankItem, BaseItem>() {
                        @Override
                        public BaseItem apply(MobileSurvivalRankProtocol.RankItem rankItem) {
                            return itemBuilder.createItem(context, params, rankItem);
                        }
                    });
                    // Rows for which the item builder returned null are dropped before the result
                    // is delivered.
                    itemListResult.items.removeAll(Collections.singleton(null));
                    callback.onSuccess(itemListResult);
                }
            }

            // Failures are forwarded unchanged; with a null callback both outcomes are silently
            // ignored.
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (null != callback) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }
}
