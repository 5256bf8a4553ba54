/*
 * Holds a serializable snapshot of a player's game profile: platform, area, level, rank,
 * experience and the next level's thresholds, plus nickname. It can be built from either a
 * UserGameProfile account message or a UserCfMobileGamePoint with caller-supplied platform, area
 * and nick. Both factories return null for null input and otherwise fill each field through
 * NumberUtils.getIntValueOr and ByteStringUtils.utf8OrEmpty with fixed fallbacks.
 */
package com.tencent.qt.sns.mobile.battle;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.UserCfMobileGamePoint;
import com.tencent.qt.base.protocol.account.UserGameProfile;

import java.io.Serializable;

public class UserGameProfileSerial implements Serializable {

    /**
     * A fixed serial version keeps previously serialized instances readable while the field list
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public int platId;
    public int areaId;
    public int level;
    public String rank;
    public int exp;
    public int next_level;
    public String next_rank;
    public int next_exp;
    public String nick;

    public UserGameProfileSerial(int platId, int areaId, int level, String rank, int exp, int next_level, String next_rank, int next_exp, String nick) {
        this.platId = platId;
        this.areaId = areaId;
        this.level = level;
        this.rank = rank;
        this.exp = exp;
        this.next_level = next_level;
        this.next_rank = next_rank;
        this.next_exp = next_exp;
        this.nick = nick;
    }

    /**
     * Fallbacks are -1 for a missing platform id and 0 for the other numbers. A null profile
     * yields null rather than an object with those defaults.
     */
    public static UserGameProfileSerial build(UserGameProfile profile) {
        return  (profile == null) ? null : new UserGameProfileSerial(
            NumberUtils.getIntValueOr(profile.platid, -1),
            NumberUtils.getIntValueOr(profile.area_id, 0),
            NumberUtils.getIntValueOr(profile.level, 0),
            ByteStringUtils.utf8OrEmpty( profile.rank),
            NumberUtils.getIntValueOr(profile.exp, 0),
            NumberUtils.getIntValueOr(profile.next_level, 0),
            ByteStringUtils.utf8OrEmpty( profile.next_rank),
            NumberUtils.getIntValueOr(profile.next_exp, 0),
            ByteStringUtils.utf8OrEmpty(profile.nick));
    }

    /**
     * Level and experience come from the point record, while platform, area and nick come from the
     * arguments. The nick is stored unchanged, so a null nick stays null here, unlike the other
     * factory.
     */
    public static UserGameProfileSerial build(int platId, int areaId, String nick, UserCfMobileGamePoint point) {
        return (point == null) ? null : new UserGameProfileSerial(
                NumberUtils.getIntValueOr(platId, -1),
                NumberUtils.getIntValueOr(areaId, 0),
                NumberUtils.getIntValueOr(point.level, 0),
                ByteStringUtils.utf8OrEmpty(point.rank),
                NumberUtils.getIntValueOr(point.curr_exp, 0),
                NumberUtils.getIntValueOr(point.next_level, 0),
                ByteStringUtils.utf8OrEmpty(point.next_rank),
                NumberUtils.getIntValueOr(point.next_exp, 0),
                nick);
    }

    /**
     * Quotes the string fields, so empty and null values can be told apart in logs.
     */
    @Override
    public String toString() {
        return "UserGameProfileSerial{" +
                "platId=" + platId +
                ", areaId=" + areaId +
                ", level=" + level +
                ", rank='" + rank + '\'' +
                ", exp=" + exp +
                ", next_level=" + next_level +
                ", next_rank='" + next_rank + '\'' +
                ", next_exp=" + next_exp +
                ", nick='" + nick + '\'' +
                '}';
    }
}
