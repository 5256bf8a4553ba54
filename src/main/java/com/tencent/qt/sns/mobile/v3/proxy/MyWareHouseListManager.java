/*
 * Loads a user's complete warehouse for one area and wealth type by paging through
 * PCWareHouseProtocol until the server reports the end. The raw entries are then filtered into
 * PCWeaponItems, and the filtered list is cached in the default Pool. Work starts on a
 * low-priority TaskConsumer task that reads the cache first and then fetches. On success the fresh
 * list is filtered, stored and reported with the raw count; on failure a cached list is reported
 * as a success, and without one the error is passed on.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.Callback;
import com.tencent.protocol.cf_data_proxy_extra_protos.QueryCfWarehouseRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;
import com.tencent.tgp.cache.Pool;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MyWareHouseListManager {

    public interface Callback2 {
        /**
         * originalItemSize counts the raw entries before filtering, so it can exceed
         * itemList.size() once duplicates are dropped.
         */
        void onSuccess(List<PCWeaponItem> itemList, int originalItemSize);
        void onFailure(int errCode, String msg);
    }

    public static void loadWarehouseList(final UserMobileZoneContext context, final int wealthType, final Callback2 callback) {
        TaskConsumer.getInstance().executeLowPriority(new Runnable() {
            @Override
            public void run() {
                final String cacheKey = buildCacheKey(context, wealthType);
                // Read before the network fetch so it can serve as a fallback; it is never
                // delivered ahead of fresh data.
                final List<PCWeaponItem> cached = readCache(cacheKey);
                fetchWarehouse(context, wealthType, new Callback<List<QueryCfWarehouseRsp.PropsInfo>>() {
                    @Override
                    public void onSuccess(List<QueryCfWarehouseRsp.PropsInfo> result) {
                        handleList(result);
                    }

                    public void handleList(final List<QueryCfWarehouseRsp.PropsInfo> fetched) {
                        // Filtering, the cache write and the success callback all run on another
                        // low-priority task, not on the protocol callback's thread.
                        TaskConsumer.getInstance().executeLowPriority(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<PCWeaponItem> list = filterItems(wealthType, fetched);
                                writeCache(cacheKey, list);
                                int size = 0;
                                if (!CollectionUtils.isEmpty(fetched)) {
                                    size = fetched.size();
                                }
                                callback.onSuccess(list, size);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        // Stale data from an earlier load turns a failed fetch into a success;
                        // originalItemSize is then the size of the cached, already filtered list,
                        // not a raw count.
                        if (cached != null) {
                            TaskConsumer.getInstance().executeLowPriority(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(cached, cached == null ? 0 : cached.size());
                                }
                            });
                        } else {
                            // Unlike the success paths, this runs directly on the thread that
                            // delivered the protocol failure.
                            callback.onFailure(errCode, msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * An entry counts as expired-style when the wealth type is not WEALTH_TYPE_C_DAOJV and
     * props_expire_time is 0 or less. Expired-style entries are always added. Other entries are
     * added only if no equal PCWeaponItem was seen earlier, expired-style ones included, since
     * every item goes into the set. For example, two equal entries with time 10 yield one item,
     * while two equal entries with time 0 yield both.
     */
    private static ArrayList<PCWeaponItem> filterItems(int wealthType, List<QueryCfWarehouseRsp.PropsInfo> propsInfos) {
        final HashSet<PCWeaponItem> itemSet = new HashSet<>();
        ArrayList<PCWeaponItem> itemList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(propsInfos)) {
            for (QueryCfWarehouseRsp.PropsInfo propsInfo : propsInfos) {
                boolean isExpire = wealthType != wealth_types.WEALTH_TYPE_C_DAOJV.getValue() && (NumberUtils.getIntValue(propsInfo.props_expire_time) <= 0);
                PCWeaponItem item = new PCWeaponItem(propsInfo);
                // duplicates are skipped unless the item falls under isExpire
                if (!isExpire) {
                    if (!itemSet.contains(item)) {
                        itemList.add(item);
                    }
                } else {
                    itemList.add(item);
                }
                itemSet.add(item);

            }
        }

        return itemList;
    }

    private static String buildCacheKey(UserMobileZoneContext context, int wealthType) {
        // Keyed by uuid, area and wealth type, so each combination keeps its own cached list.
        return String.format("pc_warehouse-list-%s-%s-%s", context.uuid, context.areaId, wealthType);
    }

    private static void writeCache(String cacheKey, ArrayList<PCWeaponItem> list) {
        Pool.Factory.getDefault().put(cacheKey, list);
    }

    private static List<PCWeaponItem> readCache(String cacheKey) {
        TLog.d("MyWareHouseListManager", "readCache :" + cacheKey);
        // A null result is treated by loadWarehouseList as having no cache, so a failed fetch is
        // then reported as a failure.
        return (ArrayList<PCWeaponItem>) Pool.Factory.getDefault().get(cacheKey, ArrayList.class);
    }

    private static void fetchWarehouse(final UserMobileZoneContext context, final int wealthType, final Callback<List<QueryCfWarehouseRsp.PropsInfo>> callback) {
        // Starts at offset 0 with a new accumulator that every page appends to.
        fetchPage(context, wealthType, 0, new ArrayList<QueryCfWarehouseRsp.PropsInfo>(), callback);
    }

    /**
     * Requests run one after another, each starting from the offset the server returned for the
     * previous page. Pages build up in the shared items list until isFinish is true, and the whole
     * list is then delivered once. A failure on any page fails the entire load and drops the pages
     * already collected.
     */
    private static void fetchPage(final UserMobileZoneContext context, final int wealthType, int offset, final List<QueryCfWarehouseRsp.PropsInfo> items, final Callback<List<QueryCfWarehouseRsp.PropsInfo>> callback) {
        PCWareHouseProtocol.Param param = new PCWareHouseProtocol.Param();
        param.uuid = context.uuid;
        param.area_id = context.areaId;
        param.offset = offset;
        param.wealthType = wealthType;
        PCWareHouseProtocol requestV2 = new PCWareHouseProtocol();
        requestV2.request(param, new ProtocolCallback<PCWareHouseProtocol.Result>() {
            @Override
            public void onSuccess(PCWareHouseProtocol.Result data) {
                if (!CollectionUtils.isEmpty(data.itemInfoList)) {
                    items.addAll(data.itemInfoList);
                }

                if (!data.isFinish) {
                    fetchPage(context, wealthType, data.offset.intValue(), items, callback);
                } else {
                    callback.onSuccess(items);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                callback.onFailure(errCode, msg);
            }
        });
    }
}
