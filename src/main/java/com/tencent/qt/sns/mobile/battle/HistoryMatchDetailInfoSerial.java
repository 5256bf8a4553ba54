/*
 * Copies one protobuf HistoryMatchDetailInfo match record into an object with plain Java fields
 * that implements Serializable, so the record can be stored or passed where Serializable is
 * required. The constructor reads each message field once through the NumberUtils and
 * ByteStringUtils helpers. The resulting fields are only primitives and Strings, so the object
 * keeps no reference to the message.
 */
package com.tencent.qt.sns.mobile.battle;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchDetailInfo;

import java.io.Serializable;

public class HistoryMatchDetailInfoSerial implements Serializable{
	/**
	 * A fixed version id lets previously serialized instances still deserialize as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1l;
    public int win_or_lose;
    public String map_name;
    public int game_type;
    public String game_type_name;
    public int game_mode;
    public String game_mode_name;
    public int kill_num;
    public int killed_num;
    public int ace;
    /**
     * The only fractional field, so it is read with getFloatValue instead of getIntValue.
     */
    public float k_d;
    public int experience;
    public int gold_coin;
    public int diamond;
    public int timestamp;
    public int score;
    public int gained_ladder_score; // 段位积分
    public int jmp_mode_type;

    /**
     * Room id and creation time are read with getLongValue, unlike the int counters above.
     */
    public long roomId;  // 房间ID
    public long roomCreatetime;

    /**
     * The gun fields are filled only when the message carries display_gun_info. Without it,
     * gunIconId keeps the default 0 and gunName stays null, not an empty string.
     */
    public int gunIconId;  //	枪icon id
    public String gunName;  // 枪名称

    /**
     * The message m itself is dereferenced without a check, so callers must pass a non-null
     * message.
     */
    public HistoryMatchDetailInfoSerial(HistoryMatchDetailInfo m)
    {
        this.win_or_lose = NumberUtils.getIntValue(m.win_or_lose);
        this.map_name = ByteStringUtils.utf8OrEmpty(m.map_name);
        this.game_type = NumberUtils.getIntValue(m.game_type);
        this.game_type_name = ByteStringUtils.utf8OrEmpty(m.game_type_name);
        this.game_mode = NumberUtils.getIntValue(m.game_mode);
        this.game_mode_name = ByteStringUtils.utf8OrEmpty(m.game_mode_name);
        this.kill_num = NumberUtils.getIntValue(m.kill_num);
        this.killed_num = NumberUtils.getIntValue(m.killed_num);
        this.ace = NumberUtils.getIntValue(m.ace);
        this.k_d = NumberUtils.getFloatValue(m.k_d);
        this.experience = NumberUtils.getIntValue(m.experience);
        this.gold_coin = NumberUtils.getIntValue(m.gold_coin);
        this.diamond = NumberUtils.getIntValue(m.diamond);
        this.timestamp = NumberUtils.getIntValue(m.timestamp);
        this.score = NumberUtils.getIntValue(m.score);
        this.gained_ladder_score = NumberUtils.getIntValue(m.gained_ladder_score);
        this.jmp_mode_type = NumberUtils.getIntValue(m.jmp_mode_type);
        this.roomId = NumberUtils.getLongValue(m.room_id);
        this.roomCreatetime = NumberUtils.getLongValue(m.room_createtime);
        // The nested gun message is optional, and reading its fields without this check would
        // throw NullPointerException.
        if  (m.display_gun_info != null)
        {
            this.gunIconId = NumberUtils.getIntValue(m.display_gun_info.gun_icon_id);
            this.gunName = ByteStringUtils.utf8OrEmpty(m.display_gun_info.gun_name);
        }
    }
};
