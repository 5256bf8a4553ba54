/*
 * Shows a series' reward section. One ItemBuilder turns badge groups and gifts into list items,
 * which are bound into a wrap-content list, and the section hides itself when there are none.
 * setGifts and setBadgeGroups each copy their input into a private list, then rebuild the whole
 * item list, badges first and gifts second, before refreshing. Items report taps through
 * onUserInteract, which routes on the first parameter: key 1 sets a badge group as the main badge
 * through a protocol call, and key 2 claims a gift over HTTP. Both handlers drive one lazily
 * created progress helper.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.ListResult;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.common.ui.SmartProgressHelper;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItem.Listener;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dslist.WrapContentListView;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCacheManager;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.CollectorReportHelper;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.item.SeriesBadgeItem;
import com.tencent.qt.sns.activity.collector.item.SeriesGiftItem;
import com.tencent.qt.sns.activity.collector.model.CollectorSetMainBadgeProtocol;
import com.tencent.qt.sns.activity.collector.pojo.BadgeGroup;
import com.tencent.qt.sns.activity.collector.pojo.SeriesGift;
import com.tencent.tgp.network.ProtocolCallbackOnUIThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesRewardSectionViewAdapter extends ViewAdapter implements BaseItem.Listener {

    /**
     * Hold copies of the latest inputs, cleared and refilled by the setters, so the lists that
     * callers pass in are not kept.
     */
    private List<BadgeGroup> badgeGroups = new ArrayList<>();
    private List<SeriesGift> gifts = new ArrayList<>();
    private UserMobileZoneContext zoneContext;
    private String openId;
    /**
     * Rebuilt from scratch by refreshItems; bindHolder hands this same list to a new
     * BaseItemAdapter on each bind.
     */
    private List<BaseItem> items = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so the builder exists before any setter
     * can call refreshItems.
     */
    private final ItemBuilder itemBuilder = createItemBuilder();
    private SmartProgressHelper progressHelper;

    public SeriesRewardSectionViewAdapter(Context context, UserMobileZoneContext zoneContext, String openId) {
        super(context, R.layout.layout_collector_series_reward_section);
        this.zoneContext = zoneContext;
        this.openId = openId;
    }

    /**
     * A null or empty list clears the gifts. Either setter rebuilds the items from both lists, so
     * the order in which the two setters are called does not change the result.
     */
    public void setGifts(List<SeriesGift> gifts) {
        this.gifts.clear();
        if (!CollectionUtils.isEmpty(gifts)) {
            this.gifts.addAll(gifts);
        }
        refreshItems();
    }

    public void setBadgeGroups(List<BadgeGroup> badgeGroups) {
        this.badgeGroups.clear();
        if (!CollectionUtils.isEmpty(badgeGroups)) {
            this.badgeGroups.addAll(badgeGroups);
        }
        refreshItems();
    }

    @NonNull
    private SmartProgressHelper getProgressHelper() {
        if (progressHelper == null) {
            progressHelper = new SmartProgressHelper();
        }
        return progressHelper;
    }

    /**
     * Badge items are added before gift items, which sets the display order. Each item is created
     * from its data object and keyed by SimpleItemBuilder, so a BadgeGroup gets the badge item
     * class and a SeriesGift gets the gift item class.
     */
    private void refreshItems() {
        items.clear();

        if (!CollectionUtils.isEmpty(badgeGroups)) {
            final ItemBuilder reference = itemBuilder;
            List<BaseItem> badgeItems = FPUtils.map(this.badgeGroups, new FPUtils.MapOp<BadgeGroup, BaseItem>() {
                @Override
                public BaseItem apply(BadgeGroup badgeGroup) {
                    return reference.createItem(context, null, badgeGroup);
                }
            });
            items.addAll(badgeItems);
        }

        if (!CollectionUtils.isEmpty(gifts)) {
            final ItemBuilder reference = itemBuilder;
            List<BaseItem> giftItems = FPUtils.map(this.gifts, new FPUtils.MapOp<SeriesGift, BaseItem>() {
                @Override
                public BaseItem apply(SeriesGift g) {
                    return reference.createItem(context, null, g);
                }
            });
            items.addAll(giftItems);
        }

        refresh();
    }


    public boolean hasItems() {
        return !CollectionUtils.isEmpty(items);
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean firstBind) {

        // 显示隐藏已获得主题礼包等section
        holder.getRootView().setVisibility(hasItems() ? View.VISIBLE : View.GONE);
        WrapContentListView listView = (WrapContentListView) holder.findView(R.id.section_content_container_view);
        // Passing this as the listener sends every item interaction to onUserInteract below.
        BaseItemAdapter adapter = new BaseItemAdapter(context, items, itemBuilder, null, this);
        listView.setAdapter(adapter);
    }


    /**
     * Handlers are keyed by the integer an item passes as its first interaction parameter.
     * extractKey yields -1 for anything else, which matches no entry, so the interaction is
     * ignored.
     */
    private Map<Integer, Listener> listeners = new HashMap<Integer, Listener>() {{
        put(1, new Listener() {
            @Override
            public void onUserInteract(BaseItem source, Object... params) {
                // Key 1 expects the source item's data to be a BadgeGroup.
                final BadgeGroup badgeGroup = (BadgeGroup) source.getData();
                CollectorReportHelper.reportSetBadgeClick(CollectorReportHelper.ClickSource.CS_SERIES);
                getProgressHelper().show(getContext(), "设置主称号中...");
                // On success the progress helper is hidden, the group is marked as main, the
                // outside badge is cached and published, and the section refreshes. On failure the
                // dialog stays up and shows a failure message instead.
                new CollectorSetMainBadgeProtocol().request(new CollectorSetMainBadgeProtocol.Param(zoneContext, badgeGroup.getGroupId(), badgeGroup.getBadgeId()),
                        new ProtocolCallbackOnUIThread(){
                            @Override
                            public void handleSuccess(Object data) {
                                onSetMainBadgeSuccess((CollectorSetMainBadgeProtocol.Param) data);
                            }

                            public void onSetMainBadgeSuccess(CollectorSetMainBadgeProtocol.Param data) {
                                // Returns early when getContext() is null, so no dialog or view
                                // work happens without a context.
                                if (getContext() == null) {
                                    return;
                                }
                                getProgressHelper().hide();
                                badgeGroup.setMainBadge(true);
                                CollectorCacheManager.saveMainBadge(zoneContext, badgeGroup.getOutsideBadge());
                                //发送设置主称号成功消息
                                CollectorCommon.OnMainBadgeUpdateEvent.publish(zoneContext, badgeGroup.getOutsideBadge());
                                refresh();
                            }

                            @Override
                            public void handleFailure(int result, String error) {
                                if (getContext() == null) {
                                    return;
                                }
                                getProgressHelper().updateMessage("设置主称号失败");
                            }
                        });
            }
        });
        put(2, new Listener() {
            @Override
            public void onUserInteract(BaseItem source, Object... params) {
                // Key 2 expects a SeriesGift. The request URL is built from the zone, the gift id
                // and the openId given to the constructor.
                final SeriesGift g = (SeriesGift) source.getData();
                getProgressHelper().show(getContext(), "领取礼包中...");
                // The anonymous TypeToken captures ListResult<String> so that Gson can parse the
                // generic response body.
                GsonHttpProtocol<SimpleHttpReqParam, ListResult<String>> protocol = new GsonHttpProtocol<SimpleHttpReqParam, ListResult<String>>(new TypeToken<ListResult<String>>() {
                }.getType(), "collector");

                protocol.request(new SimpleHttpReqParam(CollectorCommon.getGiftUrl(zoneContext, g.id, openId))
                        , new CallbackOnUIThread<ListResult<String>>() {
                            @Override
                            public void handleSuccess(ListResult<String> data) {
                                if (getContext() == null) {
                                    return;
                                }
                                // A successful transport is not enough: only error code 0 counts
                                // as claimed, which sets the gift status to 1 and refreshes. Any
                                // other code keeps the dialog up with the failure text.
                                if (data.getErrorCode() == 0) {
                                    getProgressHelper().hide();
                                    g.status = 1;
                                    refresh();
                                } else {
                                    getProgressHelper().updateMessage("领取礼包失败！");
                                }
                            }

                            @Override
                            public void handleFailure(int errorCode, String error) {
                                if (getContext() == null) {
                                    return;
                                }
                                getProgressHelper().updateMessage("领取礼包失败！");
                            }
                        });
            }
        });
    }};

    @Override
    public void onUserInteract(BaseItem source, Object... params) {
        // Params of (2) route to the gift handler. No params, or a first param that is not an
        // Integer, gives -1, and nothing runs.
        Listener listener = listeners.get(extractKey(params));
        if (listener != null) {
            listener.onUserInteract(source, params);
        }
    }

    private static int extractKey(Object... params) {
        if (params != null && params.length > 0 && params[0] instanceof Integer) {
            return (int) params[0];
        }
        return -1;
    }

    private static class SimpleItemBuilder extends ItemBuilder {

        public SimpleItemBuilder(Map<String, ItemMetaData> itemMetas) {
            super(itemMetas);
        }

        @Override
        protected String keyOf(Object data) {
            String key = null;
            if (data instanceof SeriesGift) {
                key = "gift";
            } else if(data instanceof BadgeGroup) {
                key = "badge";
            }
            return key;
        }
    }

    /**
     * Both keys share one row layout but use different item classes, SeriesGiftItem and
     * SeriesBadgeItem.
     */
    public static ItemBuilder createItemBuilder() {
        return new ItemBuilder.Factory(SimpleItemBuilder.class)
                .putItem("gift", R.layout.mobile_collector_series_reward, SeriesGiftItem.class)
                .putItem("badge",R.layout.mobile_collector_series_reward,SeriesBadgeItem.class)
                .build();
    }
}
