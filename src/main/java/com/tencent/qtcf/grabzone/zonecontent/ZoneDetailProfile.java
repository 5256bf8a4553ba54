/*
 * Fetches a zone's detail (name, chat room id, notice tags and whether the user has clipped it)
 * and keeps the last successful reply as a one-entry cache. requestZoneDetail chooses between that
 * cache and a request through ZoneDetailMessager. The messager wraps a GetLandInfoReq in
 * CollectClipProto and turns the reply into a ZoneExtendInfoBundle. Every outcome reaches the
 * caller's listener through onBundleReceived, with a null bundle for each failure.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.GetLandInfoReq;
import com.tencent.qt.base.protocol.cf.personplay.GetLandInfoRsp;
import com.tencent.qt.base.protocol.cf.personplay.UserKey;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.datastructure.ClipInfo;
import com.tencent.qtcf.grabzone.datastructure.ZoneDetailInfo;
import com.tencent.qtcf.grabzone.datastructure.ZoneExtendInfoBundle;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.qtcf.protomessager.ProtoMessager;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

// 请求zone内容的具体profile
public class ZoneDetailProfile {

    private ZoneDetailMessager detailMessager;

    /**
     * Bundle from the last successful reply. It is replaced on each success, kept on failure, and
     * covers one zone at a time.
     */
    private ZoneExtendInfoBundle cachedBundle;

    public ZoneDetailProfile() {
        detailMessager = new ZoneDetailMessager();
    }

    public void requestZoneDetail(long zoneId, ZoneContentManager.OnZoneExtendInfoBundleListener l) {
        requestZoneDetail(zoneId, true, l);
    }

    /**
     * needNet forces a request. Without it, the cache is used only when it holds the same zone id:
     * a cached zone 7 answers a request for 7, but a request for 8 goes out.
     */
    public void requestZoneDetail(final long zoneId, boolean needNet, final ZoneContentManager.OnZoneExtendInfoBundleListener l) {
        TLog.d("ZoneDetailResolver", "requestZoneExtendInfoBundle: zoneId=" + zoneId);
        if (needNet || cachedBundle == null || cachedBundle.zoneId != zoneId) {
            // The zone id is sent as a Long[] so the cast in encodeParams succeeds. The anonymous
            // listener captures zoneId and l, which is why both parameters are final.
            detailMessager.send(new OnProtoMessagerListener<ZoneExtendInfoBundle, Boolean>() {
                @Override
                public void onResult(Boolean status, ZoneExtendInfoBundle bundle) {
                    // On success, the listener gets the zone id from the reply rather than the
                    // requested one.
                    if (status) {
                        cachedBundle = bundle;
                        if (l != null) {
                            l.onBundleReceived(cachedBundle.zoneId, cachedBundle);
                        }
                    } else {
                        // A false status yields a null bundle with the requested id, the same as a
                        // transport error in onError.
                        if (l != null) {
                            l.onBundleReceived(zoneId, null);
                        }
                    }
                }

                @Override
                public void onError(ProtoError error) {
                    TLog.e("ZoneDetailResolver", "requestZoneList error: " + error.name() + " zoneId=" + zoneId);
                    if (l != null) {
                        l.onBundleReceived(zoneId, null);
                    }
                }
            }, new Long[]{zoneId});
        } else if (l != null) {
            // serve the cached bundle for the same zone
            l.onBundleReceived(zoneId, cachedBundle);
        }
    }



    /**
     * Static, so it shares no state with the profile; the profile only sees its result through the
     * listener.
     */
    private static class ZoneDetailMessager extends ProtoMessager {
        @Override
        protected int getCommand() {
            return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_personplay_subcmd_type.SUBCMD_GET_LAND_INFO.getValue();
        }

        @Override
        protected byte[] encodeParams(Object... params) {
            return buildRequest((Long[]) params);
        }

        @Override
        public Object decode(byte[] response) throws IOException {
            return parseResponse(response);
        }

        public byte[] buildRequest(Long... args) {
            long zoneId = args[0];
            // The user key comes from the current session id with fixed area and game values, not
            // from caller arguments.
            UserKey userKey = buildUserKey(AuthorizeSession.getInstance().getSessionId(), 0, 2104833);
            GetLandInfoReq.Builder landInfoReqBuilder = new GetLandInfoReq.Builder();
            landInfoReqBuilder.user_key(userKey);
            // Narrowing keeps the low 32 bits, so 4294967297 becomes 1. The team id is always 1.
            landInfoReqBuilder.land_id((int) zoneId);
            landInfoReqBuilder.team_id(1);

            CollectClipProto.Builder clipReqBuilder = new CollectClipProto.Builder();
            clipReqBuilder.get_land_info_req(landInfoReqBuilder.build());

            return clipReqBuilder.build().toByteArray();
        }

        private UserKey buildUserKey(String uuid, int areaId, int gameId) {
            UserKey.Builder builder = new UserKey.Builder();
            builder.area_id(areaId);
            builder.game_id(gameId);
            builder.uuid(uuid);

            return builder.build();
        }

        public ZoneExtendInfoBundle parseResponse(byte[] response) throws IOException {
            CollectClipProto clipProto = QTWire.getWire().parseFrom(response, CollectClipProto.class);
            int status = Wire.get(clipProto.result, CollectClipProto.DEFAULT_RESULT);
            String message = fromByteString(Wire.get(clipProto.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));

            ZoneExtendInfoBundle bundle = null;
            // A non-zero status logs the requested zone id from getParams and the session id, then
            // returns a null bundle with status false.
            if (status != 0) {
                TLog.e("ZoneDetailResolver", "parse zone info error: code=" + status + " message=" + message
                + ", zoneId=" + ((Long[]) getParams()) [0] + ", uuid=" + AuthorizeSession.getInstance().getSessionId());
                setStatus(false);
            } else {
                GetLandInfoRsp rsp = clipProto.get_land_info_rsp;

                // Absent numeric fields fall back to the proto defaults, and a missing name
                // becomes an empty string.
                int zoneId = Wire.get(rsp.land_id, GetLandInfoRsp.DEFAULT_LAND_ID);
                int userStatus = Wire.get(rsp.user_status, GetLandInfoRsp.DEFAULT_USER_STATUS);
                String name = Wire.get(rsp.land_name, "");
                // The zone's chat room is its chat_session_id; the notice list becomes the tags.
                String description = Wire.get(rsp.chat_session_id, "");
                List<ByteString> tagList = rsp.land_notice_list;

                ZoneDetailInfo detailInfo = new ZoneDetailInfo();
                ClipInfo clipInfo = new ClipInfo();

                bundle = new ZoneExtendInfoBundle();
                bundle.detailInfo = detailInfo;
                bundle.clipInfo = clipInfo;
                bundle.zoneId = zoneId;
                detailInfo.name = name;
                detailInfo.chatRoomId = description;
                // Any non-zero user_status counts as clipped.
                clipInfo.clipped = userStatus != 0;
                detailInfo.tags = new ArrayList<>();

                // Each notice is decoded from bytes to a string in reply order into a tags list
                // that is fresh for each bundle.
                for (ByteString tag : tagList) {
                    String tagStr = fromByteString(tag);
                    detailInfo.tags.add(tagStr);
                }

                setStatus(true);
            }

            return bundle;
        }
    }
}
