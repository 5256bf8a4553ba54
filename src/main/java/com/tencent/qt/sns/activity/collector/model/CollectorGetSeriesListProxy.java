/*
 * Loads the list of badge series by URL and turns each series into a list item, delivered through
 * the callback as a single page. Each series is wrapped in a SeriesItemData whose values come from
 * the Series and its first weapon, and the ItemBuilder makes the item from that wrapper. A missing
 * URL, a non-zero error code or a transport error all end in onFailure.
 */
package com.tencent.qt.sns.activity.collector.model;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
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
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.pojo.Series;
import com.tencent.qt.sns.activity.collector.pojo.Weapon;
import com.tencent.qt.sns.activity.collector.viewadapter.SeriesItemData;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * 获取徽章系列的列表
 *
 */
public class CollectorGetSeriesListProxy implements GetItemListProxy {
    /**
     * pullNext and query_param are ignored, and hasMore is always false for this request.
     */
    @Override
    public void fetchItemList(final Context context, final Bundle proxyParams, final ItemBuilder builder, boolean pullNext, Object query_param, final Callback<ItemListResult> callback) {
        GsonHttpProtocol<SimpleHttpReqParam, ListResult<Series>> protocol;

        final String url = CollectorCommon.getUrl(proxyParams, "");
        // With no URL, failure -1 with an empty message is posted to MainLooper, so it arrives
        // after this method returns.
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
                // Only the error code is checked here. The data list itself is not tested before
                // mapping, unlike in the detail proxy.
                if (result.getErrorCode() == 0) {
                    ItemListResult ret = new ItemListResult();

                    ret.hasMore = false;
                    ret.extra = "";
                    ret.items = FPUtils.map(result.getDataList(), new FPUtils.MapOp<Series, BaseItem>() {
                        @Override
                        public BaseItem apply(final Series t) {

                            // A series with no weapons falls back to a blank Weapon. Its
                            // getWeaponId passes the unset id through StringUtil.nullToEmpty, so
                            // the image URL is still built from a string.
                            Weapon weapon = new Weapon();
                            List<Weapon> weaponList = t.getWeaponList();
                            if (!weaponList.isEmpty()) {
                                weapon = weaponList.get(0);
                            }
                            // The anonymous SeriesItemData can only capture a final variable, and
                            // weapon is reassigned above; this copy exists for that reason.
                            final Weapon firstWeapon = weapon;
                            return builder.createItem(context, proxyParams, new SeriesItemData() {
                                @NonNull
                                @Override
                                public String getTitle() {
                                    // The title slot is filled with the series id, not the series
                                    // name.
                                    return t.getId();
                                }

                                @Override
                                public boolean isHighlighted() {
                                    return t.hasReward();
                                }

                                @NonNull
                                @Override
                                public String getSubtitle() {
                                    // The subtitle slot holds the image URL that MobileBattleUtils
                                    // builds from the first weapon's id.
                                    return MobileBattleUtils.getWeaponImageUrl(firstWeapon.getWeaponId());
                                }

                                @NonNull
                                @Override
                                public String getIconUrl() {
                                    // The icon URL slot holds the series name.
                                    return t.getTitle();
                                }

                                @NonNull
                                @Override
                                public Pair<Integer, Integer> getRange() {
                                    // Holds the collected and total counts. For example,
                                    // collect_type_num 3 and collect_type_total_num 10 give the
                                    // pair (3, 10).
                                    return Pair.create(t.getCollectTypeNum(), t.getCollectTypeTotalNum());
                                }
                            });
                        }
                    });
                    // Removes every null the builder returned before the items are handed on.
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
