/*
 * Caches one followed commentator's nickname, avatar URL and logo timestamp, keyed by uuid and
 * stored as a User row with userType 4. The data center supplies the DAO that reads and writes
 * that row. getFromNetWork asks the public-profile service for this one uuid and returns the
 * request serial. parseFromNetWork copies the matching response entry into the fields. The logo
 * timestamp links disk and network: when the server sends a newer one, the avatar is evicted from
 * the image cache so it loads again.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.pubroom.GetPublicProfileReq;
import com.tencent.qt.base.protocol.pubroom.GetPublicProfileRsp;
import com.tencent.qt.base.protocol.pubroom.publicmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.pubroom.publicmgrsvr_subcmd_types;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.db.user.UserDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

//关注的解说的信息（昵称、头像）
public class PubRoomInfo extends User implements BaseCacheData {

    @Override
    public void saveToDisk() {
        // When the data center has no DAO for this object, nothing is written.
        UserDao dao = (UserDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            User user = dao.getUserByUuid(this.uuid);

            // If a row for this uuid exists it is updated in place, otherwise a new row is
            // inserted. Both paths copy the same four fields and force userType 4.
            if (user == null) {
                user = new User();

                user.uuid = this.uuid;
                user.headUrl = this.headUrl;
                user.name = this.name;
                user.timestamp = this.timestamp;
                user.userType = 4;

                dao.addUser(user);
            } else {
                user.uuid = this.uuid;
                user.headUrl = this.headUrl;
                user.name = this.name;
                user.timestamp = this.timestamp;
                user.userType = 4;

                dao.updateUser(user);
            }
        }
    }

    @Override
    public DataState readFromDisk() {
        // Without a DAO the call reports success and leaves the fields untouched. With a DAO, only
        // a stored row for this uuid turns the result into success.
        DataState nResult = DataState.DataStateSUCCESS;
        UserDao dao = (UserDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            nResult = DataState.DataStateFAIL;
            User user = dao.getUserByUuid(this.uuid);
            if (user != null) {
                this.headUrl = user.headUrl;
                this.name = user.name;
                this.timestamp = user.timestamp;
                nResult = DataState.DataStateSUCCESS;
            }
        }
        return nResult;
    }

    @Override
    public int getFromNetWork(MessageHandler handler, int flag) {
        int serial = 0;
        GetPublicProfileReq.Builder builder = new GetPublicProfileReq.Builder();
        // The request carries a fixed client type, the current session id as op_uuid, and a uuid
        // list holding just this object's key.
        builder.clienttype(15);

        builder.op_uuid(AuthorizeSession.getInstance().getSessionId());

        List<String> list = new ArrayList<String>();
        list.add(this.uuid);
        builder.uuid_list(list);

        byte[] body = builder.build().toByteArray();
        // The serial given back by the network engine is returned to the caller unchanged.
        serial = NetworkEngine.shareEngine().sendRequest(publicmgrsvr_cmd_types.CMD_PUBLIC_MGR_SVR.getValue(),
                publicmgrsvr_subcmd_types.SUBCMD_GET_PUBLIC_PROFILE.getValue(), body, handler);

        return serial;
    }

    @Override
    public DataState parseFromNetWork(Message msg, int flag) {
        DataState ret = DataState.DataStateFAIL;
        try {

            GetPublicProfileRsp rsp = QTWire.getWire().parseFrom(
                    msg.payload, GetPublicProfileRsp.class);
            // A missing result falls back to the message default. Only 0 counts as success, and
            // any parse exception leaves the return value as FAIL.
            int result = Wire.get(rsp.result, GetPublicProfileRsp.DEFAULT_RESULT);
            if (result == 0) {
                List<GetPublicProfileRsp.PublicProfile> list = Wire.get(rsp.public_profile_list, GetPublicProfileRsp.DEFAULT_PUBLIC_PROFILE_LIST);
                for (GetPublicProfileRsp.PublicProfile profile : list) {
                    String itemID = "";
                    String itemName = "";
                    String heroIcon = "";
                    int itemIndate = 0;
                    boolean has = false;
                    // Entries with no uuid or another uuid are skipped. If several entries match,
                    // the last one decides the fields.
                    if (profile.uuid != null && profile.uuid.utf8().equals(this.uuid)) {
                        itemID = Wire.get(profile.uuid, ByteString.EMPTY).utf8();
                        itemName = Wire.get(profile.nick, ByteString.EMPTY).utf8();
                        heroIcon = Wire.get(profile.logo_url, ByteString.EMPTY).utf8();
                        // Example: with a stored timestamp of 100 and a server logo_timestamp of
                        // 120, has becomes true and the cache entry for the new headUrl is
                        // removed. An equal timestamp of 100 keeps the cache.
                        itemIndate = Wire.get(profile.logo_timestamp, 0);
                        // only a newer logo needs to be loaded again
                        has = this.timestamp < itemIndate;
                        this.timestamp = itemIndate;
                        this.name = itemName;
                        this.headUrl = heroIcon;
                    }
                    if (has) {
                        ImageLoader.getInstance().removeFromCache(this.headUrl);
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
        // Valid as soon as any name, even an empty one, has been loaded from disk or network.
        if (this.name != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public String getKey() {
        return this.uuid;
    }

    @Override
    public void setKey(String key) {
        // Setting the key also sets userType 4, the same type saveToDisk writes.
        this.uuid = key;
        this.userType = 4;
    }

}
