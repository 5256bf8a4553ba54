/*
 * Queries the user's collect titles (badges) over the game proxy command. Param carries both the
 * request and the result. buildRequest packs the zone context into a QueryUserCollectTitleReq, and
 * parseResponse decodes the reply into param.badgeList and param.resultCode. A result code of 0
 * means the list was refilled. A server result code is passed through as is, and -1 covers an
 * undecodable reply or a missing result. Both pack and unpack are logged at warn level under a
 * "collector" tag.
 */
package com.tencent.qt.sns.activity.collector.model;

import android.support.annotation.NonNull;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserCollectTitleReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserCollectTitleRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.pojo.Badge;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

public class CollectorGetNewBadgeListProtocol extends BaseProtocol<CollectorGetNewBadgeListProtocol.Param, CollectorGetNewBadgeListProtocol.Param> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "collector",super.getLogTag());
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_COLLECT_TITLE.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logWarn(String.format("[pack] param=%s", param));
        QueryUserCollectTitleReq.Builder builder = new QueryUserCollectTitleReq.Builder();
        // All identity fields come from the zone context, which Param keeps non-null. client_type
        // is the fixed value 15.
        builder.uuid(param.context.uuid)
                .client_type(15)
                .game_openid(param.context.gameOpenId)
                .area_id(param.context.areaId)
                .platid(param.context.platId);

        return builder.build().toByteArray();
    }

    @Override
    protected Param parseResponse(Param param, Message message) {
        // The default of -1 remains when parsing throws, the reply decodes to null, or result is
        // absent.
        param.resultCode = -1;
        try {
            QueryUserCollectTitleRsp rsp = WireHelper.wire().parseFrom(message.payload, QueryUserCollectTitleRsp.class);
            if (rsp != null && rsp.result != null) {
                if (rsp.result == 0) {
                    // The list is filled before resultCode becomes 0, so a success code always
                    // follows the refill attempt.
                    fillBadgeList(param, rsp);
                    param.resultCode = 0;
                } else {
                    param.resultCode = rsp.result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logWarn(String.format("[unpack] %s(%s). param=%s", param.resultCode, param.errorMessage, param));
        return param;
    }

    /**
     * Replaces the list contents only when conversion returns a non-null list. On null, any badges
     * already in param are kept.
     */
    private void fillBadgeList(Param param, QueryUserCollectTitleRsp rsp) {
        List<Badge> list = Badge.buildFromPBMsgList(rsp.title_list, true, false);
        if (list != null) {
            param.badgeList.clear();
            param.badgeList.addAll(list);
        }
    }

    /**
     * Holds the query inputs and the parsed output.
     */
    public static class Param extends ProtocolResult {

        public Param() {
            this(null);
        }

        /**
         * A null context is replaced with a default UserMobileZoneContext, so the field is never
         * null; the no-argument constructor relies on this.
         */
        public Param(UserMobileZoneContext context){
            this.context = context==null ? new UserMobileZoneContext():context;
        }

        @NonNull
        public final UserMobileZoneContext context;

        @NonNull
        public final List<Badge> badgeList = new ArrayList<Badge>();

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("Param{");
            stringBuilder.append("userMobileZoneContext=").append(context);
            stringBuilder.append(", |||||");
            stringBuilder.append(", badgeList=").append(badgeList);
            stringBuilder.append('}');

            return stringBuilder.toString();
        }
    }
}
