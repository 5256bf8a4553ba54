/*
 * Sends one nearby-search request for chat groups around a point and turns the reply into
 * LandChatRoom objects for an OnDataListener. searchNearby stores the listener and sends the
 * request through NetworkEngine with this object as handler. The listener then gets exactly one
 * call per request path: -1 with null on a send failure or timeout, or the parsed result code with
 * a list from handleResponse. Only the most recent listener is kept, so a later search replaces
 * where earlier replies go.
 */
package com.tencent.qtcf.grabzone.chatgroup;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.Location;
import com.tencent.qt.base.protocol.cf.personplay.SearchLBSReq;
import com.tencent.qt.base.protocol.cf.personplay.SearchNearChatGroupsRsp;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.location.PointD;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.grabzone.models.GrabZoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okio.ByteString;

public class SearchNearChatGroupsProfile implements MessageHandler {
    public interface OnDataListener {
        public void onResult(int result, List<LandChatRoom> chatRooms);
    }

    private OnDataListener listener;

    /**
     * Builds a NEARBY search of radius 5000 over the land table, the first page of up to 200
     * entries, ordered by distance from the center. It wraps the search in CollectClipProto and
     * sends it.
     */
    public void searchNearby(PointD search_center, OnDataListener listener) {
        this.listener = listener;
        SearchLBSReq.Builder builder = new SearchLBSReq.Builder();
        int LBS_APP_ID = GrabZoneUtils.getLbsAppId();
        builder.appid(LBS_APP_ID);

        builder.boundarytype = SearchLBSReq.boundary_types.NEARBY;
        builder.radius = 5000;
        builder.location1 = new Location(search_center.x,search_center.y);

        builder.poi_table(ByteString.encodeUtf8("tb_cf_land"));
        builder.page_index = 1;
        builder.page_size = 200;
        try {
            // Locale.US keeps a dot as the decimal separator; for example, a center of (31.2,
            // 121.5) gives "distance(31.200000,121.500000)".
            builder.orderby(ByteString.encodeUtf8(String.format(Locale.US, "distance(%f,%f)", search_center.x, search_center.y)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CollectClipProto.Builder req2Builder = new CollectClipProto.Builder();
        req2Builder.search_near_chatgroup_req(builder.build());
        byte[] data = req2Builder.build().toByteArray();
        int result = NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
                grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_CHAT_GROUPS.getValue(), data, this);

        // A negative send result means no reply will come, so the listener is told at once, on the
        // caller's thread.
        if (result < 0 && this.listener != null) {
            ALog.verbose("onQueryCosts", "loadMore result:" + result);
            this.listener.onResult(-1, null);
        }
    }


    @Override
    public boolean match(int cmd, int subCmd, int seq) {
        return false;
    }

    @Override
    public void onTimeout(Request request) {
        ALog.verbose("onQueryCosts", "onTimeout");
        if (this.listener != null) {
            this.listener.onResult(-1, null);
        }
    }

    @Override
    public void onMessage(Request request, Message message) {
        // Only replies with the same command and subcommand as the request are parsed; other
        // messages are ignored.
        if (grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue() == message.command &&
                grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_CHAT_GROUPS.getValue() == message.subcmd) {
            handleResponse(message);
        }
    }

    private void handleResponse(Message message) {
        // The result starts at -1 and the list starts empty, so a parse failure before the result
        // is read reports -1.
        int result = -1;
        List<LandChatRoom> chatRooms = null;

        try {
            chatRooms = new ArrayList<>();
            CollectClipProto clipProto = QTWire.getWire().parseFrom(message.payload, CollectClipProto.class);
            result = Wire.get(clipProto.result, CollectClipProto.DEFAULT_RESULT);
            // Rooms are read only when the server result is 0; any other code reaches the listener
            // with an empty list.
            if (result == 0) {
                SearchNearChatGroupsRsp rsp = clipProto.search_near_chatgroup_rsp;
                if (rsp != null) {
                    List<SearchNearChatGroupsRsp.LandChatInfo> chatInfos = Wire.get(rsp.chat_infos, SearchNearChatGroupsRsp.DEFAULT_CHAT_INFOS);
                    if (chatInfos != null && chatInfos.size() > 0) {
                        for (SearchNearChatGroupsRsp.LandChatInfo info : chatInfos) {
                            LandChatRoom chatRoom = new LandChatRoom();
                            // Entries without a session id are skipped, since the activity matches
                            // rooms to conversations by that id.
                            if (info.chat_session_id != null) {
                                chatRoom.chat_session_id = info.chat_session_id.utf8();
                                chatRoom.land_id = info.land_id;
                                chatRoom.land_name = info.land_name.utf8();
                                chatRoom.latitude = info.latitude;
                                chatRoom.longitude = info.longitude;
                                chatRooms.add(chatRoom);
                            }

                        }

                    }

                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        if (listener != null) {
            listener.onResult(result, chatRooms);
        }
    }
}
