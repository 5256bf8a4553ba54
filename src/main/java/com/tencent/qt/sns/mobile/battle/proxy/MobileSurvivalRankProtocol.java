/*
 * Requests the survival-mode friend ranking for one user and turns the reply into the user's own
 * entry plus a friend list. A Param carries the zone context and rank mode into buildRequest,
 * which packs them into a QueryEscapeModeFriendRankInfoReq. The same Param object then receives
 * the parsed rows in parseResponse and is returned as the ProtocolResult. CacheProtocol's
 * Object-typed hooks cast to Param and forward to typed overloads, and getCacheKey keys stored
 * replies by command, subcommand, zone context and mode. RankItem converts each wire entry and
 * also serves as the display data for MobileSurvivalRankItem.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeModeFriendRankInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryEscapeModeFriendRankInfoReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryEscapeModeFriendRankInfoRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.mobile.battle.MobileSurvivalRankMode;
import com.tencent.qt.sns.mobile.battle.item.MobileSurvivalRankItem;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 吃鸡移动端排行榜协议
 */
public class MobileSurvivalRankProtocol extends CacheProtocol {

    /**
     * Fallback rank mode used by both Param and RankItem when a null mode is passed, so their mode
     * fields are never null.
     */
    private static final MobileSurvivalRankMode defaultMode = MobileSurvivalRankMode.MSRM_SEASON;

    /**
     * Serves as both request input and response output: context and rankMode are fixed at
     * construction, while rankItemList and selfRankItem are filled later by parseResponse.
     */
    public static class Param extends ProtocolResult {

        @NonNull
        public final List<RankItem> rankItemList = new ArrayList<>();
        @Nullable
        public RankItem selfRankItem;

        @NonNull
        public final UserMobileZoneContext context;
        @NonNull
        public final MobileSurvivalRankMode rankMode;

        public Param(UserMobileZoneContext context, MobileSurvivalRankMode rankMode) {
            this.context = context == null ? new UserMobileZoneContext() : context;
            this.rankMode = rankMode == null ? defaultMode : rankMode;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "userMobileZoneContext=" + context +
                    ", rankMode=" + rankMode +
                    ", rankItemList=" + rankItemList +
                    ", selfRankItem=" + selfRankItem +
                    '}';
        }
    }

    /**
     * One ranking row, immutable except for nickName, which fillRankLists overwrites on the user's
     * own entry.
     */
    public static class RankItem implements MobileSurvivalRankItem.Data{

        @NonNull
        public final MobileSurvivalRankMode mode;
        public final int rank;
        @NonNull
        public final String headUrl;
        @NonNull
        public String nickName;
        public final int level;
        public final String scoreText;
        @NonNull
        public final String gameOpenId;
        public final int areaId;
        public final int platId;
        public final int kd;
        public final int playCount;

        public RankItem(MobileSurvivalRankMode rankMode, int rank, String headUrl, String nickName, int level, String scoreText,
                        String gameOpenId, int areaId, int platId,int kd,int playCount) {
            this.mode = rankMode == null ? defaultMode : rankMode;
            this.rank = rank;
            this.headUrl = StringUtil.nullToEmpty(headUrl);
            this.nickName = StringUtil.nullToEmpty(nickName);
            this.level = level;
            this.scoreText = StringUtil.nullToEmpty(scoreText);
            this.gameOpenId = StringUtil.nullToEmpty(gameOpenId);
            this.areaId = areaId;
            this.platId = platId;
            this.kd = kd;
            this.playCount = playCount;
        }

        public void setNickName(@NonNull String rName) {
            nickName = rName;
        }

        /**
         * Returns null when info or param is null or when any conversion throws, and callers skip
         * such entries. Wire.get supplies 0 for an absent rank or level. scoreText always comes
         * from season_score whatever the mode, kd comes from k_d, and playCount is filled from
         * win_num.
         */
        @Nullable
        public static RankItem parseInfo(EscapeModeFriendRankInfo info, Param param) {
            RankItem rankItem = null;
            if (null != info && null != param) {
                try {
                    int rank = Wire.get(info.rank, 0);
                    String headUrl = ByteStringUtils.utf8OrDefault(info.head_url, "");
                    String nickName = ByteStringUtils.utf8OrDefault(info.nick_name, "");
                    int level = Wire.get(info.level, 0);
                    String scoreText = NumberUtils.longToString(info.season_score);
                    String gameOpenId = ByteStringUtils.utf8OrDefault(info.openid, "");
                    // Area and platform are taken from the request's zone context, not from the
                    // response entry.
                    int areaId = param.context.areaId;
                    int platId = param.context.platId;
                    int kd = NumberUtils.getIntValue(info.k_d);
                    int playCount = NumberUtils.getIntValue(info.win_num);
                    rankItem = new RankItem(param.rankMode, rank, headUrl, nickName, level, scoreText, gameOpenId,
                            areaId, platId,kd,playCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return rankItem;
        }

        /**
         * Returns null only when infoList or param is null; otherwise it returns a list, possibly
         * empty, holding one item per entry that parseInfo could convert, in response order.
         */
        @Nullable
        public static List<RankItem> parseInfoList(List<EscapeModeFriendRankInfo> infoList, Param param) {
            List<RankItem> rankItemList = null;
            if (null != infoList && null != param) {
                rankItemList = new ArrayList<>();
                for (EscapeModeFriendRankInfo info : infoList) {
                    RankItem rankItem = parseInfo(info, param);
                    if (null != rankItem) {
                        rankItemList.add(rankItem);
                    }
                }
            }
            return rankItemList;
        }


        @Override
        public int getRank() {
            return rank;
        }

        @NonNull
        @Override
        public String getHeadUrl() {
            return headUrl;
        }

        @NonNull
        @Override
        public String getNickname() {
            return nickName;
        }

        @Override
        public int getLevel() {
            return level;
        }

        @NonNull
        @Override
        public String getScore() {
            return scoreText;
        }

        @NonNull
        @Override
        public String getOpenId() {
            return gameOpenId;
        }

        @Override
        public int getAreaId() {
            return areaId;
        }

        @Override
        public int getPlatId() {
            return platId;
        }


        @Override
        public int getKd() {
            return kd;
        }

        @Override
        public int getPlayCount() {
            return playCount;
        }

        @Override
        public String toString() {
            return "RankItem{" +
                    "rankMode=" + mode +
                    ", rank=" + rank +
                    ", headUrl='" + headUrl + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", level=" + level +
                    ", scoreText='" + scoreText + '\'' +
                    ", gameOpenId='" + gameOpenId + '\'' +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", kd="+kd+
                    ", playCount="+playCount+
                    '}';
        }
    }

    /**
     * These casts require every param handed to this protocol to be a Param; any other type fails
     * with a ClassCastException.
     */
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
     * Command is padded to four hex digits and subcommand to two. For command 26 and subcommand 5
     * the key reads 001a_05_<context key>_<mode value>, so each context key and mode gets its own
     * cache entry.
     */
    protected String getCacheKey(Param param) {
        return String.format("%04x_%02x_%s_%s",
                getCommand(),
                getSubCommand(),
                param.context.buildKey(),
                param.rankMode.getValue()
        );
    }
    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_FRIENDRANK_INFO.getValue();
    }

    /**
     * Sends uuid, game openid, area and platform from the zone context, plus the mode's value as
     * rank_type.
     */
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));
        QueryEscapeModeFriendRankInfoReq.Builder builder = new QueryEscapeModeFriendRankInfoReq.Builder();
        builder.uuid(param.context.uuid)
                .client_type(15)
                .game_openid(param.context.gameOpenId)
                .area_id(param.context.areaId)
                .platid(param.context.platId)
                .rank_type(param.rankMode.getValue());

        return builder.build().toByteArray();
    }

    /**
     * Mutates and returns the caller's Param. resultCode starts at -1 and keeps that value when
     * parsing throws, when the response or its result is missing, or when the server reports 0 but
     * no self entry could be parsed. A non-zero server code is copied as is, and 0 is set only
     * when the self entry exists.
     */
    protected Param parseResponse(Param param, final Message message) {
        param.resultCode = -1;
        try {
            QueryEscapeModeFriendRankInfoRsp rsp = WireHelper.getWire().parseFrom(message.payload, QueryEscapeModeFriendRankInfoRsp.class);
            if (null != rsp && null != rsp.result) {
                if (rsp.result.intValue() == 0) {
                    fillRankLists(param, rsp);
                    if (null != param.selfRankItem) {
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
     * Fills selfRankItem from self_rankinfo and rankItemList from friendrankinfo_list.
     * selfRankItem is left null when the self entry is absent or cannot be parsed.
     */
    private void fillRankLists(Param param, QueryEscapeModeFriendRankInfoRsp rsp) {
        param.selfRankItem = RankItem.parseInfo(rsp.self_rankinfo, param);
        if (null != param.selfRankItem) {
            param.selfRankItem.setNickName("我");//手动将自己的昵称设置为“我”
        }

        // Cleared first so that parsing into a Param that already holds rows replaces them instead
        // of appending.
        param.rankItemList.clear();
        List<RankItem> rankItemList = RankItem.parseInfoList(rsp.friendrankinfo_list, param);
        // Friends are copied only when the self entry exists with a non-empty openid; otherwise
        // rankItemList stays empty even if friends were returned.
        if (null != rankItemList && null != param.selfRankItem
                && !TextUtils.isEmpty(param.selfRankItem.gameOpenId)) {
            int duplicateRank = -1;
            // Looks for the user's own row among the friends by openid, checking indices 0 to 14
            // only. A match at index 3 is removed, so the user is not listed twice. A match at
            // index 20 is never reached because the loop stops at i = 15, and that row stays.
            for (int i = 0; i < rankItemList.size(); i++) {
                //只在前15项中查找自己
                if (i > 14) {
                    duplicateRank = -1;
                    break;
                }
                if (param.selfRankItem.gameOpenId.equals(rankItemList.get(i).gameOpenId)) {
                    duplicateRank = i;
                    break;
                }
            }
            if (-1 != duplicateRank) {
                rankItemList.remove(duplicateRank);
            }
            param.rankItemList.addAll(rankItemList);
        }
    }

}
