/*
 * Fetches a user's CF game friend list from the profile server's game-cycle service, a page at a
 * time. buildRequest sends a start index and the MD5 value of the list the caller already holds.
 * parseResponse reads whether the list changed. If it did, it also reads the new MD5 value, the
 * finish flag, the end index and a compressed uuid list, which parseUuidList inflates and splits.
 * When nothing changed, the result is marked finished and echoes the request's MD5 value, so the
 * caller can keep its existing list. Decoding failures are logged rather than thrown.
 */
package com.tencent.sns.im.model.proto;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.ZipUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.CommonGetUserGameFriendListReq;
import com.tencent.qt.base.protocol.member.CommonGetUserGameFriendListRsp;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 获得CF好友列表
 */
public class CFPCGetRelationProtocol extends BaseProtocol<CFPCGetRelationProtocol.Param, CFPCGetRelationProtocol.Result> {

    @Override
    public int getCommand() {
        return profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue();
    }

    @Override
    public int getSubCommand() {
        return profilesvr_game_cycle_subcmd_types.SUBCMD_COMMON_GET_USER_GAME_RELATIONS.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        CommonGetUserGameFriendListReq.Builder builder = new CommonGetUserGameFriendListReq.Builder();
        builder.uuid(param.userId);
        // Client type 15 and app id 10002 are fixed values sent on every request.
        builder.clienttype(15);
        builder.area_id(param.areaId);
        builder.start_index(param.startIdx);
        builder.openAppID(10002L);
        // A null or empty MD5 value is replaced by a fixed string, which is also written back into
        // param. The unchanged branch of parseResponse then echoes that same string as result.md5.
        if (TextUtils.isEmpty(param.md5)) {
            param.md5 = "FUGIHKHKJGA";
        }
        builder.relation_md5sum_value(ByteString.encodeUtf8(param.md5));
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        CommonGetUserGameFriendListRsp rsp = null;
        try {
            // If parsing throws IOException, the trace is logged and the fresh Result is returned
            // without any field set here.
            rsp = WireHelper.wire().parseFrom(message.payload, CommonGetUserGameFriendListRsp.class);
            if (rsp != null && rsp.result != null) {
                // A non-zero server result maps to -4, the same code used when the reply or its
                // result field is missing.
                if (rsp.result != 0) {
                    result.resultCode = -4;
                    result.errorMessage = "get cf game contact fail";
                    TLog.e(getLogTag(), "err:" + rsp.result);
                }
                else{
                    result.resultCode = 0;
                    result.errorMessage = "get cf game contact success";
                    // Only a relation_change_flag of 1 means the server sent a new list; any other
                    // value is treated as no change.
                    result.hasChange = NumberUtils.getIntValue(rsp.relation_change_flag) == 1;
                    if(result.hasChange){
                        result.md5 = ByteStringUtils.utf8OrEmpty(rsp.relation_md5sum_value);
                        // finish_flag and end_index are copied as ints, so the caller can tell
                        // whether more pages remain and where this one ended.
                        result.finished = NumberUtils.getIntValue(rsp.finish_flag);
                        result.endIdx = NumberUtils.getIntValue(rsp.end_index);
                        // An absent zip_uuid_list falls back to the generated default before
                        // decoding.
                        result.uuidList = parseUuidList(Wire.get(rsp.zip_uuid_list, CommonGetUserGameFriendListRsp.DEFAULT_ZIP_UUID_LIST));
                        TLog.info(getLogTag(),"game contacts size:"+result.uuidList.size()+", finish?"+result.finished);
                    }else{
                        // With no change there is no list to read, so finished is forced to 1,
                        // uuidList stays null and md5 repeats the value that was sent.
                        result.finished = 1;
                        result.md5 = param.md5;
                        TLog.info(getLogTag(), "game contacts no change.");
                    }
                }
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
        return result;
    }
    /**
     * Skips the first 4 bytes of the blob, inflates the rest, decodes it as UTF-8 and splits it on
     * '&'. For example, the inflated text "a&&b" splits into "a", "" and "b"; the empty entry is
     * skipped, giving [a, b]. Any exception is logged and the uuids gathered so far are returned,
     * which is an empty list when inflation or decoding fails.
     */
    List<String> parseUuidList(ByteString uuidListEntity) {
        List<String> uuids = new ArrayList<String>();
        try {
            byte[] listEntity = uuidListEntity.toByteArray();
            byte[] unpackedContactData = ZipUtils.inflate(listEntity, 4, listEntity.length-4);
            String allFriendUuids = new String(unpackedContactData,"UTF-8");

            String[] arrayUuids = allFriendUuids.split("&");
            for (int i = 0; i < arrayUuids.length; i++) {
                String uuid = arrayUuids[i];

                // 过滤非法的uuid
                if (uuid == null || uuid.equals("")) {
                    continue;
                }

                uuids.add(uuid);
            }
        }
        catch (Exception e){
            TLog.printStackTrace(e);
        }
        return uuids;

    }
    public static class Param {
        public String userId;
        public int areaId;
        public int startIdx;
        public String md5;

        @Override
        public String toString() {
            return "Param{" +
                    "userId=" + userId +
                    ", areaId=" + areaId +
                    ", startIdx=" + startIdx +
                    ", md5=" + md5 +
                    '}';
        }
    }

    /**
     * uuidList is filled only when hasChange is true and is null otherwise. finished holds the
     * server flag, or 1 when nothing changed.
     */
    public static class Result extends ProtocolResult {

        public String md5;
        public List<String> uuidList;
        public boolean hasChange;
        public int endIdx;
        public int finished;

        @Override
        public String toString() {
            return "Result{" +
                    "md5='" + md5 + '\'' +
                    ", uuidList=" + uuidList +
                    ", hasChange=" + hasChange +
                    ", endIdx=" + endIdx +
                    ", finished=" + finished +
                    '}';
        }
    }
}
