/*
 * Supplies the data requests and labels for the warehouse list in two modes. By type, it pages
 * through one wealth and item category and reports a total count. By item, it pages through the
 * copies of one item id. Both modes share the paging cursor payload and the noMoreData and
 * firstLoad flags, and they turn each returned entry into an adapter WealthItem before handing the
 * list on. Failures in either mode go to onDataLoaded with the server message.
 */
package com.tencent.qt.sns.mobile.warehouse;

import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollViewHost;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.protocol.cfm_game_proxy_protos.item_type;
import com.tencent.protocol.cfm_game_proxy_protos.wealth_type;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.mobile.warehouse.proxy.MobileWareHouseProtocol;
import com.tencent.qt.sns.mobile.warehouse.proxy.MobileWareHouseWeapondetailProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

public class MobileWareHouseFragment extends BaseWareHouseFragment
        implements FloatingHeaderScrollViewHost, PullToRefreshBase.OnRefreshListener2, ResetScrollAble {

    @Override
    protected int getDefaultItemType() {
        int itemType = item_type.WEAPON_TYPE_ALL.getValue();
        if (wealthType == wealth_type.WEAPON_TYPE.getValue()) {
            itemType = item_type.WEAPON_TYPE_ALL.getValue();
        } else if (wealthType == wealth_type.PROPS_TYPE.getValue()) {
            itemType = item_type.PROPS_TYPE_ALL.getValue();
        } else if (wealthType == wealth_type.ROLE_TYPE.getValue()) {
            itemType = item_type.ROLE_TYPE_ALL.getValue();
        }
        return itemType;
    }

    @Override
    protected boolean loadSession() {
        return super.loadSession();
    }

    @Override
    protected void requestByType(final boolean showingLoading) {
        // A request that shows the loading state drops the saved cursor and starts from the first
        // page. Other requests continue from the last returned offset.
        if (showingLoading) payload = null;
        final MobileWareHouseProtocol.Param param = new MobileWareHouseProtocol.Param();

        param.areaId = areaId;
        param.gameOpenid = openId;
        param.platType = platId;
        param.uuid = account;
        param.wealthType = wealthType;
        param.itemType = itemType;
        param.offset = payload;

        new MobileWareHouseProtocol().request(param, new ProtocolCallback<MobileWareHouseProtocol.Result>() {
            @Override
            public void onSuccess(MobileWareHouseProtocol.Result result) {
                // The initial loading view is hidden on the first success only.
                if (firstLoad) {
                    PageHelper.hideLoading(getView());
                    firstLoad = false;
                }

                finishRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
                if (result != null) {
                    // The returned offset and finish flag drive the next page request and whether
                    // more pages can load.
                    payload = result.offset;
                    noMoreData = result.isFinish;

                    int totalCount = result.totalNum;
                    List<MobileWareHouseAdapter.WealthItem> data = new ArrayList<>();
                    // Each entry goes through the WealthItem constructor matching its protocol
                    // type, which fixes its bind path in the adapter.
                    for (int i = 0; i < result.gunsList.size(); i++) {
                        MobileWareHouseAdapter.WealthItem weaponItem = new MobileWareHouseAdapter.WealthItem(result.gunsList.get(i));
                        data.add(weaponItem);
                    }
                    // totalNum is passed on, so the count text shows the server's total rather
                    // than this page's size.
                    showItemsWithCount(data, showingLoading, totalCount);
                } else {
                    // A null result resets the count text to 0 unless the screen is in item mode.
                    if (!isItemMode) {
                        updateCountText(0);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                onDataLoaded(msg);
            }
        });
    }

    @Override
    protected void requestByItem(final boolean showingLoading) {
        // Same cursor reset as requestByType. This request is keyed by itemId instead of by wealth
        // and item type.
        if (showingLoading) payload = null;
        final MobileWareHouseWeapondetailProtocol.Param param = new MobileWareHouseWeapondetailProtocol.Param();

        param.areaId = areaId;
        param.gameOpenid = openId;
        param.platType = platId;
        param.uuid = account;
        param.offset = payload;
        param.itemId = itemId;

        new MobileWareHouseWeapondetailProtocol().request(param, new ProtocolCallback<MobileWareHouseWeapondetailProtocol.Result>() {
            @Override
            public void onSuccess(MobileWareHouseWeapondetailProtocol.Result result) {
                if (firstLoad) {
                    PageHelper.hideLoading(getView());
                    firstLoad = false;
                }

                finishRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
                if (result != null) {
                    payload = result.offset;
                    noMoreData = result.isFinish;

                    List<MobileWareHouseAdapter.WealthItem> data = new ArrayList<>();
                    for (int i = 0; i < result.gunsRankInfoList.size(); i++) {
                        MobileWareHouseAdapter.WealthItem weaponItem = new MobileWareHouseAdapter.WealthItem(result.gunsRankInfoList.get(i));
                        data.add(weaponItem);
                    }
                    // No total is reported in this mode, and a null result does nothing beyond
                    // ending the refresh.
                    showItems(data, showingLoading);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                onDataLoaded(msg);
            }
        });
    }

    @Override
    protected String getTitle() {
        // Returns null for any wealth type other than weapon, role or props.
        String title = null;
        if (wealthType == wealth_type.WEAPON_TYPE.getValue()) {
            title = "武器类型";
        } else if (wealthType == wealth_type.ROLE_TYPE.getValue()) {
            title = "角色类型";
        } else if (wealthType == wealth_type.PROPS_TYPE.getValue()) {
            title = "道具类型";
        }
        return title;
    }
}
