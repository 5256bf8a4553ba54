/*
 * Fetches praise counts for a single map from the server and hands them to the ProxyDataLoader
 * base as a list of MapPraise. loadRemote sends one request holding the map id and the current
 * session id. parseResponse decodes the reply, converts each entry and caches the list. Only a
 * reply with result code zero counts as success. Any other code, a different subcommand or a parse
 * exception returns LOAD_ERROR.
 */
package com.tencent.qt.sns.activity.map;

import android.util.Log;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.messageboard.ErrCode;
import com.tencent.qt.base.protocol.messageboard.GetMobileCFMapPraiseReq;
import com.tencent.qt.base.protocol.messageboard.GetMobileCFMapPraiseRsp;
import com.tencent.qt.base.protocol.messageboard.MapPraiseInfo;
import com.tencent.qt.base.protocol.messageboard.SvrCmd;
import com.tencent.qt.base.protocol.messageboard.SvrSubCmd_MOBILE_CF_Praise;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

public class MapPraiseLoader extends ProxyDataLoader<ArrayList<MapPraise>> {

    private String mapId = null;


    public MapPraiseLoader(String mapId) {
        this.mapId = mapId;
    }

    /**
     * Read once when the loader is built, so the cache key keeps that session even when later
     * requests read the session again.
     */
    private String sessionId = AuthorizeSession.getInstance().getSessionId();

    private void requestPraises(int timeout) {
        GetMobileCFMapPraiseReq.Builder builder = new GetMobileCFMapPraiseReq.Builder();
        // The request takes a list of map ids, but this loader sends only its own.
        ArrayList<String> map = new ArrayList<String>();
        map.add(mapId);
        builder.map_id_list(map);
        builder.op_uuid(AuthorizeSession.getInstance().getSessionId());
        this.sendRequest(SvrCmd.CMD_MESSAGEBOARD.getValue(), SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_GET_MAP_PRAISE.getValue(), builder.build().toByteArray());
    }

    @Override
    protected com.tencent.qt.sns.datacenter.ex.DataLoader.ResultType parseResponse(Message message,
                                                                                   int timeout) {
        // Replies for any other subcommand fall through to LOAD_ERROR.
        if (SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_GET_MAP_PRAISE.getValue() == message.subcmd) {
            try {
                GetMobileCFMapPraiseRsp rsp = QTWire.getWire().parseFrom(message.payload, GetMobileCFMapPraiseRsp.class);
                // A missing result field becomes null here, and null counts as failure.
                ErrCode code = Wire.get(rsp.result, null);
                if (code != null && code.getValue() == 0) {
                    switch (code.getValue()) {
                        case 0: {
                            List<MapPraiseInfo> loactionList = rsp.pr_info_list;
                            ArrayList<MapPraise> data = new ArrayList<MapPraise>();
                            // A reply without an entry list still succeeds, with an empty list.
                            if (loactionList != null) {
                                data.ensureCapacity(loactionList.size());
                                for (MapPraiseInfo info : loactionList) {
                                    MapPraise entity = new MapPraise();
                                    // Only a flag of exactly 1 counts as praised.
                                    entity.isPriase = info.is_praise == 1;
                                    entity.positionId = info.pos_id;
                                    entity.praseNumber = info.pr_count;
                                    data.add(entity);
                                }
                            }
                            // Stores the parsed list in the base loader's cache before reporting
                            // success.
                            setCachedData(data);
                            return DataLoader.ResultType.LOAD_SUCCESS;
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return DataLoader.ResultType.LOAD_ERROR;
    }

    @Override
    protected String getCacheKey() {
        // For example, session s1 and map m7 give the key s1-m7, so different sessions or maps do
        // not share cached praises.
        return sessionId + "-" + mapId;
    }

    @Override
    protected ArrayList<MapPraise> transform(ArrayList<MapPraise> remoteResult) {
        // Returns a new list holding the same MapPraise objects. Changes to the list do not reach
        // the source list, but edits to its entries would.
        return copyPraises(remoteResult);
    }

    @Override
    protected ArrayList<MapPraise> loadFromStorage() {
        ArrayList<MapPraise> result = loadLocalPraises();
        return result;
    }

    @Override
    protected void onDataReceived(ArrayList<MapPraise> data) {
        saveLocalPraises(data);
    }

    protected void saveLocalPraises(ArrayList<MapPraise> data) {
        Log.e("xxxx", "saveToLocal");
    }

    protected ArrayList<MapPraise> loadLocalPraises() {
        return null;
    }

    protected ArrayList<MapPraise> copyPraises(ArrayList<MapPraise> sourcePraises) {
        ArrayList<MapPraise> praiseList = sourcePraises;
        return new ArrayList<MapPraise>(praiseList);
    }

    @Override
    protected void loadRemote() {
        requestPraises(0);
    }

}
