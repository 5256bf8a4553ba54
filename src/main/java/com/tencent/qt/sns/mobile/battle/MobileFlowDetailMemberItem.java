/*
 * Flattens one group member record from a game proxy response into plain public fields that
 * display code can read without touching protocol types. The constructor reads each protocol field
 * once. Numeric fields become ints through NumberUtils.getIntValue and byte-string fields become
 * Java strings through ByteStringUtils.utf8OrEmpty. It also records which group the member belongs
 * to, which the record itself does not carry.
 */
package com.tencent.qt.sns.mobile.battle;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.GroupInfo;

public class MobileFlowDetailMemberItem {

    /**
     * The group key and index come from the caller, not from the member record, so each item can
     * be tied back to the group it was listed under.
     */
    public String groupKey;

    public int groupIndex;

    public int rank;

    public String openId;

    public String nickname;

    public int level;

    public String headUrl;

    public int weaponIconId;

    public int killNum;

    public int killedNum;

    public int kd;

    public int headshotNum;

    public int aceType;

    public int score;

    public int damageValue;

    public int zombieInfectHumanCnt;

    public int killZombieByMeleeCnt;

    public int ctKillCnt;

    public int tkillCnt;

    public int winRoundCnt;

    public int weakPointDamageCnt;

    public int totalTakenDamagePercent;

    /**
     * Copies the member statistics one field at a time. Adding a new stat means declaring a field
     * above and one more copy line here.
     */
    public MobileFlowDetailMemberItem(GroupInfo.MemberInfo memberInfo, String groupKey, int groupIndex) {
        // A null record returns before any assignment, so every field keeps its Java default,
        // including groupKey and groupIndex. The item then holds null strings and zero counts
        // instead of throwing.
        if (memberInfo == null)
            return;

        this.groupKey = groupKey;
        this.groupIndex = groupIndex;
        rank = NumberUtils.getIntValue(memberInfo.rank);
        openId = ByteStringUtils.utf8OrEmpty(memberInfo.openid);
        nickname = ByteStringUtils.utf8OrEmpty(memberInfo.nickname);
        level = NumberUtils.getIntValue(memberInfo.level);
        headUrl = ByteStringUtils.utf8OrEmpty(memberInfo.headurl);
        weaponIconId = NumberUtils.getIntValue(memberInfo.weapon_iconid);
        killNum = NumberUtils.getIntValue(memberInfo.kill_num);
        killedNum = NumberUtils.getIntValue(memberInfo.killed_num);
        kd = NumberUtils.getIntValue(memberInfo.kd);
        headshotNum = NumberUtils.getIntValue(memberInfo.headshot_num);
        aceType = NumberUtils.getIntValue(memberInfo.acetype);
        score = NumberUtils.getIntValue(memberInfo.score);
        damageValue = NumberUtils.getIntValue(memberInfo.damagevalue);
        zombieInfectHumanCnt = NumberUtils.getIntValue(memberInfo.zombieinfecthuman_cnt);
        killZombieByMeleeCnt = NumberUtils.getIntValue(memberInfo.killzombiebymelee_cnt);
        ctKillCnt = NumberUtils.getIntValue(memberInfo.ctkill_cnt);
        tkillCnt = NumberUtils.getIntValue(memberInfo.tkill_cnt);
        winRoundCnt = NumberUtils.getIntValue(memberInfo.winround_cnt);
        weakPointDamageCnt = NumberUtils.getIntValue(memberInfo.weakpointdamage_cnt);
        totalTakenDamagePercent = NumberUtils.getIntValue(memberInfo.totaltakendamage_percent);
    }
}
