/*
 * Fetches the user's collect-point rank over the game proxy command, with results cached per
 * command, subcommand, zone and rank type. buildRequest packs the zone context, rank type and
 * optional self profile. parseResponse turns the reply into rank items, an over-percent figure, a
 * rank among friends and the user's own RankItem. Success (resultCode 0) requires both server
 * result 0 and a non-null self item. Param is both the request and the result: its inputs are
 * final and its outputs are filled in place.
 */
package com.tencent.qt.sns.activity.collector.model;

import android.support.annotation.NonNull;

import com.squareup.wire.Wire;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.protocol.cfm_game_proxy_protos.CollectPointRankElem;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserCollectPointRankReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserCollectPointRankRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached query of the collect-point rank; results are stored under the key from getCacheKey.
 */
public class CollectorGetRankProtocol extends
        CacheProtocol<CollectorGetRankProtocol.Param, CollectorGetRankProtocol.Param> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "collector", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // Command as at least four hex digits, then subcommand as at least two, then the zone key
        // and rank type. For example, command 0x1A and subcommand 0x3 with rank type 2 give
        // "001a_03_<zoneKey>_2". Different zones or rank types never share an entry.
        return String.format("%04x_%02x_%s_%s", getCommand(), getSubCommand(),
                param.zoneContext.buildKey(),param.rankType);
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_COLLECTPOINT_RANK.getValue();
    }

    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));
        QueryUserCollectPointRankReq.Builder builder = new QueryUserCollectPointRankReq.Builder();
        builder.uuid(param.zoneContext.uuid)
                .client_type(15)
                .game_openid(param.zoneContext.gameOpenId)
                .area_id(param.zoneContext.areaId)
                .platid(param.zoneContext.platId)
                .rank_type(param.rankType);
        // Self extra info is sent only when a game profile was given; without one the field is
        // left unset.
        if (param.gameProfile != null) {
            builder.selfextrainfo(param.gameProfile.buildSelfExtraInfo());
        }

        return builder.build().toByteArray();
    }

    protected Param parseResponse(Param param, Message message) {
        // The default of -1 remains when parsing throws, the reply decodes to null, or result is
        // absent.
        param.resultCode = -1;

        try {
            QueryUserCollectPointRankRsp rsp = WireHelper.wire().parseFrom(message.payload, QueryUserCollectPointRankRsp.class);
            if (rsp != null && rsp.result != null) {
                if (rsp.result == 0) {
                    fillRankData(param, rsp);
                    // Even with server result 0, a missing self entry leaves resultCode at -1. The
                    // rank list and counters filled just before stay in param.
                    if (param.selfRankItem != null) {
                        param.resultCode = 0;
                    } else {
                        logError("[unpack] unexpected error: errorCode=0, but selfRankItem is null");
                    }
                } else {
                    param.resultCode = rsp.result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logInfo(String.format("[unpack] %s(%s). param=%s", param.resultCode, param.errorMessage, param));
        return param;
    }

    /**
     * rankItems is cleared first, so reusing a Param never mixes in an older list. Absent
     * over_percent or selfrank_in_friends become 0. selfRankItem becomes null when the reply has
     * no self info.
     */
    private void fillRankData(Param param, QueryUserCollectPointRankRsp rsp) {
        param.rankItems.clear();
        List<RankItem> rankItems = RankItem.fromPbList(rsp.elem_list);
        if (rankItems != null) {
            param.rankItems.addAll(rankItems);
        }
        param.overPercent = Wire.get(rsp.over_percent,0);
        param.rankInFriends = Wire.get(rsp.selfrank_in_friends,0);
        param.selfRankItem = RankItem.fromPb(rsp.self_collectpoint_info);
    }

    /**
     * One immutable rank entry. Its string fields are never null, because the constructor turns
     * null into an empty string.
     */
    public static class RankItem {

        public final int rank;
        @NonNull
        public final String gameOpenId;
        public final int collectNum;
        public final int collectPointNum;
        public final int lastUpdateTime;
        @NonNull
        public final String headUrl;
        @NonNull
        public final String nickName;

        public RankItem(int rank, String gameOpenId, int collectNum, int collectPointNum,
                        int lastUpdateTime, String headUrl, String nickName) {
            this.rank = rank;
            this.gameOpenId = StringUtil.nullToEmpty(gameOpenId);
            this.collectNum = collectNum;
            this.collectPointNum = collectPointNum;
            this.lastUpdateTime = lastUpdateTime;
            this.headUrl = StringUtil.nullToEmpty(headUrl);
            this.nickName = StringUtil.nullToEmpty(nickName);
        }

        /**
         * Returns null for a null element or when conversion throws. Missing numeric fields become
         * 0 and missing strings become "". The head URL and nickname are byte strings decoded as
         * UTF-8.
         */
        public static RankItem fromPb(CollectPointRankElem elem) {
            RankItem item = null;
            if (elem != null) {
                try {
                    int rank = Wire.get(elem.rank,0);
                    String gameOpenId = Wire.get(elem.game_openid,"");
                    int collectNum = Wire.get(elem.collect_num,0);
                    int collectPointNum = Wire.get(elem.collect_point_num,0);
                    int lastUpdateTime = Wire.get(elem.last_update_time,0);
                    String headUrl = ByteStringUtils.utf8OrDefault(elem.head_url,"");
                    String nickName = ByteStringUtils.utf8OrDefault(elem.nick_name,"");
                    item = new RankItem(rank, gameOpenId, collectNum, collectPointNum, lastUpdateTime, headUrl, nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return item;
        }

        /**
         * Keeps the input order and skips elements that convert to null. A null input list gives
         * null rather than an empty list, which fillRankData checks for.
         */
        public static List<RankItem> fromPbList(List<CollectPointRankElem> pbList) {
            List<RankItem> list = null;
            if (pbList != null) {
                list = new ArrayList<RankItem>();
                for (CollectPointRankElem elem : pbList) {
                    RankItem rankItem = fromPb(elem);
                    if (rankItem != null) {
                        list.add(rankItem);
                    }
                }
            }
            return list;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("RankItem{");
            sb.append("rank=").append(rank);
            sb.append(", gameOpenId='").append(gameOpenId).append('\'');
            sb.append(", collectNum=").append(collectNum);
            sb.append(", collectPointNum=").append(collectPointNum);
            sb.append(", lastUpdateTime=").append(lastUpdateTime);
            sb.append(", headUrl='").append(headUrl).append('\'');
            sb.append(", nickName='").append(nickName).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * gameProfile may be null, and then no self extra info is sent. zoneContext is never null,
     * because null becomes a default context. rankType goes into both the request and the cache
     * key.
     */
    public static class Param extends ProtocolResult {

        public final AccountRole.GameProfile gameProfile;
        @NonNull
        public final UserMobileZoneContext zoneContext;
        public final int rankType;

        public Param(AccountRole.GameProfile profile,UserMobileZoneContext context,int rankType){
            this.gameProfile = profile;
            this.zoneContext = context==null ? new UserMobileZoneContext():context;
            this.rankType = rankType;
        }

        @NonNull
        public final List<RankItem> rankItems = new ArrayList<RankItem>();
        /**
         * Stays 0 until a reply is parsed, and also when the reply omits the field.
         */
        public int overPercent;
        public int rankInFriends;
        /**
         * Stays null until a reply with result 0 includes the user's own entry.
         */
        public RankItem selfRankItem;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Param{");
            sb.append("userMobileZoneContext=").append(zoneContext);
            sb.append(", rankType=").append(rankType);
            sb.append(", |||||");
            sb.append(", rankItemList=").append(rankItems);
            sb.append(", exceedPercentageIn100InAll=").append(overPercent);
            sb.append(", rankInFriend=").append(rankInFriends);
            sb.append(", selfRankItem=").append(selfRankItem);
            sb.append('}');
            return sb.toString();
        }
    }
}
