/*
 * Looks up profiles for a list of user ids and turns each returned UserInfoTlv into an SNSContact.
 * buildRequest reads the current login session id and sends it as the operator, together with the
 * id list and fixed client, app and business-context values. When there is no session id or the
 * list is empty, it returns an empty byte array instead of an encoded request. parseResponse
 * decodes the reply and, on a zero server result, builds one contact per returned entry in server
 * order. A nonzero or missing server result leaves users null and sets code -4.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.GameCycleBussinessContext;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileReq;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SNSProfileProtocol extends BaseProtocol<SNSProfileProtocol.Param, SNSProfileProtocol.Result> {
    public static class Param{
        /**
         * Must be non-null when the request is built, because buildRequest calls size() on it.
         */
        public List<String> uuidList;

        /**
         * This constructor leaves uuidList null, so the list must be assigned before buildRequest
         * runs.
         */
        public Param(){}
        public Param(List<String> uuidList){
            this.uuidList = uuidList;
        }
    }

    public static class Result extends ProtocolResult{
        public List<SNSContact> users;

        @Override
        public String toString() {
            return "Result{" +
                    "users=" + users + "}";
        }
    }

    @Override
    public int getCommand() {
        return profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue();
    }

    @Override
    public int getSubCommand() {
        return profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        byte[] result = new byte[0];
        // Checked before anything is logged or built, so a missing login session or an empty id
        // list yields a zero-length body.
        if(AuthorizeSession.getInstance().getSessionId()==null|| param.uuidList.size()==0){
            return result;
        }
        logInfo(AuthorizeSession.getInstance().getSessionId()+", size:"+ param.uuidList.size());
        GetGameCycleUserBaseAndExProfileReq.Builder builder =  new GetGameCycleUserBaseAndExProfileReq.Builder();
        builder.op_uuid(AuthorizeSession.getInstance().getSessionId())
                .uuid_list(param.uuidList)
                .clienttype(15)
                .openAppID(10002l)
                .bussiness_context_id(GameCycleBussinessContext.bussniess_context_login_phone.getValue());
        
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message response) {
        Result result = new Result();
        try {
            GetGameCycleUserBaseAndExProfileRsp resp = WireHelper.wire().parseFrom(response.payload, GetGameCycleUserBaseAndExProfileRsp.class);
            if (resp != null && resp.result != null) {
                if (resp.result.intValue() == 0) {
                    result.resultCode = 0;
                    result.errorMessage = "get user profile success";
                    // Wire.get substitutes the message's default list when user_info_list is
                    // absent, so the loop is not handed a null list.
                    List<UserInfoTlv> userInfoTlv = Wire.get(resp.user_info_list, GetGameCycleUserBaseAndExProfileRsp.DEFAULT_USER_INFO_LIST);
                    List<SNSContact> users = new ArrayList<>();
                    for (UserInfoTlv userInfo : userInfoTlv) {
                        SNSContact user = new SNSContact();
                        // SNSContact fills itself from the TLV entry; one contact is added per
                        // entry, so three entries from the server give three users.
                        user.build(userInfo);
                        users.add(user);
                        logInfo("user id:" +user.id);
                    }
                    result.users = users;
                } else {
                    // Any nonzero server code becomes -4, and the raw value goes only to the error
                    // log.
                    result.resultCode = -4;
                    result.errorMessage = "get user profile fail";
                    TLog.e(getLogTag(), "err:" + resp.result);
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
}
