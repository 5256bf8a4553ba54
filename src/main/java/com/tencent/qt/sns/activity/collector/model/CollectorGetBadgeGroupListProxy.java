/*
 * Fetches badge groups as a single page for the dslist framework. The URL comes from the request
 * args, and when it is empty a failure with code -1 is posted to the main looper. Otherwise the
 * list is requested over HTTP with Gson decoding under the "collector" tag. On error code 0 each
 * BadgeGroup is turned into an item by the builder and null results are removed. Any other code,
 * or a transport failure, goes to callback.onFailure.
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
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.pojo.BadgeGroup;

import java.util.Collections;

public class CollectorGetBadgeGroupListProxy implements GetItemListProxy {
    @Override
    public void fetchItemList(final Context context,
                              final Bundle args,
                              final ItemBuilder builder,
                              boolean loadMore,
                              Object previousExtra,
                              final Callback<ItemListResult> callback) {

        String url = CollectorCommon.getUrl(args, "");
        if (TextUtils.isEmpty(url)) {
            // Posted rather than called directly, so onFailure runs later on the main looper and
            // not inside fetchItemList.
            MainLooper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(-1, "");
                }
            });
        } else {
            // An anonymous TypeToken subclass keeps the generic ListResult<BadgeGroup> type, which
            // Gson needs to decode the list elements.
            GsonHttpProtocol<SimpleHttpReqParam, ListResult<BadgeGroup>> badgeGroupsProtocol =
                    new GsonHttpProtocol<SimpleHttpReqParam, ListResult<BadgeGroup>>(
                            new TypeToken<ListResult<BadgeGroup>>() {
                            }.getType(),
                            "collector");
            badgeGroupsProtocol.request(new SimpleHttpReqParam(url), new Callback<ListResult<BadgeGroup>>() {
                @Override
                public void onSuccess(ListResult<BadgeGroup> listResult) {
                    // A response can arrive but still carry a nonzero error code. That code and
                    // its message are then passed to onFailure.
                    if (listResult.getErrorCode() == 0) {
                        ItemListResult ret = new ItemListResult();
                        // Everything arrives in one response, so hasMore is always false and
                        // loadMore and previousExtra are never read.
                        ret.hasMore = false;
                        ret.extra = "";
                        ret.items = FPUtils.map(listResult.getDataList(), new FPUtils.MapOp<BadgeGroup, BaseItem>() {
                            @Override
                            public BaseItem apply(BadgeGroup subscription) {
                                return builder.createItem(context, args, subscription);
                            }
                        });

                        //去掉错误创建的对象（返回null)
                        ret.items.removeAll(Collections.singleton(null));
                        callback.onSuccess(ret);
                    } else {
                        callback.onFailure(listResult.getErrorCode(), listResult.getErrorMsg());
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    // Transport failures are forwarded unchanged.
                    callback.onFailure(i, s);
                }
            });
        }
    }
}
