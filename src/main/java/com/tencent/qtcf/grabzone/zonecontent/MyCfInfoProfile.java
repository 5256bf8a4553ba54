/*
 * Requests the current user's grab-land profile and returns the clip count it holds. queryUserInfo
 * passes the session id, area id and game id as an Object[] to MyCfInfoResolver.send. encodeParams
 * turns them into a UserKey inside a QueryGrablandUserProfileReq, and parseUserInfo reads the
 * reply into a MyCfInfo and sets a boolean status.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryGrablandUserProfileReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryGrablandUserProfileRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserKey;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoMessager;

/**
 * 查询我的信息
 */
public class MyCfInfoProfile {

    private MyCfInfoResolver resolver;

    public MyCfInfoProfile() {
        resolver = new MyCfInfoResolver();
    }

    /**
     * 通过 sessionId 来查询我的信息
     * @param listener 监听器
     */
    public void queryUserInfo(String sessionId, int areaId, int gameId,
                              OnProtoMessagerListener<MyCfInfo, Boolean> listener) {
        // The ints are autoboxed to Integer, which the (Integer) casts in encodeParams rely on,
        // and the order sessionId, areaId, gameId must match those casts.
        resolver.send(listener, new Object[]{sessionId, areaId, gameId});
    }

    public static class MyCfInfoResolver extends ProtoMessager {


        @Override
        public Object decode(byte[] payload) throws IOException {
            MyCfInfo myCfInfo = parseUserInfo(payload);
            return myCfInfo;
        }

        @Override
        protected int getCommand() {
            return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return cf_data_proxy_subcmd.SUBCMD_QUERY_GRABLAND_USER_PROFILE.getValue();
        }

        // 参数: sessionId (String), areaId (int), gameId (int)
        @Override
        public byte[] encodeParams(Object... params) {
            // Fewer than three params throws ArrayIndexOutOfBoundsException, and a null area or
            // game id throws NullPointerException on unboxing.
            UserKey userKey = buildUserKey((String) params[0], (Integer) params[1], (Integer) params[2]);
			QueryGrablandUserProfileReq.Builder builder = new QueryGrablandUserProfileReq.Builder();
			builder.user_key(userKey);
			return builder.build().toByteArray();
        }

        public MyCfInfo parseUserInfo(byte[] payload) throws IOException {
            MyCfInfo myCfInfo = null;
            QueryGrablandUserProfileRes res = QTWire.getWire().parseFrom(payload, QueryGrablandUserProfileRes.class);
            // A missing result reads as -1 and is treated as a failure, so the method returns null
            // and sets the status to false.
            int result = Wire.get(res.result, -1);
            if (result != 0) {
                TLog.log("MyCfInfoProfile", "parser my info failed: code=" + result);
                setStatus(false);
            } else {
                // clip_num is the only field read, and it takes DEFAULT_CLIP_NUM when absent.
                int clipNum = Wire.get(res.clip_num, QueryGrablandUserProfileRes.DEFAULT_CLIP_NUM);
                myCfInfo = new MyCfInfo();
                myCfInfo.clipNum = clipNum;

                setStatus(true);
            }

            return myCfInfo;
        }

        private UserKey buildUserKey(String sessionId, int areaId, int gameId) {
            UserKey.Builder userKeyBuilder = new UserKey.Builder();
            userKeyBuilder.area_id(areaId);
            userKeyBuilder.game_id(gameId);
            userKeyBuilder.uuid(sessionId);
            return userKeyBuilder.build();
        }
    }

    /**
     * Plain holder for the parsed profile, in which only clipNum is filled.
     */
    public static class MyCfInfo {
        public int clipNum;
    }
}
