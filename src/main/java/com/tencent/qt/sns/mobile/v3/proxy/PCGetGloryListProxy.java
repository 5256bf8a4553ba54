/*
 * Loads one page of glory items over HTTP for the list framework and reports it through the
 * callback. The page index is read from lastRecord (0 when absent) and combined with a fixed page
 * size of 20 and the zone's area id to build the URL. The JSON reply is decoded into GloryResult.
 * When ret is 0, each GloryItem is turned into a list item by the ItemBuilder, null items are
 * removed, and the next page index is returned as an Integer in extra, the same type this method
 * reads from lastRecord. All other outcomes call onFailure.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.common.model.NonProguard;
import com.tencent.common.thread.MainLooper;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.Callback;
import com.tencent.dslist.GetItemListProxy;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemListResult;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.mobile.v3.item.GloryItem;

import java.util.Collections;
import java.util.List;

/**
 * 获取荣耀数据
 */
public class PCGetGloryListProxy implements GetItemListProxy {

    @Override
    public void fetchItemList(final Context context, final Bundle bundle, final ItemBuilder itemBuilder,
                              boolean isMore, final Object lastRecord, final Callback<ItemListResult> callback) {
        int areaID = CollectorCommon.getZoneContext(bundle).areaId;
        int pageIndex = 0;
        // A null lastRecord means the first page. Any other value must be an Integer, or the cast
        // throws.
        if (null != lastRecord) {
            pageIndex = (Integer) lastRecord;
        }

        String url = PCBattleCommon.buildKillSnapUrl(pageIndex, 20, areaID);
        // When no URL can be built, the failure (-1 with an empty message) is posted to the main
        // looper, so the callback runs later instead of inside this call.
        if (TextUtils.isEmpty(url)) {
            MainLooper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(-1, "");
                }
            });
            return;
        }
        // The TypeToken gives Gson the concrete GloryResult type to decode the HTTP body into.
        final GsonHttpProtocol protocol = new GsonHttpProtocol<SimpleHttpReqParam, GloryResult>(new TypeToken<GloryResult>() {
        }.getType(), "Battle");
        protocol.request(new SimpleHttpReqParam(url), new Callback<GloryResult>() {
            @Override
            public void onSuccess(@NonNull GloryResult data) {
                if (data.getRet() == 0) {//用户数据接口的ret成功判断标准是0
                    ItemListResult result = new ItemListResult();
                    // More pages exist while (start + 1) * 20 does not exceed total_num. For
                    // example, start 2 gives 60: with total_num 70 hasMore is true, and with
                    // total_num 55 it is false.
                    if ((data.getStart() + 1) * 20 > data.getTotal_num()) {
                        result.hasMore = false;
                    } else {
                        result.hasMore = true;
                    }
                    // extra is the next page index after the response's start value.
                    result.extra = data.getStart() + 1;
                    // The builder may return null for an item it cannot display, which is why
                    // nulls are stripped below.
                    result.items = FPUtils.map(data.getList(), new FPUtils.MapOp<GloryItem, BaseItem>() {
                        @Override
                        public BaseItem apply(GloryItem gloryItem) {
                            return itemBuilder.createItem(context, bundle, gloryItem);
                        }
                    });

                    if (!CollectionUtils.isEmpty(result.items)) {
                        // removeAll with a singleton null removes every null entry, not just the
                        // first one. The isEmpty guard skips this when the mapped list is null or
                        // empty.
                        result.items.removeAll(Collections.singleton(null));
                    }
                    callback.onSuccess(result);
                } else {
                    // A non-zero ret from the server is passed to the caller together with the
                    // server's message.
                    callback.onFailure(data.getRet(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });

    }

    /**
     * Gson fills these fields by name, so names such as total_num must match the JSON keys
     * exactly.
     */
    public static class GloryResult implements NonProguard {
        private int start;
        private int total_num;
        private int ret;
        private String msg;
        private List<GloryItem> list;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getTotal_num() {
            return total_num;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public int getRet() {
            return ret;
        }

        public void setRet(int ret) {
            this.ret = ret;
        }

        public List<GloryItem> getList() {
            return list;
        }

        public void setList(List<GloryItem> list) {
            this.list = list;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
