/*
 * Provides two exchanges for a user's chests: a paged query of the chest list and an update that
 * clears a chest's red-dot read state. ChestListResolver extends ProtoPagedMessager; it builds
 * each page request from a CfUserInfo plus the page start and size, and turns each reply into
 * ChestInfo objects whose chestId joins the two key parts with '&'. ChestReadStatusResolver
 * extends ProtoMessager, splits such a chestId back into its parts for the request, and copies the
 * returned open counts into the same ChestInfo it was given. Both report their outcome through
 * setStatus on their base class.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserChestListReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserChestListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserChestInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserKey;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.user_chest_type;
import com.tencent.qt.base.protocol.cf.personplay.ChestKey;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.UpdateReadChestReddotReq;
import com.tencent.qt.base.protocol.cf.personplay.UpdateReadChestReddotRsp;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.datastructure.CfUserInfo;
import com.tencent.qtcf.grabzone.datastructure.ChestInfo;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoMessager;
import com.tencent.qtcf.protomessager.ProtoPagedMessager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分为以下两个功能
 * 1、查询用户的宝箱列表
 * 2、清除宝箱红点
 */
public class ChestProfile {

    private ChestListResolver listResolver;
    private ChestReadStatusResolver readStatusResolver;

    public ChestProfile() {
        listResolver = new ChestListResolver();
        readStatusResolver = new ChestReadStatusResolver();
    }

    /**
     * 查询玩家宝箱列表，支持分页请求
     */
    public void queryChests(CfUserInfo cfUserInfo, OnProtoMessagerListener<List<ChestInfo>, Integer> listener) {
        // The user is wrapped in a CfUserInfo[] rather than an Object[] so that the casts in
        // encodePage and on getParams() succeed.
        listResolver.requestFirstPage(listener, new CfUserInfo[]{cfUserInfo});
    }

    /**
     * Called by ChestListResolver for every page request; it builds the cfdataproxy UserKey, not
     * the personplay one.
     */
    private UserKey buildUserKey(String sessionId, int areaId, int gameId) {
        UserKey.Builder userKeyBuilder = new UserKey.Builder();
        userKeyBuilder.area_id(areaId);
        userKeyBuilder.game_id(gameId);
        userKeyBuilder.uuid(sessionId);
        return userKeyBuilder.build();
    }

    public static class ChestReadStatusResolver extends ProtoMessager {


        @Override
        public byte[] encodeParams(Object[] params) {
            // Params must be a ChestInfo[], and only its first element is used.
            byte[] payload = buildReadRequest((ChestInfo[]) params);
            return payload;
        }

        @Override
        public Object decode(byte[] payload) throws IOException {
            ChestInfo chestInfo = parseReadStatus(payload);
            return chestInfo;
        }

        @Override
        protected int getCommand() {
            return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_personplay_subcmd_type.SUBCMD_READ_CHEST_RED_DOT.getValue();
        }

        public byte[] buildReadRequest(ChestInfo... chestInfos) {
            // chestId is expected in the "list&sub" form produced by formatChestKey.
            String chestUuid = chestInfos[0].chestId;
            ChestKey chestKey = buildChestKey(chestUuid);
            UpdateReadChestReddotReq.Builder chestRequestBuilder = new UpdateReadChestReddotReq.Builder();
            chestRequestBuilder.chest_key(chestKey);

            CollectClipProto.Builder collectClipProtoBuilder = new CollectClipProto.Builder();
            collectClipProtoBuilder.update_read_chest_reddot_req(chestRequestBuilder.build());

            return collectClipProtoBuilder.build().toByteArray();
        }

        public ChestInfo parseReadStatus(byte[] payload) throws IOException {
            // The ChestInfo sent with the request is updated in place and returned, so the
            // caller's own object sees the new counts.
            ChestInfo chestInfo = ((ChestInfo[]) getParams())[0];
            CollectClipProto protoRes = QTWire.getWire().parseFrom(payload, CollectClipProto.class);
            UpdateReadChestReddotRsp rsp = protoRes.update_read_chest_reddot_rsp;
            int result = Wire.get(protoRes.result, -1);
            // A missing result reads as -1, so a reply lacking it fails just like a non-zero code
            // or an absent response body; the ChestInfo is then returned unchanged.
            if (result != 0 || null == rsp) {
                TLog.e("ChestProfile", "parse read status error, code=" + result + ", uuid=" + ((ChestInfo[]) getParams())[0]);
                setStatus(false);
            } else {
                chestInfo.currentCount = Wire.get(rsp.has_open_num, 0);
                chestInfo.totalCount = Wire.get(rsp.need_open_num, 0);
                setStatus(true);
            }

            return chestInfo;
        }

        private ChestKey buildChestKey(String originChesKey) {
            // Splitting "L&S" gives list key L and sub key S, while "L" gives only L and leaves
            // the sub key unset.
            String[] keys = originChesKey.split("&");
            ChestKey chestKey = null;

            ChestKey.Builder chestKeyBuilder = new ChestKey.Builder();
            chestKeyBuilder.chest_list_key(keys[0]);
            if (keys.length > 1) {
                chestKeyBuilder.chest_sub_key(keys[1]);
            }
            chestKey = chestKeyBuilder.build();

            return chestKey;
        }
    }

    /**
     * Non-static so that it can call the outer ChestProfile's private buildUserKey; instances
     * therefore need an enclosing ChestProfile, as the constructor provides.
     */
    public class ChestListResolver extends ProtoPagedMessager {


        @Override
        public byte[] encodePage(int index, int length, Object[] params) {
            // index and length come from ProtoPagedMessager and go straight into start and
            // req_num.
            byte[] payload = buildListRequest(index, length, (CfUserInfo[]) params);
            return payload;
        }

        @Override
        protected Object decodeResult(byte[] payload) throws IOException {
            List<ChestInfo> chestInfoList = parseChestList(payload);
            return chestInfoList;
        }

        @Override
        protected int getCommand() {
            return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return cf_data_proxy_subcmd.SUBCMD_QUERY_USER_CHEST_LIST.getValue();
        }

        /**
         * 序列化为protobuf byte数组
         * @param index 开始位置
         * @param pageSize 每页数量
         * @param params 请求参数列表，通常是{CfUserInfo}
         * @return protobuf byte数组
         */
        public byte[] buildListRequest(int index, int pageSize, CfUserInfo... params) {
            CfUserInfo cfUserInfo = params[0];
            // The uuid comes from getUuid() on the base class, while the area id is taken from the
            // user's userId and the game id is fixed.
            String sessionId = getUuid();
            int areaId = (int) cfUserInfo.userId;
            UserKey userKey = buildUserKey(sessionId, areaId, 2104833);

            QueryUserChestListReq.Builder builder = new QueryUserChestListReq.Builder();
            builder.user_key(userKey)
                    .start(index)
                    .req_num(pageSize);

            return builder.build().toByteArray();
        }

        /**
         * 将服务器返回的数据解析为宝箱列表
         * @param payload protobuf byte数据
         * @return 宝箱列表
         */
        protected List<ChestInfo> parseChestList(byte[] payload) throws IOException {
            List<ChestInfo> chestInfoList = null;
            QueryUserChestListRes res = QTWire.getWire().parseFrom(payload, QueryUserChestListRes.class);
            int result = Wire.get(res.result, -1);
            int total = Wire.get(res.total_num, QueryUserChestListRes.DEFAULT_TOTAL_NUM);
            // A negative total counts as an error just like a non-zero result; the list is then
            // null, the status is -1, and auto-loading of further pages is switched off.
            if (result != 0 || total < 0) {
                TLog.e("ChestProfile", "parse chest list error, code=" + result + ", uuid=" + ((CfUserInfo[]) getParams())[0]);
                setStatus(-1);
                disableAutoLoad();
            } else {
                List<UserChestInfo> chestList = Wire.get(res.user_chest_list, QueryUserChestListRes.DEFAULT_USER_CHEST_LIST);
                chestInfoList = new ArrayList<ChestInfo>();
                ChestInfo specialInfo = null;

                for (UserChestInfo chest : chestList) {
                    ChestInfo chestInfo = toChestInfo(chest);

                    // A chest whose sortOrder maps to 1 is held back and inserted at index 0 after
                    // the loop; the others keep server order.
                    if (chestInfo.sortOrder == 1) {
                        specialInfo = chestInfo;
                    } else {
                        chestInfoList.add(chestInfo);
                    }
                }

                // 将特殊宝箱添加到列表首项
                if (null != specialInfo) {
                    chestInfoList.add(0, specialInfo);
                }

                setTotal(total);
                // The increment counts the raw server entries, the special one included, while the
                // status carries the total; for example, 5 chests returned with total_num 12 give
                // increment 5, total 12 and status 12.
                int increment = chestList.size();
                setIncrement(increment);
                setStatus(total);
            }

            return chestInfoList;
        }

        private ChestInfo toChestInfo(UserChestInfo chest) {
            ChestInfo chestInfo = new ChestInfo();

            chestInfo.currentCount = Wire.get(chest.has_open_num, UserChestInfo.DEFAULT_HAS_OPEN_NUM);
            chestInfo.totalCount = Wire.get(chest.need_open_num, UserChestInfo.DEFAULT_NEED_OPEN_NUM);
            chestInfo.chestType = Wire.get(chest.update_num, UserChestInfo.DEFAULT_UPDATE_NUM);
            // isAward is true only when if_get_gift equals 1, and sortOrder derives from
            // chest_type via ChestInfo.fromProtoChestType, using CHEST_TYPE_NORMAL when the field
            // is absent.
            chestInfo.isAward = Wire.get(chest.if_get_gift, UserChestInfo.DEFAULT_IF_GET_GIFT) == 1;
            chestInfo.sortOrder = ChestInfo.fromProtoChestType(Wire.get(chest.chest_type,
                            user_chest_type.CHEST_TYPE_NORMAL.getValue())
            );
            chestInfo.chestId = formatChestKey(chest.chest_key);

            return chestInfo;
        }

        /**
         * ChestInfo的chestId
         * @param chestKey protobuf对象
         * @return chestKey & chestSubKey
         */
        private String formatChestKey(com.tencent.qt.base.protocol.cf.cfdataproxy.ChestKey chestKey) {
            // The parameter is the cfdataproxy ChestKey, spelled out in full because the
            // personplay ChestKey holds the imported simple name; absent parts become empty
            // strings, so list key A with no sub key yields "A&".
            String key = "";
            key += Wire.get(chestKey.chest_list_key, "");
            key += "&";
            key += Wire.get(chestKey.chest_sub_key, "");

            return key;
        }
    }
}
