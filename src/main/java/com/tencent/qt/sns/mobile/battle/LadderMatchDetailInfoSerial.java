/*
 * Holds a player's ladder rank snapshot in Serializable form: current rank, icon, sub rank and
 * name, the score, and the minimum scores and identity of the current and next rank. build
 * converts a protobuf LadderMatchDetailInfo into this object and returns null when given null. The
 * constructor stores its nine arguments without checking them.
 */
package com.tencent.qt.sns.mobile.battle;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.LadderMatchDetailInfo;

import java.io.Serializable;

public class LadderMatchDetailInfoSerial implements Serializable{
	private static final long serialVersionUID = 1l;
	public int current_rank;
    public int current_rank_icon;
    public int current_sub_rank;
    public String current_rank_name;
    public int score;
    public int next_rank_minum_score;
    public String next_rank_name;
    public int next_sub_rank;
    public int curr_rank_minum_score;
    /**
     * The arguments are stored exactly as given, so direct callers can leave the String fields
     * null. build passes them through utf8OrEmpty instead.
     */
    public LadderMatchDetailInfoSerial(int current_rank, int current_rank_icon,int current_sub_rank,
            String current_rank_name, int score, int next_rank_minum_score,
            String next_rank_name, int next_sub_rank, int curr_rank_minum_score) {
        this.current_rank = current_rank;
        this.current_rank_icon = current_rank_icon;
        this.current_sub_rank = current_sub_rank;
        this.current_rank_name = current_rank_name;
        this.score = score;
        this.next_rank_minum_score = next_rank_minum_score;
        this.next_rank_name = next_rank_name;
        this.next_sub_rank = next_sub_rank;
        this.curr_rank_minum_score = curr_rank_minum_score;
    }

    /**
     * Lists eight of the nine fields, leaving out curr_rank_minum_score, and wraps the two names
     * in single quotes.
     */
    @Override
    public String toString() {
        return "LadderMatchDetailInfoSerial{" +
                "current_rank=" + current_rank +
                ", current_rank_icon=" + current_rank_icon +
                ", current_sub_rank=" + current_sub_rank +
                ", current_rank_name='" + current_rank_name + '\'' +
                ", score=" + score +
                ", next_rank_minum_score=" + next_rank_minum_score +
                ", next_rank_name='" + next_rank_name + '\'' +
                ", next_sub_rank=" + next_sub_rank +
                '}';
    }

    /**
     * Returns null for a null message, so callers must check the result. current_rank and
     * current_rank_icon go through getIntValue. The other five numeric fields use getIntValueOr
     * with an explicit default of 0.
     */
    public static LadderMatchDetailInfoSerial build(LadderMatchDetailInfo detailInfo){
        LadderMatchDetailInfoSerial detailInfoSerial = null;
        if(detailInfo != null){
            detailInfoSerial = new LadderMatchDetailInfoSerial(
                    NumberUtils.getIntValue(detailInfo.current_rank),
                    NumberUtils.getIntValue(detailInfo.current_rank_icon),
                    NumberUtils.getIntValueOr(detailInfo.current_sub_rank,0),
                    ByteStringUtils.utf8OrEmpty(detailInfo.current_rank_name),
                    NumberUtils.getIntValueOr(detailInfo.score,0),
                    NumberUtils.getIntValueOr(detailInfo.next_rank_minum_score,0),
                    ByteStringUtils.utf8OrEmpty(detailInfo.next_rank_name),
                    NumberUtils.getIntValueOr(detailInfo.next_sub_rank,0),
                    NumberUtils.getIntValueOr(detailInfo.curr_rank_minum_score,0)
            );
        }
        // This is still null when detailInfo was null.
        return detailInfoSerial;
    }
}
