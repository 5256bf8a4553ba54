/*
 * Holds the uuids of followed commentators as a list of strings, filled either from the server's
 * public list or from disk. On disk each uuid becomes a GameFriend row with area 0, game type 2
 * and data type 0. getFromNetWork sends a public-list request that carries only the client type
 * and returns its serial. parseFromNetWork replaces the contents with the uuids from the response.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.pubroom.GetPublicListReq;
import com.tencent.qt.base.protocol.pubroom.GetPublicListRsp;
import com.tencent.qt.base.protocol.pubroom.GetPublicProfileRsp;
import com.tencent.qt.base.protocol.pubroom.publicmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.pubroom.publicmgrsvr_subcmd_types;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.GameFriend;
import com.tencent.qt.sns.db.user.GameFriendDao;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

//关注的解说的列表
public class PubroomList extends ArrayList<String> implements BaseCacheData {
    private final int DEFAULT_AREA_ID = 0;

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public void setKey(String key) {

    }

    /**
     * Both methods delegate to ArrayList, so two lists holding the same uuids in the same order
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void saveToDisk() {
        GameFriendDao dao = (GameFriendDao) DataCenter.getInstance()
                .getDaoFor(this);
        if (dao != null) {
            // Deleting every row for area 0 and game type 2 first makes each save a full replace.
            // Uuids dropped from the list also leave the database, and an empty list leaves no
            // rows.
            dao.deleteFriendsByGame(0, 2);

            ArrayList<GameFriend> dbs = new ArrayList<GameFriend>();
            for (String uuid : this) {
                GameFriend db = new GameFriend();
                db.areaId = 0;
                db.gameType = 2;
                db.dataType = 0;
                db.uuid = uuid;
                dbs.add(db);
            }
            dao.insertFriends(dbs);
        }

    }

    @Override
    public DataState readFromDisk() {
        GameFriendDao dao = (GameFriendDao) DataCenter.getInstance()
                .getDaoFor(this);
        if (dao == null) {
            return DataState.DataStateFAIL;
        }

        // Uses the same area and game type as saveToDisk. The list is cleared first so the stored
        // rows replace the old entries rather than being appended to them.
        List<GameFriend> dbs = dao.getFriendsByGame(0, 2);

        this.clear();
        for (GameFriend db : dbs) {
            this.add(db.uuid);
        }
        return DataState.DataStateSUCCESS;
    }

    @Override
    public int getFromNetWork(MessageHandler handler, int flag) {
        int serial = 0;
        GetPublicListReq.Builder builder = new GetPublicListReq.Builder();
        builder.clienttype(15);
        byte[] body = builder.build().toByteArray();

        serial = NetworkEngine.shareEngine().sendRequest(publicmgrsvr_cmd_types.CMD_PUBLIC_MGR_SVR.getValue(),
                publicmgrsvr_subcmd_types.SUBCMD_GET_PUBLIC_LIST.getValue(), body, handler);

        return serial;
    }

    @Override
    public DataState parseFromNetWork(Message msg, int flag) {
        DataState ret = DataState.DataStateFAIL;
        try {
            GetPublicListRsp rsp = QTWire.getWire().parseFrom(
                    msg.payload, GetPublicListRsp.class);
            // Only result 0 changes the contents. A failure code or a parse exception keeps the
            // previous list and returns FAIL.
            int result = Wire.get(rsp.result, GetPublicProfileRsp.DEFAULT_RESULT);
            if (result == 0) {
                List<GetPublicListRsp.UuidInfo> list = Wire.get(rsp.uuid_info_list, GetPublicListRsp.DEFAULT_UUID_INFO_LIST);
                // Clearing happens only after a successful result. Entries without a uuid are
                // dropped, so the list can end up shorter than the response.
                this.clear();
                for (GetPublicListRsp.UuidInfo info : list) {
                    if (info.uuid != null) {
                        this.add(info.uuid.utf8());
                    }
                }
                ret = DataState.DataStateSUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public boolean isDataValid() {
        // Always false, so this check never reports the list as valid, even right after loading.
        return false;
    }

    @Override
    public void onTimeOut() {

    }
}
