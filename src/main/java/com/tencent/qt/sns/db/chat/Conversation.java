/*
 * Holds one chat session as stored in the Conversation table, plus derived fields kept in step
 * with its member list. The comma-joined dst_uuid drives group naming and isContainMe: setDstUuid
 * recomputes both from session_type, and removeMember, addDstUuid and copyFrom all route changes
 * through it. TABLE_HELPER converts instances to and from rows, and copyFrom refreshes an existing
 * object in place.
 */
package com.tencent.qt.sns.db.chat;

import android.text.TextUtils;

import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Conversation
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  public static final TableHelper<Conversation> TABLE_HELPER = new ConversationTableHelper();
  public boolean isContainMe;
  public int conId;
  public int regionId;
  public boolean isAppUser;
  public int gender;
  public int pushSwitch = 0;
  public int unReadNum;
  public int searchSeq;
  public int session_type;
  public int topSwitch = 0;
  public int saveSessionSwitch = 0;

  public int showUserNameSwitch = 0;
  public String session_id;
  public String session_name;
  public String owner_uuid;
  public String temp_session_name;
  /**
   * Private so writes go through setDstUuid and the derived fields stay consistent.
   */
  private String dst_uuid;
  public String groupUserNames;
  public String regionname;
  public String gamename;
  public String last_text;
  public String inputing_text;
  public String headUrl;
  public String searchText;
  public long cur_msg_seq;
  public Date time;

  public String getGroupUserNames()
  {
    return this.groupUserNames;
  }

  /**
   * With no member list it falls back to a "GROUP" prefix on session_id; otherwise a comma after
   * the first character means more than one member, so "a,b" gives true and "a" gives false.
   */
  public boolean isGroupChat() {
    if ((this.dst_uuid == null) || (this.dst_uuid.isEmpty())) {
      if (this.session_id != null) {
        return this.session_id.startsWith("GROUP");
      }
      return false;
    }

    return this.dst_uuid.indexOf(",") > 0;
  }

  public void removeMember(String user)
  {
    List dstUuidList = ChatUtil.splitToList(this.dst_uuid);

    // dst_uuid is rewritten only when the user is listed, so removing an absent user leaves the
    // derived fields untouched.
    if (dstUuidList.contains(user)) {
      dstUuidList.remove(user);
      setDstUuid(ChatUtil.joinWithComma(dstUuidList));
    }
  }

  public String getDstUuid()
  {
    return this.dst_uuid;
  }

  /**
   * Types 2 and 5 get a display name from the joined member names in both temp_session_name and
   * groupUserNames; other types keep their earlier values. isContainMe is true for types 1 and 4
   * regardless of members, otherwise only when the list holds the current AuthorizeSession id.
   */
  public void setDstUuid(String dstUuid)
  {
    this.dst_uuid = dstUuid;
    List dstUuidList = ChatUtil.splitToList(this.dst_uuid);

    if ((this.session_type == 2) || (this.session_type == 5)) {
      this.temp_session_name = ChatUtil.joinUserNames(dstUuidList);
      this.groupUserNames = this.temp_session_name;
    }

    this.isContainMe = ((this.session_type == 1) || (this.session_type == 4) || ((!TextUtils.isEmpty(dstUuid)) && (dstUuidList.contains(AuthorizeSession.getInstance().getSessionId()))));
  }

  public void addDstUuid(List<String> newMembers)
  {
    List dstUuidList = ChatUtil.splitToList(this.dst_uuid);
    // Existing order is kept and only members not already listed are appended.
    for (String newMember : newMembers) {
      if (!dstUuidList.contains(newMember)) {
        dstUuidList.add(newMember);
      }
    }
    setDstUuid(ChatUtil.joinWithComma(dstUuidList));
  }

  /**
   * Types 2 and 5 prefer a non-empty session_name and fall back to temp_session_name; any other
   * type returns null. Types 1 and 4 also set isContainMe as a side effect.
   */
  public String getSessionName() {
    String name = null;
    if (this.session_type == 1) {
      this.isContainMe = true;
      name = this.session_name;
    } else if (this.session_type == 4) {
      this.isContainMe = true;
      name = this.session_name;
    } else if ((this.session_type == 2) || (this.session_type == 5)) {
      name = (this.session_name != null) && (!this.session_name.equals("")) ? this.session_name : this.temp_session_name;
    }

    return name;
  }

  public void copyFrom(Conversation another)
  {
    this.session_type = another.session_type;
    this.session_id = another.session_id;
    this.session_name = another.session_name;
    this.owner_uuid = another.owner_uuid;
    this.cur_msg_seq = another.cur_msg_seq;
    // Must follow the session_type copy because setDstUuid branches on it.
    setDstUuid(another.dst_uuid);
    this.time = another.time;
    this.unReadNum = another.unReadNum;
    this.conId = another.conId;
    this.regionId = another.regionId;
    this.regionname = another.regionname;
    this.gamename = another.gamename;
    this.isAppUser = another.isAppUser;
    this.inputing_text = another.inputing_text;
    this.last_text = another.last_text;
    this.headUrl = another.headUrl;
    this.gender = another.gender;
    this.pushSwitch = another.pushSwitch;
    // Replaces the isContainMe that setDstUuid just computed with the source's own value.
    this.isContainMe = another.isContainMe;
    this.searchText = another.searchText;
    this.searchSeq = another.searchSeq;
    this.topSwitch = another.topSwitch;
    this.saveSessionSwitch = another.saveSessionSwitch;
    this.showUserNameSwitch = another.showUserNameSwitch;
  }
}
