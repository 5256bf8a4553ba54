/*
 * Loads one badge series by URL and turns its weapons into list items, returned together with the
 * series totals, gifts, comment id and title. The URL comes from CollectorCommon.getUrl on the
 * proxy bundle. A GsonHttpProtocol then fetches a ListResult of Series, and only its first entry
 * is used. Results and errors all go to the supplied callback, and the result never offers a
 * further page.
 */
package com.tencent.qt.sns.activity.collector.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.ListResult;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.common.thread.MainLooper;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.Callback;
import com.tencent.dslist.GetItemListProxy;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemListResult;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.pojo.Series;
import com.tencent.qt.sns.activity.collector.pojo.SeriesItemListResult;
import com.tencent.qt.sns.activity.collector.pojo.Weapon;

import java.lang.reflect.Type;
import java.util.Collections;

/**
 * 获取徽章系列的详情
 *
 */
public class CollectorGetSeriesDetailProxy implements GetItemListProxy {
    /**
     * pullNext and query_param are never read, so every call fetches the same single page.
     */
    @Override
    public void fetchItemList(final Context context,
                              final Bundle proxyParams,
                              final ItemBuilder builder,
                              boolean pullNext, Object query_param, final Callback<ItemListResult> callback) {
        GsonHttpProtocol<SimpleHttpReqParam, ListResult<Series>> protocol;

        final String url = CollectorCommon.getUrl(proxyParams, "");
        // With no URL nothing is requested. Failure -1 with an empty message is posted through
        // MainLooper, so the callback runs later instead of inside this call.
        if (TextUtils.isEmpty(url)) {
            MainLooper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(-1, "");
                }
            });
            return;
        }

        // 要求gson能解析带泛化的类型
        Type type = new TypeToken<ListResult<Series>>() {
        }.getType();
        protocol = new GsonHttpProtocol<>(type, "collector");
        SimpleHttpReqParam param = new SimpleHttpReqParam(url);
        protocol.request(param, new Callback<ListResult<Series>>() {
            @Override
            public void onSuccess(ListResult<Series> result) {
                // Success needs code 0, a non-empty data list and a non-null first Series. A
                // code-0 reply with an empty list still goes to onFailure, carrying code 0 and the
                // reply's message.
                if (result.getErrorCode() == 0 && !CollectionUtils.isEmpty(result.getDataList()) && result.getDataList().get(0) != null) {

                    final Series series = result.getDataList().get(0);

                    SeriesItemListResult ret = new SeriesItemListResult();

                    ret.hasMore = false;
                    ret.extra = "";
                    // Each Weapon of the series becomes one list item through the shared
                    // ItemBuilder. getWeaponList has already dropped null weapons.
                    ret.items = FPUtils.map(series.getWeaponList(), new FPUtils.MapOp<Weapon, BaseItem>() {
                        @Override
                        public BaseItem apply(Weapon item) {
                            return builder.createItem(context, proxyParams, item);
                        }
                    });

                    ret.giftList = series.getGiftList();
                    ret.collectTypeNum = series.getCollectTypeNum();
                    ret.collectTypeTotalNum = series.getCollectTypeTotalNum();
                    ret.collectWeaponNum = series.getCollectWeaponNum();
                    ret.totalCollectPointNum = series.getTotalCollectPointNum();
                    ret.commentId = series.getCommentId();
                    ret.title = series.getTitle();
                    // Drops every null item the builder produced, so callers get only built items.
                    // This runs after the series fields are copied and before the result is
                    // delivered.
                    ret.items.removeAll(Collections.singleton(null));

                    callback.onSuccess(ret);
                } else {
                    callback.onFailure(result.getErrorCode(), result.getErrorMsg());
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }
}
