/*
 * Asks the chat server for the status of selected relations of one type and returns them as a
 * RelationList. buildRequest packs the identifiers, relation type, group type and the uids list
 * into GetGameRelationStausReq. parseResponse lets UnpackProtoHelper decode
 * GetGameRelationStausRsp, and its callback inflates the zipped list and decodes it. Unlike the
 * relation-list request there is no md5 or change flag, so the list is decoded whenever the bytes
 * are present.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.common.UnpackProtoHelper;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.alg.util.ZipUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.im.GetGameRelationStausReq;
import com.tencent.qt.base.protocol.im.GetGameRelationStausRsp;
import com.tencent.qt.base.protocol.im.RelationList;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.List;

public class CFMRelationOnlineProtocol extends BaseProtocol<CFMRelationOnlineProtocol.Param, CFMRelationOnlineProtocol.Result> {
    @Override
    public int getCommand() {
        return chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_RELATION_STATUS.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        // uids goes into relation_id_list unchanged; client_type and game_id are fixed.
        return new GetGameRelationStausReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .plat_id(param.platId)
                .relation_type(param.relationType)
                .relation_id_list(param.uids)
                .group_type(param.groupType)
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        return UnpackProtoHelper.parseProto(message.payload, GetGameRelationStausRsp.class, Result.class, new UnpackProtoHelper.ParserCallback<GetGameRelationStausRsp, Result>() {
            @Override
            public void onParsed(GetGameRelationStausRsp rsp, Result result) {
                try {
                    // the zipped list is optional and may be absent
                    if (rsp.zip_relationlist != null) {
                        byte[] bytes = rsp.zip_relationlist.toByteArray();
                        // The whole zipped buffer is inflated from offset 0; a null result leaves
                        // relationList null.
                        byte[] inflate = ZipUtils.inflate(bytes, 0, bytes.length);
                        if (inflate != null) {
                            result.relationList = WireHelper.wire().parseFrom(inflate, RelationList.class);
                        }
                    }
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                } catch (IOException e) {
                    // A decode error only prints the trace and skips the unpack log; relationList
                    // stays null.
                    e.printStackTrace();
                }
            }
        });
    }

    public static class Param {
        public String userId;
        public String openId;
        public int areaId;
        public int platId;
        public int relationType;
        public int groupType;
        /**
         * The relation ids whose status is requested, sent as relation_id_list.
         */
        public List<String> uids;

        @Override
        public String toString() {
            return "Param{" +
                    "userId='" + userId + '\'' +
                    ", openId='" + openId + '\'' +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", type=" + relationType +
                    ", groupType=" + groupType +
                    ", uids=" + uids +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        /**
         * Null when the reply had no zipped list, inflation returned null, or decoding failed;
         * toString prints it under the label onlineList.
         */
        public RelationList relationList;

        @Override
        public String toString() {
            return "Result{" +
                    "onlineList=" + relationList +
                    '}';
        }
    }
}
