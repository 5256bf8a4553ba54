/*
 * Fetches the store weapons one user holds in one area from the data proxy and keeps an unexpired
 * copy in a local database. requestWeapons builds the query for both loadRemote and onLoadMore.
 * parseResponse turns each reply item into a StoreWeapon stamped with this loader's uuid and area,
 * drops expired ones and passes the list to setCachedData. loadFromStorage and onDataReceived read
 * and replace the stored rows for that uuid and area.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMyShowWealthReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMyShowWealthRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.activity.user.weapon.StoreItemDao;
import com.tencent.qt.sns.activity.user.weapon.StoreWeapon;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class StoreWeaponListDataLoader extends ProxyDataLoader<List<StoreWeapon>> {

    private String uuid = null;
    private int areaId;

    /**
     * Built once in the constructor from the CFContext context and the current session uin.
     */
    private StoreItemDao itemDao;

    public StoreWeaponListDataLoader(String uuid, int areaId) {
        this.uuid = uuid;
        this.areaId = areaId;

        itemDao = new StoreItemDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
    }

    @Override
    protected DataLoader.ResultType parseResponse(Message msg, int reqId) {
        try {
            // The reply is parsed as this response type without checking its subcommand.
            QueryMyShowWealthRes rsp = QTWire.getWire().parseFrom(msg.payload, QueryMyShowWealthRes.class);
            // A missing result field is read as 1, which matches no case and ends in LOAD_ERROR.
            int result = Wire.get(rsp.result, 1);
            switch (result) {
                case 0:
                    List<QueryMyShowWealthRes.PropsInfo> props = rsp.props_infos;
                    ArrayList<StoreWeapon> weapons = new ArrayList<StoreWeapon>();
                    StoreWeapon weapon;
                    // A reply with no item list still succeeds, with an empty weapon list.
                    if (props != null) {
                        weapons.ensureCapacity(props.size());
                        for (QueryMyShowWealthRes.PropsInfo info : props) {
                            weapon = new StoreWeapon();
                            weapon.position = info.pos;
                            weapon.code = info.item_code;
                            weapon.id = info.item_id;
                            weapon.name = info.props_name;
                            weapon.expireTime = info.props_expire_time;
                            weapon.extraInfo = info.extra_info;
                            weapon.uuid = uuid;
                            weapon.areaId = areaId;

                            // Expired items are dropped here, by StoreWeapon.isExpired, so they
                            // never reach the cache.
                            if (!weapon.isExpired()) {
                                weapons.add(weapon);
                            }
                        }
                    }
                    setCachedData(weapons);
                    return DataLoader.ResultType.LOAD_SUCCESS;
                // Result code 57 also counts as success and stores an empty list in place of any
                // earlier weapons.
                case 57:
                    setCachedData(new ArrayList<StoreWeapon>());
                    return DataLoader.ResultType.LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DataLoader.ResultType.LOAD_ERROR;
    }

    @Override
    protected String getCacheKey() {
        // The key includes uuid and areaId, so each user and area has its own cache slot.
        return "100001_" + uuid + "_" + areaId;
    }

    @Override
    protected List<StoreWeapon> loadFromStorage() {
        List<StoreWeapon> weapons = itemDao.queryWeapons(uuid, areaId);
        // Returns null rather than an empty list when nothing is stored.
        if (weapons == null || weapons.size() <= 0) {
            weapons = null;
        } else {
            // Walks backwards so removing an item does not skip the next one. If every stored item
            // has expired, an empty list is returned, not null.
            for (int i = weapons.size() - 1; i >= 0; --i) {
                if (weapons.get(i).isExpired()) {
                    weapons.remove(i);
                }
            }
        }

        return weapons;
    }

    @Override
    public void onDataReceived(List<StoreWeapon> list) {
        // Old rows are deleted even when the list is null, so a null result clears storage.
        itemDao.deleteWeapons(uuid, areaId);
        if (list != null) {
            itemDao.saveWeapons(list);
        }
    }

    @Override
    protected List<StoreWeapon> transform(List<StoreWeapon> list) {
        // Returns the same list object, without copying it.
        return list;
    }

    @Override
    protected void loadRemote() {
        requestWeapons(false);
    }

    @Override
    protected void onLoadMore() {
        requestWeapons(true);
    }

    private void requestWeapons(boolean isLoadMore) {
        QueryMyShowWealthReq.Builder builder = new QueryMyShowWealthReq.Builder();
        builder.area_id(areaId);
        // The query carries only the area id and the uuid's UTF-8 bytes.
        builder.uuid(ByteString.encodeUtf8(uuid));
        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_SHOWWEALTH.getValue(),
                builder.build().toByteArray());
    }
}
