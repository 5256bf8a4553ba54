/*
 * Fetches a CF team's details, its leader hierarchy and its member list from a data proxy over the
 * network engine. It decodes the Wire protobuf replies and reports results to two listeners. One
 * shared instance keeps the last decoded team detail and the member-list paging state (startIndex,
 * hasMore) between calls. The summary handler reads that cached detail to fill the commander and
 * member counts and to find the unit matching the team's clanUnitId, so a successful queryTeamInfo
 * reply should arrive before queryMemberSummary's reply. Member-list pages move startIndex forward
 * by each page's size until the server flags the last page, then start again at 1.
 */
package com.tencent.qt.sns.activity.cfteam;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFBottomTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFMiddleTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFTopTeamInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.MemberInfoItem;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamMemberListReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamMemberListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamMemberListSummaryReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamMemberListSummaryRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_err_code;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class TeamInfoManager {

  /**
   * On timeout, error results, or a zero clan key, this is called with success false, null strings
   * and zero numbers.
   */
  public interface OnCFTeamListener {
    public void onTeamInfo(boolean success, String name, String desc, int id, int memberCount);
  }

  /**
   * onMemberSummary gets -1 on timeout, the server code on failure, and a structure only when the
   * result is 0. Every onMemberList call in this class passes the manager's hasMore flag as its
   * last argument.
   */
  public interface OnTeamMemberListener {
    public void onMemberSummary(int result, TeamStructure structure);

    public void onMemberList(int result, List<TeamMemberInfo> list, boolean isEnd, boolean isLeader);
  }

  /**
   * Each setter replaces the previous listener, and every handler checks for null before calling
   * back.
   */
  private OnCFTeamListener cfTeamListener;
  private OnTeamMemberListener memberListener;

  public void setCFTeamListener(OnCFTeamListener listener) {
    cfTeamListener = listener;
  }

  public void setTeamMemberListener(OnTeamMemberListener listener) {
    memberListener = listener;
  }

  /**
   * Created lazily by the synchronized getInstance, so all callers share one cached detail and one
   * paging state.
   */
  public static TeamInfoManager instance = null;
  /**
   * Null until a team-info reply with result 0 and a nonzero clan key arrives, and null again
   * after reset.
   */
  private CFTeamDetail teamDetail;

  public static synchronized TeamInfoManager getInstance() {
    if(instance == null) {
      instance = new TeamInfoManager();
    }

    return instance;
  }

  public CFTeamDetail getTeamDetail() {
    return teamDetail;
  }

  /**
   * Clears the cached detail too, so a later summary reply will not use the previous team's
   * masterUsn, memberCount or clanUnitId.
   */
  public void reset() {
	  startIndex = 1;
	  teamDetail = null;
	  hasMore = false;
  }
  
  /**
   * match accepts every command, so onMessage decodes any message delivered to this handler as a
   * team-info reply.
   */
  private MessageHandler teamInfoHandler = new MessageHandler() {
    @Override
    public boolean match(int i, int i1, int i2) {
      return true;
    }

    @Override
    public void onTimeout(Request request) {
      TLog.error("TeamInfoMgr", "query team info timeout");

      if(cfTeamListener != null) {
        cfTeamListener.onTeamInfo(false, null, null, 0, 0);
      }
    }

    @Override
    public void onMessage(Request request, Message message) {
      if(!match(message.command, message.subcmd, message.sequenceNumber)) {
        return;
      }

      try {

        // If parsing or decoding throws, the exception is only logged and the listener gets no
        // callback.
        QueryCFTeamInfoRes res = QTWire.getWire().parseFrom(message.payload, QueryCFTeamInfoRes.class);
        int result = Wire.get(res.result, QueryCFTeamInfoRes.DEFAULT_RESULT);
        if(result == 0) {
          int clanKey = Wire.get(res.clankey, QueryCFTeamInfoRes.DEFAULT_CLANKEY);
          // A zero clan key with result 0 means the user has no team, and it is reported to the
          // listener the same way as a failure.
          if(clanKey == 0) {
            TLog.info("TeamInfoMgr", "not in a team");
            if(cfTeamListener != null) {
              cfTeamListener.onTeamInfo(false, null, null, 0, 0);
            }
          } else {
            // An existing detail object is reused and every field below is overwritten in place.
            if(teamDetail == null) {
              teamDetail = new CFTeamDetail();
            }
            teamDetail.name = Wire.get(res.clanname, QueryCFTeamInfoRes.DEFAULT_CLANNAME).utf8();
            teamDetail.desc = "";
            teamDetail.masterName = Wire.get(res.mastername, QueryCFTeamInfoRes.DEFAULT_MASTERNAME).utf8();
            teamDetail.memberCount = Wire.get(res.membercount, QueryCFTeamInfoRes.DEFAULT_MEMBERCOUNT);
            teamDetail.maxMemberCount = Wire.get(res.maxmembercount, QueryCFTeamInfoRes.DEFAULT_MAXMEMBERCOUNT);
            teamDetail.clanKey = Wire.get(res.clankey, QueryCFTeamInfoRes.DEFAULT_CLANKEY);
            teamDetail.createDate = Wire.get(res.createdate, QueryCFTeamInfoRes.DEFAULT_CREATEDATE).utf8();
            teamDetail.domain = Wire.get(res.domain, QueryCFTeamInfoRes.DEFAULT_DOMAIN).utf8();
            // joinMinGrade and clanLevel fall back to an empty string instead of a class default
            // constant.
            teamDetail.joinMinGrade = Wire.get(res.joinmingrade, "");
            teamDetail.activePoint = Wire.get(res.activepoint, QueryCFTeamInfoRes.DEFAULT_ACTIVEPOINT);
            teamDetail.clanLevel = Wire.get(res.clanlevel, "");
            teamDetail.winCount = Wire.get(res.wincount, QueryCFTeamInfoRes.DEFAULT_WINCOUNT);
            teamDetail.loseCount = Wire.get(res.losecount, QueryCFTeamInfoRes.DEFAULT_LOSECOUNT);
            teamDetail.drawCount = Wire.get(res.drawcount, QueryCFTeamInfoRes.DEFAULT_DRAWCOUNT);
            teamDetail.winPercent = Wire.get(res.win_percent, QueryCFTeamInfoRes.DEFAULT_WIN_PERCENT);
            teamDetail.intro = Wire.get(res.intro, QueryCFTeamInfoRes.DEFAULT_INTRO).utf8();
            teamDetail.notice = Wire.get(res.notice, QueryCFTeamInfoRes.DEFAULT_NOTICE).utf8();
            // Masking reads the 32-bit value as unsigned; for example -1 becomes 4294967295.
            teamDetail.masterUsn = ((long)Wire.get(res.masterusn, QueryCFTeamInfoRes.DEFAULT_MASTERUSN)) & 0xffffffffL;
            teamDetail.clanUnitId = Wire.get(res.clanunitid, QueryCFTeamInfoRes.DEFAULT_CLANUNITID);

            TLog.info("TeamInfoMgr", "team detail: name[%s] leader[%s] member[%d]", teamDetail.name,
                    teamDetail.masterName, teamDetail.memberCount);
            TLog.info("TeamInfoMgr", "team id[%d] unit id[%d]", teamDetail.clanKey, teamDetail.clanUnitId);
            if(cfTeamListener != null) {
              cfTeamListener.onTeamInfo(true, teamDetail.name, teamDetail.desc, teamDetail.clanKey,
                      teamDetail.memberCount);
            }
          }
        } else {
          TLog.info("TeamInfoMgr", "query team info failed, result[%d]", result);
          if(cfTeamListener != null) {
            cfTeamListener.onTeamInfo(false, null, null, 0, 0);
          }
        }

      } catch (Exception e) {
        TLog.logException(e);
      }
    }
  };

  /**
   * Only accepts the data proxy command with the member-summary subcommand; other messages are
   * ignored in onMessage.
   */
  private MessageHandler memberSummaryHandler = new MessageHandler() {
    @Override
    public boolean match(int cmd, int subcmd, int sn) {
      return cmd == cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue()
          && subcmd == cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLISTSUMMARY.getValue();
    }

    @Override
    public void onTimeout(Request request) {
      TLog.error("TeamInfoMgr", "query member summary timeout");

      if(memberListener != null) {
        memberListener.onMemberSummary(-1, null);
      }
    }

    @Override
    public void onMessage(Request request, Message message) {
      if(!match(message.command, message.subcmd, message.sequenceNumber)) {
        return;
      }

      try {
        QueryCFTeamMemberListSummaryRes res = QTWire.getWire().parseFrom(message.payload, QueryCFTeamMemberListSummaryRes.class);
        int result = Wire.get(res.result, QueryCFTeamMemberListSummaryRes.DEFAULT_RESULT);
        if(result == 0) {

          TeamStructure structure = new TeamStructure();
          structure.countInfo = new TeamStructure.CountInfo();
          structure.countInfo.unionCount = Wire.get(res.union_team_leader_num,
                  QueryCFTeamMemberListSummaryRes.DEFAULT_UNION_TEAM_LEADER_NUM);
          structure.countInfo.bigLeaderCount = Wire.get(res.big_team_leader_num,
                  QueryCFTeamMemberListSummaryRes.DEFAULT_BIG_TEAM_LEADER_NUM);
          structure.countInfo.midLeaderCount = Wire.get(res.middle_team_leader_num,
                  QueryCFTeamMemberListSummaryRes.DEFAULT_MIDDLE_TEAM_LEADER_NUM);

          // When the reply has no cf_team_info, the top-level list falls back to the default item
          // list.
          structure.topTeams = res.cf_team_info != null
                  ? Wire.get(res.cf_team_info.item_list, CFTeamInfo.DEFAULT_ITEM_LIST)
                  : CFTeamInfo.DEFAULT_ITEM_LIST;

          // totalCount is the member count minus one (the commander) minus all leaders. Example:
          // 50 members, 1 union, 2 big and 5 middle leaders gives 50-1-8 = 41. Without a cached
          // detail, this method sets neither commanderUsn nor totalCount.
          if(teamDetail != null) {
            structure.commanderUsn = teamDetail.masterUsn;
            structure.countInfo.totalCount = teamDetail.memberCount - 1
                    - (structure.countInfo.unionCount + structure.countInfo.bigLeaderCount
                    + structure.countInfo.midLeaderCount);
          }

          // Walks top to middle to bottom units. It maps each top unit id to its middle unit ids
          // and each middle unit id to its bottom unit ids. A unit with no children gets no map
          // entry.
          for(int i = 0; i < structure.topTeams.size(); i++) {
            CFTopTeamInfo top = structure.topTeams.get(i);
            TLog.debug("TeamInfoMgr", "topTeam[%d]id[%d]", i, top.topunit);
            List<CFMiddleTeamInfo> middleList = Wire.get(top.item_list, CFTopTeamInfo.DEFAULT_ITEM_LIST);
            List<Integer> midUnitIds = new ArrayList<Integer>();
            for(int j = 0; j < middleList.size(); j++) {
              CFMiddleTeamInfo mid = middleList.get(j);
              midUnitIds.add(mid.middleunit);
              TLog.debug("TeamInfoMgr", "midTeam[%d]id[%d]", j, mid.middleunit);

              List<CFBottomTeamInfo> bottomList = Wire.get(mid.item_list, CFMiddleTeamInfo.DEFAULT_ITEM_LIST);
              List<Integer> botUnitIds = new ArrayList<Integer>();
              for(int k = 0; k < bottomList.size(); k++) {
                botUnitIds.add(bottomList.get(k).bottomunit);
                TLog.debug("TeamInfoMgr", "unit[%d]id[%d]", k, bottomList.get(k).bottomunit);
                // Records where the bottom unit equal to the cached clanUnitId sits, with its
                // three indices. If several bottom units match, the last one visited wins, and
                // none is recorded when no detail is cached.
                if(teamDetail != null && bottomList.get(k).bottomunit == teamDetail.clanUnitId) {
                  structure.bottomTeam = bottomList.get(k);
                  structure.bottomTeamIndex = k;
                  structure.middleTeam = mid;
                  structure.middleTeamIndex = j;
                  structure.topTeam = top;
                  structure.topTeamIndex = i;
                }
              }

              if(botUnitIds.size() != 0) {
                structure.memberIdsByMiddle.put(mid.middleunit, botUnitIds);
              }
            }

            if(midUnitIds.size() != 0) {
              structure.memberIdsByTop.put(top.topunit, midUnitIds);
            }
          }


          // Logs the raw reply fields, which are the boxed values before any defaults are applied.
          TLog.info("TeamInfoMgr", "summary:union[%d] big[%d] mid[%d], unionCnt[%d]",
                  res.union_team_leader_num, res.big_team_leader_num, res.middle_team_leader_num,
                  structure.topTeams.size());

          if(memberListener != null) {
            memberListener.onMemberSummary(result, structure);
          }

        } else {
          TLog.error("TeamInfoMgr", "query member summary fail: " + result);
          if(memberListener != null) {
            memberListener.onMemberSummary(result, null);
          }
        }
      } catch(Exception e) {
        TLog.logException(e);
      }
    }
  };

  /**
   * Only accepts the data proxy command with the member-list subcommand.
   */
  private MessageHandler memberListHandler = new MessageHandler() {
    @Override
    public boolean match(int cmd, int subcmd, int sn) {
      return cmd == cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue()
          && subcmd == cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLIST.getValue();
    }

    @Override
    public void onTimeout(Request request) {
      TLog.error("TeamInfoMgr", "query member list timeout");

      if(memberListener != null) {
        // A timeout leaves startIndex and hasMore unchanged, so the same page can be requested
        // again.
        memberListener.onMemberList(-1, null, false, false) ;
      }
    }

    @Override
    public void onMessage(Request request, Message message) {
      if(!match(message.command, message.subcmd, message.sequenceNumber)) {
        return;
      }

      try {
        QueryCFTeamMemberListRes res = QTWire.getWire().parseFrom(message.payload, QueryCFTeamMemberListRes.class);
        int result = Wire.get(res.result, QueryCFTeamMemberListRes.DEFAULT_RESULT);
        if(result == 0) {
          List<MemberInfoItem> memberList = Wire.get(res.item_list, QueryCFTeamMemberListRes.DEFAULT_ITEM_LIST);
          List<TeamMemberInfo> tmList = toTeamMemberInfos(memberList);

          // A flag of 2 marks the last page and 1 marks a page with more after it. Any other value
          // gives no callback and no paging change.
          int end = Wire.get(res.item_pos_flag, QueryCFTeamMemberListRes.DEFAULT_ITEM_POS_FLAG);
          TLog.info("TeamInfoMgr", "size[%d] end[%d]", memberList.size(), end);
          if(end == 2) {
            // end
        	  startIndex = 1;
            if(memberListener != null){
              memberListener.onMemberList(result, tmList, true, hasMore);
            }
          } else if(end == 1) {
            // The next request starts after the members just received; for example, 20 items from
            // startIndex 1 move it to 21.
            startIndex += memberList.size();
            // Stays true until a query is next sent from index 1, so the final page's callback can
            // report that earlier pages existed.
            hasMore = true;

            if(memberListener != null) {
              memberListener.onMemberList(result, tmList, false, hasMore);
            }
          }

        } else if(result == cf_data_proxy_err_code.ERR_CODE_QUERY_CF_USER_END_NO_DATA.getValue()) {
          // last page but list is empty
          startIndex = 1;
          // The server signals an end with no data, so paging restarts at 1 and the list passed on
          // is null.
          if(memberListener != null) {
            memberListener.onMemberList(result, null, true, hasMore);
          }
        } else {
          TLog.error("TeamInfoMgr", "query member list failed:" + result);
          if(memberListener != null) {
            // For other error codes, startIndex and hasMore are left as they were.
            memberListener.onMemberList(result, null, false, false);
          }
        }
      } catch(Exception e) {
        TLog.logException(e);
      }

    }
  };

  /**
   * This is a 1-based position in the member list. It is written by queryMemberList and by the
   * list handler, and any new query starts where the last page ended unless reset is passed.
   */
  private int startIndex = 1;
  private boolean hasMore;

  /**
   * Returns true unless sendRequest returned -1 or building and sending threw an exception. The
   * reply is handled by teamInfoHandler.
   */
  public boolean queryTeamInfo(String uuid, int areaId) {
    boolean sent;
    try {
      QueryCFTeamInfoReq.Builder req = new QueryCFTeamInfoReq.Builder();
      req.uuid(ByteString.encodeUtf8(uuid));
      req.area_id(areaId);

      byte[] data = req.build().toByteArray();
      int ret = NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
              cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMINFO.getValue(), data, teamInfoHandler);
      sent = ret != -1 ? true : false;
    } catch(Exception e) {
      TLog.logException(e);
      return false;
    }

    return sent;
  }

  /**
   * Nothing reports whether the send succeeded; the outcome only comes through
   * memberSummaryHandler's callbacks.
   */
  public void queryMemberSummary(String uuid, int areaId, int clanKey) {
    try {
      QueryCFTeamMemberListSummaryReq.Builder req = new QueryCFTeamMemberListSummaryReq.Builder();
      req.uuid(ByteString.encodeUtf8(uuid));
      req.area_id(areaId);
      req.clankey(clanKey);

      byte[] data = req.build().toByteArray();
      NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
              cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLISTSUMMARY.getValue(), data,
              memberSummaryHandler);
      TLog.info("TeamInfoMgr", "query structure team[%d]", clanKey);
    }
    catch(Exception e) {
      TLog.logException(e);
    }
  }

  /**
   * Pass reset as true to start a unit's list from the first member. Otherwise the request
   * continues from the position the last page left, asking for up to 20 members.
   */
  public void queryMemberList(String uuid, int clanKey, int areaId, int unitId, boolean reset) {
    try {
      QueryCFTeamMemberListReq.Builder req = new QueryCFTeamMemberListReq.Builder();
      req.uuid(ByteString.encodeUtf8(uuid));
      req.clankey(clanKey);
      req.area_id(areaId);
      req.bottomunit(unitId);
      if(reset) {
        startIndex = 1;
      }
      req.start_idx(startIndex);
      req.seq_num(20);

      // hasMore is cleared whenever a query starts from index 1, including after the handler reset
      // startIndex at the end of a list.
      if(startIndex == 1) {
        hasMore = false;
      }

      byte[] data = req.build().toByteArray();
      NetworkEngine.shareEngine().sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
              cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLIST.getValue(), data, memberListHandler);
      TLog.info("TeamInfoMgr", "team[%d] area[%d] unit[%d] start[%d]", clanKey, areaId, unitId, startIndex);
    }
    catch(Exception e) {
      TLog.logException(e);
    }
  }

  /**
   * Builds a new list with one TeamMemberInfo per item, in the same order; an empty input gives an
   * empty list.
   */
  private List<TeamMemberInfo> toTeamMemberInfos(List<MemberInfoItem> items) {
    List<TeamMemberInfo> list = new ArrayList<TeamMemberInfo>();

    for(int i = 0; i < items.size(); i++) {
      TeamMemberInfo info = new TeamMemberInfo();
      // The user id is read as an unsigned 32-bit value, the same masking used for masterUsn.
      info.userId = ((long)Wire.get(items.get(i).usn, MemberInfoItem.DEFAULT_USN)) & 0xffffffffL;
      info.nickname = Wire.get(items.get(i).nick, MemberInfoItem.DEFAULT_NICK).utf8();
      info.avatarUrl = Wire.get(items.get(i).rank, MemberInfoItem.DEFAULT_RANK).utf8();
      info.contribution = Wire.get(items.get(i).contributionpoint, MemberInfoItem.DEFAULT_CONTRIBUTIONPOINT);

      list.add(info);
    }

    return list;
  }
}
