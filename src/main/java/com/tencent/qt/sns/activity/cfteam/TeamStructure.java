/*
 * Holds a member-summary result: the team's three-level unit tree, the preselected unit at each
 * level with its spinner position, the team commander and the header headcounts.
 */
package com.tencent.qt.sns.activity.cfteam;

import com.tencent.qt.base.protocol.cf.cfdataproxy.CFBottomTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFMiddleTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFTopTeamInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamStructure {
    public CFTopTeamInfo topTeam;
    public int topTeamIndex;
    public List<CFTopTeamInfo> topTeams;

    public CFMiddleTeamInfo middleTeam;
    public int middleTeamIndex;

    public CFBottomTeamInfo bottomTeam;
    public int bottomTeamIndex;

    /**
     * Masked to an unsigned 32-bit value before it is compared with member user ids to pick the
     * team leader label.
     */
    public long commanderUsn;

    public CountInfo countInfo;

    public Map<Integer, List<Integer>> memberIdsByTop = new HashMap<>();
    public Map<Integer, List<Integer>> memberIdsByMiddle = new HashMap<>();

    /**
     * Package-private counts that TeamMemberFragment.showTeamInfo writes into the header.
     */
    public static class CountInfo
    {
        int unionCount;
        int bigLeaderCount;
        int viceLeaderCount;
        int midLeaderCount;
        int totalCount;
    }
}
