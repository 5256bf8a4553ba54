/*
 * Sends three person-play requests under one command: collecting a land clip, claiming a land card
 * and opening a user chest. Each reply becomes a result plus a status for an
 * OnProtoMessagerListener. Each inner messager supplies its sub-command and wraps one request body
 * in a CollectClipProto envelope. Its decoder reads result and echo_buf first, and reads the
 * matching response body only when result is 0. The public methods pass their arguments to send as
 * an array whose element order must match what encodeParams reads by index. The card and chest
 * decoders read that array back through getParams for logging and for the chest id.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.personplay.ChestKey;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.CollectLandClipReq;
import com.tencent.qt.base.protocol.cf.personplay.CollectLandClipRsp;
import com.tencent.qt.base.protocol.cf.personplay.GetLandCardReq;
import com.tencent.qt.base.protocol.cf.personplay.GetLandCardRsp;
import com.tencent.qt.base.protocol.cf.personplay.OpenUserChestReq;
import com.tencent.qt.base.protocol.cf.personplay.OpenUserChestRsp;
import com.tencent.qt.base.protocol.cf.personplay.UserKey;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_retcode_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.datastructure.ChestInfo;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoMessager;

public class PersonPlayProfile {

    /**
     * Result value of collectCard. SUCCESS and FAILED follow the if_get_success flag of a reply
     * with code 0. ALREADY_RECEIVED comes from the land-card-already-got return code.
     */
    public enum CollectCardStatus {
        SUCCESS,
        FAILED,
        ALREADY_RECEIVED;
    }

    /**
     * Status set by the chest decoder. OPENED and CLOSED follow the reply's status field.
     * ALREADY_OPENED and FAILED come from non-zero result codes or a missing response body.
     */
    public enum OpenChestStatus {
        FAILED,
        ALREADY_OPENED,
        OPENED,
        CLOSED;
    }

    // 个人玩法的状态
    public enum CardToChestStatus {
        SUCCESS,    // 加集合卡到宝箱成功
        FAILED,     // 加集合卡到宝箱失败
        INSUFFICIENT;    // 加集合卡到宝箱进度不足失败
    }

    /**
     * Status paired with a clip result; parseResponse sets only SUCCESS, FAILED and
     * ALREADY_RECEIVED.
     */
    public enum CollectLandClipStatus {
        SUCCESS,
        FAILED,
        ALREADY_RECEIVED, // 已经参加过
        SERVICE_ERROR,    // 服务器出错
    }

    /**
     * Handles the clip sub-command. It is public, and its buildRequest and parseResponse can also
     * be called directly with bytes, without going through send.
     */
    public class CollectLandClipResolver extends ProtoMessager {
        @Override
        protected int getCommand() {
            return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_personplay_subcmd_type.SUBCMD_COLLECT_LAND_CLIP.getValue();
        }

        @Override
        protected byte[] encodeParams(Object... params) {
            // The cast needs the runtime array type to be CollectLandClipRequest[]. A plain
            // Object[] holding a request would throw ClassCastException, which is why
            // collectLandClip builds a typed array.
            return buildRequest((CollectLandClipRequest[]) params);
        }

        public byte[] buildRequest(CollectLandClipRequest... args) {
            // Only the first element is read; an empty array throws
            // ArrayIndexOutOfBoundsException.
            CollectLandClipRequest req = args[0];
            CollectLandClipReq.Builder clipReqBuilder = new CollectLandClipReq.Builder();
            UserKey.Builder userKeyBuidler = new UserKey.Builder();

            userKeyBuidler.area_id(req.areaId);
            userKeyBuidler.game_id(req.gameId);
            userKeyBuidler.uuid(req.uuid);

            clipReqBuilder.user_key(userKeyBuidler.build());
            clipReqBuilder.land_id(req.landId);
            clipReqBuilder.team_id(req.teamId);
            // Null names are skipped, so those fields stay unset in the request instead of being
            // passed to the builder.
            if (req.snsName != null) {
                clipReqBuilder.sns_name(req.snsName);
            }
            if (req.teamName != null) {
                clipReqBuilder.team_name(req.teamName);
            }
            // Latitude and longitude are primitives and are always sent, as 0.0 when the caller
            // never set them.
            clipReqBuilder.latitude(req.latitude);
            clipReqBuilder.longitude(req.longitude);


            // The request body is wrapped in CollectClipProto, the envelope every sub-command in
            // this class shares, and the envelope's bytes are what this method returns.
            CollectClipProto.Builder clipProtoBuilder = new CollectClipProto.Builder();
            clipProtoBuilder.collect_land_clip_req(clipReqBuilder.build());

            return clipProtoBuilder.build().toByteArray();
        }

        @Override
        public Object decode(byte[] response) throws IOException {
            return parseResponse(response);
        }

        public CollectLandClipResult parseResponse(byte[] response) throws IOException {
            // result stays null on every path except a code-0 reply that carries a body, so
            // listeners must check the status before using the result.
            CollectLandClipResult result = null;
            CollectClipProto clipProto = QTWire.getWire().parseFrom(response, CollectClipProto.class);
            // A missing result or echo_buf falls back to the proto defaults; echo_buf is decoded
            // only for the error log.
            int resultCode = Wire.get(clipProto.result, CollectClipProto.DEFAULT_RESULT);
            String resultContent = fromByteString(Wire.get(clipProto.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));

            switch (resultCode) {
                // Code 0 counts as success only when the collect_land_clip_rsp body is present;
                // without it the reply is reported as FAILED.
                case 0:
                    CollectLandClipRsp rsp = clipProto.collect_land_clip_rsp;
                    if (rsp == null) {
                        TLog.e("PersonPlayProto", "parse collect land clip: collect_land_clip_rsp is null");
                        setStatus(CollectLandClipStatus.FAILED);
                    } else {
                        result = toResult(rsp);
                    }
                    break;

                // Code 3 maps to ALREADY_RECEIVED without logging and leaves the result null.
                case 3:
                    setStatus(CollectLandClipStatus.ALREADY_RECEIVED);
                    break;

                default:
                    setStatus(CollectLandClipStatus.FAILED);
                    TLog.e("PersonPlayProto", "parseSearchPoiRsp: status=" + resultCode + ", echo=" + resultContent);
                    break;
            }

            return result;
        }

        /**
         * Copies the clip count and, when an award chest is present, the chest key flattened to a
         * string; chestKey stays null when no chest is awarded. SUCCESS is set here, so it is
         * reached only with a parsed body.
         */
        private CollectLandClipResult toResult(CollectLandClipRsp clipRsp) {
            CollectLandClipResult result = new CollectLandClipResult();
            UserKey userKey = clipRsp.user_key;
            result.clipNum = Wire.get(clipRsp.get_clip_num, CollectLandClipRsp.DEFAULT_GET_CLIP_NUM);
            if (clipRsp.award_chest_key != null) {
                ChestKey chestKey = clipRsp.award_chest_key;
                result.chestKey = chestKeyToString(chestKey);
            }

            setStatus(CollectLandClipStatus.SUCCESS);

            return result;
        }

        /**
         * Joins the two key parts with '&': list key "a" and sub key "b" give "a&b". A missing
         * part becomes an empty string, so a missing sub key gives "a&". buildChestKey splits on
         * the same '&', and String.split drops the trailing empty piece, so "a&" turns back into
         * list key "a" alone.
         */
        private String chestKeyToString(ChestKey key) {
            return Wire.get(key.chest_list_key, "") + "&" + Wire.get(key.chest_sub_key, "");
        }
    }

    /**
     * Claims a land card. Its status is a Boolean: true when the server gave a definite answer
     * (claimed, not claimed or already claimed), false for errors.
     */
    private class GetLandCardMessager extends ProtoMessager {
        @Override
        protected int getCommand() {
            return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_personplay_subcmd_type.SUBCMD_GET_LAND_CARD.getValue();
        }

        @Override
        protected byte[] encodeParams(Object... params) {
            // Index order must match the array built in collectCard: uuid, areaId, gameId, user
            // card id, land card id, land id. The Integer casts unbox, so a null or non-Integer
            // element throws.
            String uuid = (String) params[0];
            int areaId = (Integer) params[1];
            int gameId = (Integer) params[2];
            int cardId = (Integer) params[3];
            int landCardId = (Integer) params[4];
            int landId = (Integer) params[5];

            // buildUserKey belongs to PersonPlayProfile; this non-static inner class reaches it
            // through its enclosing instance.
            UserKey userKey = buildUserKey(uuid, areaId, gameId);
            GetLandCardReq.Builder getLandCardReqBuilder = new GetLandCardReq.Builder();
            getLandCardReqBuilder.user_key(userKey);
            getLandCardReqBuilder.card_id(cardId);
            getLandCardReqBuilder.land_card_id(landCardId);
            getLandCardReqBuilder.land_id(landId);

            CollectClipProto.Builder clipReqBuilder = new CollectClipProto.Builder();
            clipReqBuilder.get_land_card_req(getLandCardReqBuilder.build());

            return clipReqBuilder.build().toByteArray();
        }

        @Override
        public Object decode(byte[] response) throws IOException {
            return parseCardResponse(response);
        }

        public CollectCardStatus parseCardResponse(byte[] response) throws IOException {
            // status is returned only on the error paths, and there it is null; each definite
            // outcome returns early.
            CollectCardStatus status = null;
            CollectClipProto clipProto  = QTWire.getWire().parseFrom(response, CollectClipProto.class);
            int code = Wire.get(clipProto.result, CollectClipProto.DEFAULT_RESULT);
            String message = fromByteString(Wire.get(clipProto.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));

            // Already-got is checked before the generic non-zero branch, so it counts as an
            // answered request with status true instead of an error.
            if (code == grabland_personplay_retcode_type.RET_ERR_LAND_CARD_BEEN_GET.getValue()) {
                setStatus(true);
                return CollectCardStatus.ALREADY_RECEIVED;
            } else if (code != 0) {
                // getParams()[3] is the user card id passed to collectCard, logged to identify the
                // failed card.
                TLog.e("PersonPlayProto", "parse collect card error: code=" + code + ", echo=" + message + ", cardId=" + getParams()[3]);
                setStatus(false);
            } else {
                GetLandCardRsp landCardRsp = clipProto.get_land_card_rsp;
                if (landCardRsp == null) {
                    TLog.e("PersonPlayProto", "parse collect: get_land_card_rsp is null, cardId=" + getParams()[3]);
                    setStatus(false);
                } else {
                    // Only the value 1 counts as success. Any other value yields FAILED while the
                    // status stays true, since the server did answer.
                    boolean success = (Wire.get(landCardRsp.if_get_success, GetLandCardRsp.DEFAULT_IF_GET_SUCCESS) == 1);
                    setStatus(true);
                    return success ? CollectCardStatus.SUCCESS : CollectCardStatus.FAILED;
                }
            }

            return status;
        }
    }

    /**
     * Opens a user chest named by a string chest id and reports progress as a ChestInfo with the
     * number of opens done and the number needed.
     */
    private class OpenChestMessager extends ProtoMessager {
        @Override
        protected int getCommand() {
            return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_personplay_subcmd_type.SUBCMD_OPEN_USER_CHEST.getValue();
        }

        @Override
        protected byte[] encodeParams(Object... params) {
            // Index order is uuid, areaId, gameId, chest id string; the decoder later reads
            // indexes 0 and 3 again through getParams.
            String uuid = (String) params[0];
            int areaId = (Integer) params[1];
            int gameId = (Integer) params[2];
            String chestId = (String) params[3];

            UserKey userKey = buildUserKey(uuid, areaId, gameId);
            ChestKey chestKey = buildChestKey(chestId);
            OpenUserChestReq.Builder openUserChestReqBuilder = new OpenUserChestReq.Builder();
            openUserChestReqBuilder.user_key(userKey).chest_key(chestKey);
            CollectClipProto.Builder clipReqBuilder = new CollectClipProto.Builder();
            clipReqBuilder.open_user_chest_req(openUserChestReqBuilder.build());

            return clipReqBuilder.build().toByteArray();
        }

        @Override
        public Object decode(byte[] response) throws IOException {
            return parseOpenChestResponse(response);
        }

        public ChestInfo parseOpenChestResponse(byte[] response) throws IOException {
            ChestInfo chestInfo = null;
            CollectClipProto clipProto  = QTWire.getWire().parseFrom(response, CollectClipProto.class);
            // Unlike the other decoders, a missing result falls back to -1. That value is
            // non-zero, so an absent result is never taken as success.
            int code = Wire.get(clipProto.result, -1);
            String message = fromByteString(Wire.get(clipProto.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));

            // ALREADY_OPENED and both failure branches leave chestInfo null.
            if (code == grabland_personplay_retcode_type.RET_ERR_USER_CHEST_HAS_DONE.getValue()) {
                TLog.e("PersonPlayProto", "parse collect chest failed: already opened this chest, chestId=" + getParams()[3] + ", uuid=" + getParams()[0]);
                setStatus(OpenChestStatus.ALREADY_OPENED);
            } else if (code != 0) {
                TLog.e("PersonPlayProto", "parse collect chest error: code=" + code + ", echo=" + message
                        + ", chestId=" + getParams()[3] + ", uuid=" + getParams()[0]);
                setStatus(OpenChestStatus.FAILED);
            } else {
                OpenUserChestRsp chestRsp = clipProto.open_user_chest_rsp;
                if (chestRsp == null) {
                    TLog.e("PersonPlayProto", "parse collect chest error: mising detail message body, chestId=" + getParams()[3] + ", uuid=" + getParams()[0]);
                    setStatus(OpenChestStatus.FAILED);
                } else {
                    // Only STATUS_OPEN_DONE counts as OPENED; every other status value becomes
                    // CLOSED.
                    int status = Wire.get(chestRsp.status, OpenUserChestRsp.DEFAULT_STATUS);
                    if (status == OpenUserChestRsp.user_chest_status.STATUS_OPEN_DONE.getValue()) {
                        setStatus(OpenChestStatus.OPENED);
                    } else {
                        setStatus(OpenChestStatus.CLOSED);
                    }
                    // A ChestInfo is built for both OPENED and CLOSED. chestId echoes the
                    // requested id from getParams rather than a reply field, and the counts give
                    // progress, such as 2 of 5 opens.
                    chestInfo = new ChestInfo();
                    chestInfo.chestId = (String) getParams()[3];
                    chestInfo.currentCount = Wire.get(chestRsp.has_open_num, OpenUserChestRsp.DEFAULT_HAS_OPEN_NUM);
                    chestInfo.totalCount = Wire.get(chestRsp.need_open_num, OpenUserChestRsp.DEFAULT_NEED_OPEN_NUM);
                }
            }

            return chestInfo;
        }

        // chestId has the form "listKey&subKey"; the sub key is optional
        private ChestKey buildChestKey(String chestId) {
            // split takes a regular expression, where '&' has no special meaning. "a&b" gives list
            // key "a" and sub key "b", while "a" or "a&" set only the list key. A chestId with
            // more than one '&' keeps only the first two pieces.
            String[] chestIds = chestId.split("&");
            ChestKey.Builder builder = new ChestKey.Builder();
            builder.chest_list_key(chestIds[0]);
            if (chestIds.length > 1) {
                builder.chest_sub_key(chestIds[1]);
            }
            return builder.build();
        }
    }

    /**
     * One messager per sub-command. Each is created once in the constructor and reused for every
     * request made through this profile.
     */
    private CollectLandClipResolver clipResolver;

    private GetLandCardMessager landCardMessager;

    private OpenChestMessager chestMessager;

    public PersonPlayProfile() {
        clipResolver = new CollectLandClipResolver();
        landCardMessager = new GetLandCardMessager();
        chestMessager = new OpenChestMessager();
    }

    /**
     * Plain holder read field by field in buildRequest. gameId and areaId have fixed defaults,
     * uuid and the names default to null, and the other numeric fields default to zero.
     */
    public static class CollectLandClipRequest {
        public int gameId = 2104833;
        public int areaId = 0;
        public String uuid;
        public int landId;
        public int teamId;
        public String snsName;
        public String teamName;
        public double latitude;
        public double longitude;
    }

    /**
     * clipNum is the reply's get_clip_num. chestKey is "listKey&subKey", or null when no chest was
     * awarded.
     */
    public static class CollectLandClipResult {
        public int clipNum;
        public String chestKey;
    }

    /**
     * Wraps the request in a typed CollectLandClipRequest[] so the cast in encodeParams succeeds.
     * The listener receives a CollectLandClipResult, possibly null, with a CollectLandClipStatus.
     */
    public void collectLandClip(CollectLandClipRequest request, OnProtoMessagerListener<CollectLandClipResult, CollectLandClipStatus> listener) {
        clipResolver.send(listener, new CollectLandClipRequest[]{request});
    }

    /**
     * userCardId travels as index 3 and becomes card_id in the request. The listener gets a
     * CollectCardStatus, possibly null, with a Boolean status.
     */
    public void collectCard(String uuid, int areaId, int gameId, int userCardId, int landCardId, int landId, OnProtoMessagerListener<CollectCardStatus, Boolean> listener) {
        landCardMessager.send(listener, new Object[]{uuid, areaId, gameId, userCardId, landCardId, landId});
    }

    /**
     * User key builder shared by the land card and chest requests; the clip request builds its key
     * inline the same way.
     */
    private UserKey buildUserKey(String uuid, int areaId, int gameId) {
        UserKey.Builder builder = new UserKey.Builder();
        builder.area_id(areaId);
        builder.game_id(gameId);
        builder.uuid(uuid);

        return builder.build();
    }
}
