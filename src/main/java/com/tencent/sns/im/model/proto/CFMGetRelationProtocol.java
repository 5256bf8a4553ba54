/*
 * Loads the user's relation list for one relation type using an md5 exchange. The caller's md5
 * goes out in relation_md5, and the reply returns a fresh md5 plus a change flag. parseResponse
 * decodes GetRelationListRsp itself and maps a missing or non-zero server result to -4. On success
 * it inflates and decodes the zipped RelationList only when the flag marks a change, and it also
 * keeps the caller's own RelationInfo when present. Unlike the other decoders in this package, a
 * thrown IOException turns the Result into a failure.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.ZipUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.im.GetRelationListReq;
import com.tencent.qt.base.protocol.im.GetRelationListRsp;
import com.tencent.qt.base.protocol.im.RelationInfo;
import com.tencent.qt.base.protocol.im.RelationList;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;

public class CFMGetRelationProtocol extends BaseProtocol<CFMGetRelationProtocol.Param, CFMGetRelationProtocol.Result> {
    @Override
    public int getCommand() {
        return chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_RELATION_LIST.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        // client_type and game_id are constant; md5 is encoded as UTF-8 into relation_md5.
        return new GetRelationListReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .plat_id(param.platId)
                .relation_type(param.relationType)
                .relation_md5(ByteStringUtils.encodeUtf8(param.md5))
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            GetRelationListRsp rsp = WireHelper.wire().parseFrom(message.payload, GetRelationListRsp.class);
            // A missing message or result field returns -4 straight away and skips the unpack log;
            // a non-zero code also yields -4, but it is logged and the method falls through to the
            // unpack log.
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            } else if (rsp.result != 0) {
                result.resultCode = -4;
                result.errorMessage = "get contact fail";
                TLog.e(getLogTag(), "err:" + rsp.result);
            } else {
                result.resultCode = 0;
                result.errorMessage = "get contact success";
                // md5 and hasChange are set before inflation; if the list decode then throws, the
                // catch clears md5, so a failed result never carries the new md5 without its list.
                result.md5 = ByteStringUtils.utf8OrEmpty(rsp.relation_md5);
                result.hasChange = NumberUtils.getIntValue(rsp.has_change) == 1;

                // Example: has_change 1 with zipped bytes present inflates and decodes them;
                // has_change 0 leaves relationList null even if bytes arrived.
                if (result.hasChange && rsp.zip_relationlist != null) {
                    byte[] bytes = rsp.zip_relationlist.toByteArray();
                    byte[] inflate = ZipUtils.inflate(bytes, 0, bytes.length);
                    // A null from inflate leaves relationList null while resultCode stays 0.
                    if (inflate != null) {
                        result.relationList = WireHelper.wire().parseFrom(inflate, RelationList.class);
                    }
                }

                // selfInfo is taken regardless of hasChange, so it can be set while relationList
                // is null.
                if (rsp.my_relation_info != null) {
                    result.selfInfo = rsp.my_relation_info;
                }
            }

            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (IOException e) {
            // If parsing throws, the result is marked failed and md5 is cleared; other fields
            // already set stay in the returned result.
            TLog.printStackTrace(e);
            result.resultCode = -4;
            result.errorMessage = "get contact fail";
            result.md5 = null;
        }
        return result;
    }

    public static class Param {
        public String userId;
        public String openId;
        public int areaId;
        public int platId;
        public int relationType;
        public String md5;

        @Override
        public String toString() {
            return "Param{" +
                    "userId=" + userId +
                    ", openId=" + openId +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", type=" + relationType +
                    ", md5=" + md5 +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        /**
         * On success, the server's relation md5; null after a decode error.
         */
        public String md5;
        /**
         * Null unless the list changed and its zipped bytes were inflated and decoded.
         */
        public RelationList relationList;
        public boolean hasChange;
        public RelationInfo selfInfo;

        @Override
        public String toString() {
            return "Result{" +
                    "md5='" + md5 + '\'' +
                    ", relationList=" + relationList +
                    ", hasChange=" + hasChange +
                    ", selfInfo=" + selfInfo +
                    '}';
        }
    }
}
