/*
 * Fetches one page of the user's community relation list together with a comparison value, and
 * handles the reply's change flag. buildRequest sends the user id, open id, relation type, start
 * index and md5 value. parseResponse reads operstate, and only when it equals 1 does it copy the
 * new md5, finish flag, end index and uuid list. Otherwise the Result reports finished = 1, keeps
 * the caller's md5 and carries no list.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListReq;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListRsp;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.List;

/**
 * Description: 社区关系请求
 */
public class SNSGetRelationProtocol extends BaseProtocol<SNSGetRelationProtocol.Param, SNSGetRelationProtocol.Result> {

    @Override
    public int getCommand() {
        return profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue();
    }

    @Override
    public int getSubCommand() {
        return profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST.getValue();
    }

    @Override
    protected byte[] buildRequest(SNSGetRelationProtocol.Param param) {
        logInfo(String.format("[pack] param = %s", param));

        GetCommunityFriendListReq.Builder b = new GetCommunityFriendListReq.Builder();
        b.uuid(param.userId);
        b.openid(param.openId);
        // This is the fixed client type 15 used by the other requests here; contacttype carries
        // Param.type.
        b.clienttype(15);
        b.contacttype(param.type);
        b.startindex(param.startIdx);
        // Param.md5 goes out as UTF-8 bytes in relmdvalue, the same field that a changed reply
        // returns.
        b.relmdvalue(ByteStringUtils.utf8(param.md5));

        return b.build().toByteArray();
    }

    @Override
    protected SNSGetRelationProtocol.Result parseResponse(SNSGetRelationProtocol.Param param, Message msg) {
        final Result result = new Result();
        try {
            final GetCommunityFriendListRsp resp = WireHelper.wire().parseFrom(msg.payload, GetCommunityFriendListRsp.class);

            if (resp == null || resp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }
            // A nonzero code becomes -4, and the raw value goes to the error log.
            if (resp.result != 0) {
                result.resultCode = -4;
                result.errorMessage = "get sns contact fail";
                TLog.e(getLogTag(), "err:" + resp.result);
            } else {
                result.resultCode = 0;
                result.errorMessage = "get sns contact success";
                // Only an operstate of exactly 1 counts as changed; the value is read through
                // NumberUtils.getIntValue before the comparison.
                result.hasChange = NumberUtils.getIntValue(resp.operstate) == 1;
                if (result.hasChange) {
                    // On change, all three values come from the reply; for example, finishflag 0
                    // and endindex 100 give finished 0 and endIdx 100. uuidList falls back to the
                    // message default when it is absent.
                    result.md5 = ByteStringUtils.utf8OrEmpty(resp.relmdvalue);
                    result.finished = NumberUtils.getIntValue(resp.finishflag);
                    result.endIdx = NumberUtils.getIntValue(resp.endindex);
                    result.uuidList = Wire.get(resp.uuid_list, GetCommunityFriendListRsp.DEFAULT_UUID_LIST);
                } else {
                    // unchanged relation: keep the caller's md5 and report completion
                    result.finished = 1;
                    // Here uuidList stays null and endIdx stays 0, so callers must check hasChange
                    // before reading them. For example, md5 "abc" with operstate 0 returns
                    // finished 1 and md5 "abc".
                    result.md5 = param.md5;
                }
            }

            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (IOException e) {
            // Only IOException is caught; any other exception from parsing reaches the caller.
            TLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Each field maps one-to-one to a request field: userId to uuid, openId to openid, type to
     * contacttype, startIdx to startindex, and md5 to relmdvalue.
     */
    public static class Param {

        /**
         * 用户Id
         */
        public String userId;

        /**
         * 用户OpenId
         */
        public String openId;

        /**
         * 关系类型
         */
        public int type;

        /**
         * 起始Id
         */
        public int startIdx;

        /**
         * 比较值
         */
        public String md5;

        @Override
        public String toString() {
            return "Param{" +
                    "userId='" + userId + '\'' +
                    ", openId='" + openId + '\'' +
                    ", type=" + type +
                    ", startIdx=" + startIdx +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }

    /**
     * finished is kept as an int flag: it is set to 1 when the reply reports no change and
     * otherwise copied from finishflag.
     */
    public static class Result extends ProtocolResult {

        /**
         * 比较值
         */
        public String md5;

        /**
         * 关系列表
         */
        public List<String> uuidList;

        /**
         * 有否变化的标志
         */
        public boolean hasChange;

        /**
         * 结束索引
         */
        public int endIdx;

        /**
         * 完成标志
         */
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
