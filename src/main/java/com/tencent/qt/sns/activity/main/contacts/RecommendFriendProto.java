/*
 * Network protocol for the friend-recommendation query, built on CacheProtocol. buildRequest
 * encodes a Param into a QueryCfappFriendRecommendReq, getCommand and getSubCommand select the
 * server command, getCacheKey names the cached response, and parseResponse turns the reply into a
 * Result of RecommendUser entries. Failures are reported as resultCode -4 with an errorMessage.
 */
package com.tencent.qt.sns.activity.main.contacts;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.QueryCfappFriendRecommendReq;
import com.tencent.qt.base.protocol.account.QueryCfappFriendRecommendRes;
import com.tencent.qt.base.protocol.account.UuidInfo;
import com.tencent.qt.base.protocol.account.biz_types;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendProto extends CacheProtocol<RecommendFriendProto.Param, RecommendFriendProto.Result> {

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        QueryCfappFriendRecommendReq.Builder reqBuilder = new QueryCfappFriendRecommendReq.Builder();
        // The uuid is sent as UTF-8 bytes.
        reqBuilder.uuid(ByteStringUtils.encodeUtf8(param.uuid));
        // The area is only sent when positive, so the activity's -1 default leaves the field
        // unset.
        if(param.areaId > 0){
            reqBuilder.area_id(param.areaId);
        }
        reqBuilder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
        return reqBuilder.build().toByteArray();
    }

    @Override
    protected String getCacheKey(Param param) {
        // Command in at least four hex digits, subcommand in at least two, then the uuid; command
        // 0x1a, subcommand 3 and uuid "u1" give "001a_03_u1".
        return String.format("%04x_%02x_%s",getCommand(), getSubCommand(), param.uuid);
    }

    @Override
    public int getCommand() {
        return cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_accountname_svr_subcmd.SUBCMD_QUERY_CFAPP_FRIEND_RECOMMEND.getValue();
    }

    @Override
    protected Result parseResponse(Param param, Message msg) {
        Result result = new Result();
        try {
            QueryCfappFriendRecommendRes res = WireHelper.wire().parseFrom(msg.payload, QueryCfappFriendRecommendRes.class);
            // A missing response or missing result field is treated as a service failure with
            // resultCode -4.
            if(res != null && res.result != null) {
                if(res.result != 0) {
                    result.resultCode = -4;
                    // Any nonzero server result becomes -4, with the server's message if present
                    // and a default "no friends to recommend" text otherwise.
                    result.errorMessage = ByteStringUtils.utf8OrDefault(res.error_msg,"暂无可推荐好友");
                    logError("err:" + res.result);
                }else{
                    // Always 0 on this branch.
                    result.resultCode = res.result;
                    // users is only set when the reply carries a list; a reply without one leaves
                    // it null.
                    if(res.uuid_info_list != null){
                        result.users = new ArrayList<>();
                        RecommendUser user;
                        for(UuidInfo info : res.uuid_info_list){
                            user = new RecommendUser();
                            // Missing fields become empty strings; the activity skips empty uuids
                            // when loading profiles.
                            user.uuid = ByteStringUtils.utf8OrEmpty(info.uuid);
                            user.recommendSource = ByteStringUtils.utf8OrEmpty(info.recommend_source);
                            result.users.add(user);
                        }
                        TLog.info(getLogTag(),"recommend user list size:" + result.users.size());
                    }
                }
            }else{
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        }catch (Exception e){
            // A parse failure is only logged; the returned Result keeps its default fields.
            TLog.printException(e);
        }
        return result;
    }


    //请求参数
    public static class Param{
        /**
         * AddFriendActivity passes the session id here; it also ends the cache key.
         */
        String uuid;
        int areaId;

        public Param(String uuid,int areaId){
           this.uuid = uuid;
            this.areaId = areaId;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid = " + uuid + ", " +
                    "areaId = "+ areaId + "}";
        }
    }

    //请求返回
    public static class Result extends ProtocolResult{
        List<RecommendUser> users;
    }

}
