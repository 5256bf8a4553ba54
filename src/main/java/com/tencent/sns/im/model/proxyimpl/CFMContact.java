/*
 * Builds contact records from several server message shapes (relation entries, team members, user
 * info, or plain team fields) by chaining private setters that each return this. The chain ends
 * with ID, which hashes an identity string into id, and usually convert, which packs the extra
 * game fields into the inherited extr1 JSON string. parse reverses that: it restores the base
 * fields through the parent and then the extra fields from extr1. Order in a chain matters,
 * because ID's argument reads the userId field, so userId must be set earlier in the same chain.
 * The static transID methods produce the same hashes, so other code can find a contact's id
 * without building one.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.utils.MD5;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFUserInfo;
import com.tencent.qt.base.protocol.im.MemberInfo;
import com.tencent.qt.base.protocol.im.RelationInfo;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友、联系人的属性
 */
public class CFMContact extends LMContact {

    private int areaId;
    private int platId;
    private int grade;
    /**
     * Filled only by status(). convert never writes it into extr1, so it is lost on a
     * convert/parse round trip and reads 0 afterwards.
     */
    private int onlineStatus;
    private int memberCnt;
    private int position;
    private String openId;
    private int groupType;

    // ==============Parse=================== //
    @Override
    public void parse(LMContact c) {
        super.parse(c);
        // With no extr1, only the base fields are restored and the extra fields keep their current
        // values.
        if (!TextUtils.isEmpty(c.extr1)) {
            try {
                JSONObject jsonObject = new JSONObject(c.extr1);
                // optInt gives 0 and optString gives "" for a missing key, so an older or partial
                // extr1 leaves those fields at 0 or "". If the JSON cannot be parsed, the
                // exception is only printed and no extra field changes.
                areaId(jsonObject.optInt("areaId"))
                        .platId(jsonObject.optInt("platId"))
                        .grade(jsonObject.optInt("grade"))
                        .groupType(jsonObject.optInt("groupType"))
                        .memberCnt(jsonObject.optInt("memberCnt"))
                        .openId(jsonObject.optString("openId"))
                        .position(jsonObject.optInt("position"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected CFMContact convert() {
        // Every extra field except onlineStatus goes into extr1. parse reads back exactly these
        // keys, so a key renamed on one side must be renamed on the other.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("areaId", areaId);
            jsonObject.put("platId", platId);
            jsonObject.put("grade", grade);
            jsonObject.put("groupType", groupType);
            jsonObject.put("memberCnt", memberCnt);
            jsonObject.put("position", position);
            jsonObject.put("openId", openId);
            extr1 = jsonObject.toString();
            TLog.d("CFMContact", extr1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 生成ID
     */
    public static String transID(String roleId, int areaId, int platId) {
        // Plain string concatenation before hashing: roleId "abc", areaId 5, platId 1 hash the
        // text "abc51". ID(userId + areaId + platId) builds the same text, so the result matches a
        // built contact's id.
        return MD5.StrMD5(roleId + areaId + platId);
    }

    public static String transID(AccountRole.GameProfile gp) {
        return transID(gp.getRoleId(), gp.getAreaId(), gp.getPlatId());
    }

    public static String transID(String roleId, int areaId) {
        // Two-part form, matching the ID(userId + areaId) call in the CFUserInfo builder.
        return MD5.StrMD5(roleId + areaId);
    }

    public int getAreaId() {
        return areaId;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getPlatId() {
        return platId;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getGrade() {
        return grade;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    public int getPosition() {
        return position;
    }

    public String getOpenId() {
        return openId;
    }


    public CFMContact() {

    }

    private CFMContact ID(String id) {
        // Stores the MD5 of the given text, never the raw text, so callers pass the unhashed
        // identity.
        this.id = MD5.StrMD5(id);
        return this;
    }

    private CFMContact areaId(int areaId) {
        this.areaId = areaId;
        return this;
    }

    private CFMContact platId(int platId) {
        this.platId = platId;
        return this;
    }

    private CFMContact relationType(int type) {
        this.type = type;
        return this;
    }

    private CFMContact userId(String userId) {
        this.userId = userId;
        return this;
    }

    private CFMContact userName(String userName) {
        this.userName = userName;
        return this;
    }

    private CFMContact logo(String logo) {
        this.headUrl = logo;
        return this;
    }

    private CFMContact gender(int gender) {
        this.gender = gender;
        return this;
    }

    private CFMContact grade(int grade) {
        this.grade = grade;
        return this;
    }

    private CFMContact status(int status) {
        this.onlineStatus = status;
        return this;
    }

    private CFMContact memberCnt(int memberCnt) {
        this.memberCnt = memberCnt;
        return this;
    }

    private CFMContact position(int position) {
        this.position = position;
        return this;
    }

    private CFMContact groupType(int groupType) {
        this.groupType = groupType;
        return this;
    }

    private CFMContact openId(String openId) {
        this.openId = openId;
        return this;
    }


    public CFMContact build(RelationInfo ri, int areaId, int platId) {
        // Java evaluates the receiver chain before ID's argument, so the userId field read there
        // already holds relation_id. The relation type from the message is mapped through IMUtils
        // before it is stored.
        return relationType(IMUtils.mapToContactMapType(NumberUtils.getIntValue(ri.relation_type)))
                .userId(Wire.get(ri.relation_id, ""))
                .logo(ByteStringUtils.utf8OrEmpty(ri.logo))
                .gender(NumberUtils.getIntValue(ri.gender))
                .areaId(areaId)
                .platId(platId)
                .grade(NumberUtils.getIntValue(ri.level))
                .status(NumberUtils.getIntValue(ri.status))
                .userName(ByteStringUtils.utf8OrEmpty(ri.nick))
                .groupType(NumberUtils.getIntValue(ri.type))
                .memberCnt(NumberUtils.getIntValue(ri.total))
                .openId(ByteStringUtils.utf8OrEmpty(ri.open_id))
                .ID(userId + areaId + platId)
                .convert();
    }

    /**
     * 构建战队成员队员信息
     */
    public CFMContact build(MemberInfo info, int areaId, int platId) {
        // The type is always the team-member value, whatever the message says. Position comes from
        // pos, and groupType and memberCnt are left untouched.
        return relationType(ContactMapType.cfmBattleTeamMember.ordinal())
                .userId(ByteStringUtils.utf8OrEmpty(info.member_id))
                .logo(ByteStringUtils.utf8OrEmpty(info.logo))
                .gender(NumberUtils.getIntValue(info.gender))
                .areaId(areaId)
                .platId(platId)
                .grade(NumberUtils.getIntValue(info.level))
                .status(NumberUtils.getIntValue(info.status))
                .userName(ByteStringUtils.utf8OrEmpty(info.nick))
                .position(NumberUtils.getIntValue(info.pos))
                .openId(ByteStringUtils.utf8OrEmpty(info.open_id))
                .ID(userId + areaId + platId)
                .convert();
    }

    public CFMContact build(CFUserInfo userInfo, int areaId) {
        // A missing uuid becomes "". The logo is not taken from the message but derived from the
        // uuid through SNSContact's image index. No platform is set, so the id hashes only userId
        // and areaId, like the two-argument transID.
        String uuid = Wire.get(userInfo.uuid, "");
        return relationType(ContactMapType.cfcSns.ordinal())
                .userId(uuid)
                .userName(Wire.get(userInfo.nick, ""))
                .areaId(areaId)
                .grade(NumberUtils.getIntValue(userInfo.level))
                .logo(SNSContact.getUriByImageIndex(SNSContact.getImageIndexByUuid(userId)))
                .ID(userId + areaId)
                .convert();
    }

    /**
     * 战队信息
     */
    public CFMContact build(int id, String logo, String name, int memberCnt) {
        // The numeric team id becomes both userId and, hashed, the id. This builder does not call
        // convert, so extr1 is left as it was.
        return userId(NumberUtils.integerToString(id))
                .relationType(ContactMapType.cfcBattleTeam.ordinal())
                .userName(name)
                .logo(logo)
                .memberCnt(memberCnt)
                .ID(userId);
    }

}
