/*
 * Caches the game areas of one user, keyed by a uuid string, as a list that fills itself either
 * from a network query or from a local table. getFromNetWork sends the uuid in a user-area-list
 * request and clears the valid flag. parseFromNetWork decodes the reply, turns each area entry
 * into a GameArea, replaces the list contents and sets the flag. saveToDisk writes only while that
 * flag is set, replacing the stored rows for the uuid, while readFromDisk reloads those rows after
 * dropping repeated area ids. The key must be set before any of these calls, since each of them
 * uses it.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserAreaInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.card.GameArea;
import com.tencent.qt.sns.db.card.GameAreaDao;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okio.ByteString;

public class GameAreaList extends ArrayList<GameArea> implements BaseCacheData {
    private String mUuid;
    /**
     * Set only by a successful parse and cleared by each new request, so saveToDisk writes only a
     * list that came from a reply to the latest request.
     */
    private boolean dataVialid = false;

    @Override
    public String getKey() {
        return mUuid;
    }

    @Override
    public void setKey(String key) {
        mUuid = key;
    }

    /**
     * Equality and hash follow the list elements only; the uuid key plays no part, so two lists
     * with the same areas compare equal whatever their keys.
     */
    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void saveToDisk() {
        if (!isDataValid()) {
            return;
        }
        GameAreaDao dao = (GameAreaDao) DataCenter.getInstance().getDaoFor(this);
        if (dao == null) {
            return;
        }
        try {
            // Rows stored for this uuid are removed before the new ones are saved, so areas
            // missing from the latest reply are not kept; any exception from either call is
            // ignored.
            dao.deleteByUuid(mUuid);
            dao.saveAll(this);
        } catch (Exception e) {
        }
    }

    @Override
    public DataState readFromDisk() {
        GameAreaDao dao = (GameAreaDao) DataCenter.getInstance().getDaoFor(this);
        if (dao == null) {
            return DataState.DataStateFAIL;
        }
        List<GameArea> list = dao.findByUuid(mUuid);
        // Repeated area ids are dropped from the loaded rows before they replace the list
        // contents.
        assertUnique(list);
        this.clear();
        this.addAll(list);
        return DataState.DataStateFAIL;
    }

    /**
     * Removes, in place, each entry whose areaId already appears at a lower index, so the first
     * occurrence is kept. Walking i downward means a removal never shifts the entries still to be
     * checked. Example: area ids [5, 7, 5] gives a match for index 2 at index 0, so it is removed,
     * leaving [5, 7].
     */
    private void assertUnique(final List<GameArea> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        int size = list.size();
        for (int i = size - 1; i > 0; --i) {
            GameArea t = list.get(i);
            boolean isNew = false;
            for (int j = 0; j < i; ++j) {
                GameArea tt = list.get(j);
                if (t.areaId == tt.areaId) {
                    isNew = true;
                    break;
                }
            }
            if (isNew) {
                list.remove(i);
            }
        }
    }

    @Override
    public int getFromNetWork(MessageHandler handler, int flag) {
        ByteString uuid = ByteString.encodeUtf8(mUuid);
        final QueryUserAreaListReq.Builder builder = new QueryUserAreaListReq.Builder();
        dataVialid = false;
        builder.uuid(uuid);
        return NetworkEngine.shareEngine().sendRequest(
                cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue(),
                builder.build().toByteArray(), handler);
    }

    @Override
    public DataState parseFromNetWork(final Message msg, int flag) {
        try {
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue() == msg.subcmd) {
                final QueryUserAreaListRes rsp = QTWire.getWire().parseFrom(msg.payload,
                        QueryUserAreaListRes.class);
                // A missing result field reads as DEFAULT_RESULT; only 0 is success, and any other
                // code returns failure without touching the current contents.
                switch (Wire.get(rsp.result, QueryUserAreaListRes.DEFAULT_RESULT)) {
                case 0:
                    List<UserAreaInfo> list = Wire.get(rsp.area_list,
                            QueryUserAreaListRes.DEFAULT_AREA_LIST);
                    ArrayList<GameArea> llist = createGameAreaList(mUuid, list);
                    this.clear();
                    this.addAll(llist);
                    dataVialid = true;
                    return DataState.DataStateSUCCESS;
                default:
                    return DataState.DataStateFAIL;
                }
            }
        } catch (Exception e) {
            // Decoding errors are printed and reported as failure; the list is cleared only after
            // the new rows are built, so it stays unchanged here.
            e.printStackTrace();
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public boolean isDataValid() {
        return dataVialid;
    }

    /**
     * Turns reply entries into GameArea rows tagged with the uuid; a null list gives an empty
     * result. Entries with a null or empty name, or with area id 0, are skipped. A missing privacy
     * defaults to 1 and a missing logon time to 0.
     */
    private static ArrayList<GameArea> createGameAreaList(final String uuid,
            final List<UserAreaInfo> list) {
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        final ArrayList<GameArea> areaList = new ArrayList<GameArea>(size);
        for (int i = 0; i < size; ++i) {
            final GameArea t = new GameArea();
            UserAreaInfo info = list.get(i);
            t.uuid = uuid;
            t.areaId = info.area_id;
            t.areaName = handleAreaName(info.area_name);
            t.privacy = notNull(info.privacy, 1);
            // logon_time is in seconds and is multiplied by a long 1000 to get milliseconds, so
            // large values do not overflow int; e.g. 1500 becomes 1,500,000 ms.
            long tl = notNull(info.logon_time, 0) * 1000L;
            t.lastLoginTime = new Date(tl);
            if (t.areaName != null && !t.areaName.isEmpty() && t.areaId != 0) {
                areaList.add(t);
            }
        }
        return areaList;
    }

    /**
     * When the last two characters are equal, the final one is dropped: "ab11" becomes "ab1",
     * while "ab12" and one-character names come back unchanged.
     */
    private static String handleAreaName(final String name) {
        if (name == null) {
            return null;
        }
        int size = name.length();
        if (size >= 2 && name.charAt(size - 1) == name.charAt(size - 2)) {
            return name.substring(0, size - 1);
        } else {
            return name;
        }
    }

    private static int notNull(Integer value, int init) {
        return value != null ? value : init;
    }
}
