/*
 * Holds a CF user's profile and game progress, converted from a UserCfwGameinfo protobuf message.
 * Byte-string fields are decoded as UTF-8 through ByteStringUtils.utf8OrEmpty, and numbers are
 * converted through NumberUtils into primitive fields.
 */
package com.tencent.qt.sns.cfweb.protocol.bean;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfw_game_proxy_protos.UserCfwGameinfo;

/**
 * CFW用户游戏信息
 */
public class CFWUserGameInfo {

    /**
     * The identity fields openId, areaId and platId come from the same reply as the profile data.
     */
    public String openId;
    public int areaId;
    public int platId;

    public String nick;
    public int level; //等级
    public String rank;
    public int exp; //EXP=经验
    public int currExp; //当前经验
    public int nextLevel; //下一等级=晋升需要的等级
    public String nextRank;
    public int nextExp; //升级需要挣的经验
    public String gameHeadImgUrl;

    public int gpPoint;
    public String areaName;
    public int cfPoint;
    /**
     * Read as a long from last_update_time, unlike the other int counters.
     */
    public long lastUpdateTime;
    public int propCount;

    /**
     * Leaves all strings null and all numbers zero, for callers that fill the fields themselves.
     */
    public CFWUserGameInfo() {
    }

    /**
     * Text fields such as openid, nick, rank and the head image URL are byte strings in the
     * message, so they are decoded with utf8OrEmpty rather than copied directly.
     */
    public CFWUserGameInfo(UserCfwGameinfo pb) {
        openId = ByteStringUtils.utf8OrEmpty(pb.openid);
        areaId = NumberUtils.getIntValue(pb.areaid);
        platId = NumberUtils.getIntValue(pb.platid);
        nick = ByteStringUtils.utf8OrEmpty(pb.nick);
        level = NumberUtils.getIntValue(pb.level);
        rank = ByteStringUtils.utf8OrEmpty(pb.rank);
        exp = NumberUtils.getIntValue(pb.exp);
        currExp = NumberUtils.getIntValue(pb.curr_exp);
        nextLevel = NumberUtils.getIntValue(pb.next_level);
        nextRank = ByteStringUtils.utf8OrEmpty(pb.next_rank);
        nextExp = NumberUtils.getIntValue(pb.next_exp);
        gameHeadImgUrl = ByteStringUtils.utf8OrEmpty(pb.gameheadimgurl);
        gpPoint = NumberUtils.getIntValue(pb.gp_point);
        areaName = ByteStringUtils.utf8OrEmpty(pb.area_name);
        // The CF point count is stored as an int here, while the asset section adapter takes it as
        // a long.
        cfPoint = NumberUtils.getIntValue(pb.cf_point);
        lastUpdateTime = NumberUtils.getLongValue(pb.last_update_time);
        propCount = NumberUtils.getIntValue(pb.prop_count);
    }

    @Override
    public String toString() {
        return "CFWUserGameInfo{" +
                "openId='" + openId + '\'' +
                ", areaId=" + areaId +
                ", platId=" + platId +
                ", nick='" + nick + '\'' +
                ", level=" + level +
                ", rank='" + rank + '\'' +
                ", exp=" + exp +
                ", currExp=" + currExp +
                ", nextLevel=" + nextLevel +
                ", nextRank='" + nextRank + '\'' +
                ", nextExp=" + nextExp +
                ", gameHeadImgUrl='" + gameHeadImgUrl + '\'' +
                ", gpPoint=" + gpPoint +
                ", cfPoint=" + cfPoint +
                ", areaName='" + areaName + '\'' +
                ", lastUpdateTimestamp=" + lastUpdateTime +
                ", propCount=" + propCount +
                '}';
    }
}
