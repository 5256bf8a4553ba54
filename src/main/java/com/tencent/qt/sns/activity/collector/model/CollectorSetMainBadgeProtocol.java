/*
 * Sends the request that sets the user's main badge, given by series id and badge id, to the game
 * proxy service, and reads back a result code. One Param object carries the request fields in and
 * the result code out. buildRequest packs it into a SetUserMainCollectorReq, and parseResponse
 * decodes a SetUserMainCollectorRsp from the reply payload into its resultCode. The command and
 * subcommand values select the server handler.
 */
package com.tencent.qt.sns.activity.collector.model;

import android.support.annotation.NonNull;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.SetUserMainCollectorReq;
import com.tencent.protocol.cfm_game_proxy_protos.SetUserMainCollectorRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 设置用户的主徽章
 */
public class CollectorSetMainBadgeProtocol extends BaseProtocol<CollectorSetMainBadgeProtocol.Param, CollectorSetMainBadgeProtocol.Param> {

    @Override
    protected String getLogTag() {
        // Prefixes the parent's tag with "collector|", which groups these log lines with the other
        // collector requests.
        return String.format("%s|%s", "collector", super.getLogTag());
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_SET_USER_MAIN_COLLECTOR.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        // The user identity fields come from the zone context, which Param keeps non-null.
        // series_id takes badgeGroupId and title_id takes badgeId.
        SetUserMainCollectorReq.Builder builder = new SetUserMainCollectorReq.Builder()
                .uuid(param.userMobileZoneContext.uuid)
                .client_type(15)//int32
                .game_openid(param.userMobileZoneContext.gameOpenId)
                .area_id(param.userMobileZoneContext.areaId)
                .platid(param.userMobileZoneContext.platId)
                .series_id(param.badgeGroupId)
                .title_id(param.badgeId);
        SetUserMainCollectorReq req = builder.build();
        return req.toByteArray();
    }

    @Override
    protected Param parseResponse(Param param, Message msg) {
        // Starts at -1, so a parse exception, a null reply or a missing result field all leave a
        // failure code.
        param.resultCode = -1;

        try {
            SetUserMainCollectorRsp rsp = WireHelper.getWire().parseFrom(msg.payload, SetUserMainCollectorRsp.class);
            if (rsp != null && rsp.result != null) {

                // A server result of 0 becomes resultCode 0. Any other value is copied as the
                // code, so result 5 gives resultCode 5.
                if (rsp.result.intValue()==0) {
                    onMainSetResult(param, rsp);
                    param.resultCode = 0;
                }else {
                    param.resultCode =  rsp.result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logInfo(String.format("[unpack] %s(%s). param=%s", param.resultCode, param.errorMessage, param));
        return param;
    }

    private void onMainSetResult(Param param,SetUserMainCollectorRsp rsp) {
    }

    public static class Param extends ProtocolResult {

        @NonNull
        public final UserMobileZoneContext userMobileZoneContext;
        public final int badgeGroupId;
        public final int badgeId;


        public Param(UserMobileZoneContext mobileZoneContext, int groupId, int badgeId) {
            // A null context is replaced with a fresh default one, which keeps the field non-null
            // as annotated.
            this.userMobileZoneContext = mobileZoneContext != null?mobileZoneContext:new UserMobileZoneContext();
            this.badgeGroupId = groupId;
            this.badgeId = badgeId;
        }

        /**
         * Builds the request with a default zone context.
         */
        public Param(int groupId, int badgeId) {
            this(null, groupId, badgeId);
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("Param{" + "userMobileZoneContext=")
                    .append(userMobileZoneContext).append(", badgeGroupId=")
                    .append(badgeGroupId).append(", badgeId=")
                    .append(badgeId).append(", |||||}");
            return sb.toString();
        }
    }



}
