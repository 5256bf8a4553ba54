/*
 * Stores a group contact's owner, group type and member count as JSON in the inherited extr1
 * field, alongside the ordinary contact data. build fills these fields from a chat session
 * response and calls convert to write them into extr1. parse reads them back from another
 * contact's extr1.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSGroupContact extends SNSContact {
    public String masterId;     //群主
    public int sessionType;     //群类型
    public int memberNum;       //成员数量

    @Override
    public void convert() {
        super.convert();
        try {
            JSONObject json = null;
            try {
                if (!TextUtils.isEmpty(extr1)) {
                    json = new JSONObject(extr1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json == null) {
                json = new JSONObject();
            }
            json.put("masterId", this.masterId);
            json.put("sessionType", this.sessionType);
            json.put("memberNum", this.memberNum);
            extr1 = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Fills every field from the session info and ends with convert, so extr1 already carries the
     * group fields on return. sessionType is stored after being mapped to a conversation type.
     */
    public SNSGroupContact build(GetChatSessionRsp.ChatSession session) {
        userId = ByteStringUtils.utf8OrEmpty(session.chat_session_info.chat_session_id);
        id = SNSContact.transID(userId);
        type = ContactMapType.appGroup.ordinal();
        headUrl = ByteStringUtils.utf8OrEmpty(session.chat_session_info.session_logo);
        userName = ByteStringUtils.utf8OrEmpty(session.chat_session_info.session_name);
        masterId = ByteStringUtils.utf8OrEmpty(session.chat_session_info.owner_id);
        sessionType = IMUtils.mapToConversationType(NumberUtils.getIntValue(session.chat_session_info.session_type));
        memberNum = session.chat_session_info.total_members_num;
        convert();
        return this;
    }

    @Override
    public void parse(LMContact baseContact) {
        super.parse(baseContact);
        if (!TextUtils.isEmpty(baseContact.extr1)) {
            try {
                JSONObject json = new JSONObject(baseContact.extr1);
                masterId = json.optString("masterId");
                sessionType = json.optInt("sessionType");
                memberNum = json.optInt("memberNum");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
