/*
 * Fetches a user's extended profile data (guild, ladder rank, collection, game points and weapon
 * summaries) in one QueryCFUserExtendInfoReq. A caller fills a mutable Param, buildRequest packs
 * it, and parseResponse returns a new Result carrying the response's sub-messages unchanged. As a
 * CacheProtocol, it casts the Object-typed hooks to Param, forwards them to typed overloads, and
 * keys stored replies on every Param field.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.CollectPointRankElem;
import com.tencent.protocol.cfm_game_proxy_protos.CollectPointTitleInfo;
import com.tencent.protocol.cfm_game_proxy_protos.GuildDetailInfo;
import com.tencent.protocol.cfm_game_proxy_protos.LadderMatchDetailInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryCFUserExtendInfoReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryCFUserExtendInfoRsp;
import com.tencent.protocol.cfm_game_proxy_protos.UserCfMobileGamePoint;
import com.tencent.protocol.cfm_game_proxy_protos.UserCollectInfo;
import com.tencent.protocol.cfm_game_proxy_protos.UserSummaryWeaponInfo;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 用户扩展数据协议
 */
public class MobileUserExtendInfoProtocol extends CacheProtocol {

    @Override
    protected ProtocolResult parseResponse(Object param, Message message) {
        return parseResponse((Param) param, message);
    }

    @Override
    protected byte[] buildRequest(Object param) {
        return buildRequest((Param) param);
    }

    @Override
    protected String getCacheKey(Object param) {
        return getCacheKey((Param) param);
    }

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "battle", super.getLogTag());
    }

    /**
     * The key holds command and subcommand in hex (four and two digits), followed by uuid, area,
     * platform, flag and openid. Requests that differ in any of these fields, flag included, are
     * cached apart.
     */
    protected String getCacheKey(Param param) {
        return String.format("%04x_%02x_%s_%s_%s_%s_%s",
                getCommand(),
                getSubCommand(),
                param.uuid,
                param.areaId,
                param.platId,
                param.flag,
                param.gameOpenid);
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_EXTEND_INFO.getValue();
    }

    /**
     * flag is sent as get_flag, and the client type is the AndroidDoubi terminal value.
     */
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        QueryCFUserExtendInfoReq.Builder builder = new QueryCFUserExtendInfoReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        builder.game_openid(param.gameOpenid);
        builder.platId(param.platId);
        builder.get_flag(param.flag);
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        return builder.build().toByteArray();
    }

    /**
     * A missing response or result code gives -4 with a fixed service-error message. A non-zero
     * code is copied with a fixed failure message. Code 0 copies the seven sub-messages, any of
     * which is null if the server omitted it. A parse exception is only logged, so the returned
     * Result keeps whatever resultCode ProtocolResult starts with.
     */
    protected Result parseResponse(Param param, final Message message) {
        Result result = new Result();
        try {
            QueryCFUserExtendInfoRsp rsp = WireHelper.getWire().parseFrom(message.payload, QueryCFUserExtendInfoRsp.class);
            if (null != rsp && null != rsp.result) {
                result.resultCode = rsp.result;
                if (rsp.result.intValue() != 0) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取用户战队和段位信息!";
                } else {
                    // Sub-messages are stored as the wire objects themselves, with no conversion.
                    result.guildDetailInfo = rsp.guild_detail_info;
                    result.ladderMatchDetailInfo = rsp.ladder_match_detail_info;
                    result.collectPointRankElem = rsp.self_collectpoint_info;
                    result.collectInfo = rsp.maincollectinfo;
                    result.gamePoint = rsp.game_point;
                    result.userSummaryWeaponInfo = rsp.self_userweaponinfo;
                    result.collectPointTitleInfo = rsp.self_collectpointtitleinfo;
                    // Only successful replies are logged here.
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";

            }
        } catch (Exception e) {
            TLog.logException(e);
        }
        return result;
    }

    /**
     * Plain mutable holder with no defaults: nothing here replaces null strings before they reach
     * buildRequest and the cache key.
     */
    public static class Param {
        public String uuid;
        public String gameOpenid;//游戏角色id
        public int areaId;//区id
        public int platId;//平台区域
        public int flag;

        @Override
        public String toString() {
            return "Param{" +
                            "uuid='" + uuid + '\'' +
                            ", game_openid='" + gameOpenid + '\'' +
                            ", area_id=" + areaId +
                            ", platType=" + platId +
                            ", flag=" + flag +
                            '}';
        }
    }

    /**
     * errorMsg is separate from the inherited errorMessage, which is the field parseResponse sets.
     */
    public static class Result extends ProtocolResult {
        public String errorMsg;
        //战队和段位信息
        public GuildDetailInfo guildDetailInfo;//战队信息
        public LadderMatchDetailInfo ladderMatchDetailInfo;//段位信息
        public CollectPointRankElem collectPointRankElem;//收集点排名信息
        public UserCollectInfo collectInfo;//主收集信息的汇总信息
        public UserCfMobileGamePoint gamePoint;
        public UserSummaryWeaponInfo userSummaryWeaponInfo;//我的武器信息
        public CollectPointTitleInfo collectPointTitleInfo;

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", guildDetailInfo=" + guildDetailInfo +
                    ", ladderMatchDetailInfo=" + ladderMatchDetailInfo +
                    ", collectInfo=" + collectInfo +
                    ", collectPointRankElem=" + collectPointRankElem +
                    ", userSummaryWeaponInfo=" + userSummaryWeaponInfo +
                    ", gamePoint=" + gamePoint +
                    '}';
        }
    }
}
