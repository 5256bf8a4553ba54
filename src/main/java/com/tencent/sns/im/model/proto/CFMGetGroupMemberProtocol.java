/*
 * Fetches the member list of one game group and sends the caller's group md5 along with the
 * request. buildRequest packs user, area, platform, relation and group identifiers plus the md5
 * into GetGroupMemberReq. parseResponse hands the payload to UnpackProtoHelper, whose callback
 * copies the returned md5 and change flag. Only when the flag marks a change does it inflate the
 * zipped member list and decode it as MemberList. Param.md5 and Result.md5 carry the same
 * group_md5 field, one in each direction.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.common.UnpackProtoHelper;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.ZipUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.im.GetGroupMemberReq;
import com.tencent.qt.base.protocol.im.GetGroupMemberRsp;
import com.tencent.qt.base.protocol.im.MemberList;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;

public class CFMGetGroupMemberProtocol extends BaseProtocol<CFMGetGroupMemberProtocol.Param, CFMGetGroupMemberProtocol.Result> {
    @Override
    public int getCommand() {
        return chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_GROUP_MEMBER.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        // client_type is fixed at 15 and game_id at the cfm game id for every request; the md5
        // string goes out as UTF-8 bytes in group_md5.
        return new GetGroupMemberReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .plat_id(param.platId)
                .relation_type(param.relationType)
                .group_type(param.groupType)
                .group_id(param.groupId)
                .group_md5(ByteStringUtils.encodeUtf8(param.md5))
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        return  UnpackProtoHelper.parseProto(message.payload, GetGroupMemberRsp.class, Result.class, new UnpackProtoHelper.ParserCallback<GetGroupMemberRsp, Result>() {
            @Override
            public void onParsed(GetGroupMemberRsp rsp, Result result) {
                try {
                    // md5 and hasChange are filled before the list is touched, so a decode error
                    // further down still leaves both set.
                    result.md5 = ByteStringUtils.utf8OrEmpty(rsp.group_md5);
                    // Only a has_change value of 1 makes hasChange true.
                    result.hasChange = NumberUtils.getIntValue(rsp.has_change) == 1;
                    // For example, has_change 0 or absent zipped bytes skips inflation and leaves
                    // memberList null, even when the md5 differs from the one sent.
                    if (result.hasChange && rsp.zip_membetlist != null) {
                        byte[] bytes = rsp.zip_membetlist.toByteArray();
                        byte[] inflate = ZipUtils.inflate(bytes, 0, bytes.length);
                        // inflate can return null, in which case memberList is left null and
                        // nothing is decoded.
                        if (inflate != null) {
                            result.memberList = WireHelper.wire().parseFrom(inflate, MemberList.class);
                        }
                    }
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                } catch (IOException e) {
                    TLog.printStackTrace(e);
                }
            }
        });
    }

    public static class Result extends ProtocolResult {
        public String md5;
        public boolean hasChange;
        /**
         * Null unless hasChange was true and the zipped bytes were present, inflated and decoded.
         */
        public MemberList memberList;

        @Override
        public String toString() {
            return "Result{" +
                    "md5='" + md5 + '\'' +
                    ", hasChange=" + hasChange +
                    ", memberList=" + memberList +
                    '}';
        }
    }

    public static class Param {
        public String userId;
        public String openId;
        public int areaId;
        public int platId;
        public int relationType;
        public int groupType;
        public String groupId;
        /**
         * The caller's group md5, sent as UTF-8 in group_md5.
         */
        public String md5;

        @Override
        public String toString() {
            return "Param{" +
                    "userId=" + userId +
                    ", openId=" + openId +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", type=" + relationType +
                    ", groupType=" + groupType +
                    ", groupId=" + groupId +
                    ", md5=" + md5 +
                    '}';
        }
    }
}
