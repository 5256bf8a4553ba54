/*
 * Extends a stored conversation record so it can be cached by session_id, filled either from the
 * conversation DAO or from two server calls. A fresh load (fromNet 0) requests the session info.
 * If the mapped session type is not 1, parseFromNetWork returns DataStateNEEDMORE, and the caller
 * then pages through the members with nonzero fromNet. Member user ids gather in mTempList until
 * the server reports completion, then are stored comma-joined through setDstUuid. Disk writes
 * insert a new row or update an existing one while keeping the stored cur_msg_seq.
 */
package com.tencent.qt.sns.datacenter.models;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.GetChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberReq;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberRsp;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_cmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_subcmd_types;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.ConversationDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class CacheConversation extends Conversation implements BaseCacheData {
    private static final String TAG = "CacheConversation";
    /**
     * Start id for the next member page, taken from next_start_id and reset to 0 before the member
     * phase and after it finishes.
     */
    private int start_index = 0;
    /**
     * Member user ids gathered across pages until the list is complete.
     */
    private List<String> mTempList = new ArrayList<String>();

    @Override
    public boolean isDataValid() {
        // Readiness rests only on a nonempty session name; readFromDisk uses this, so a stored row
        // without a name counts as a failed read.
        return getSessionName() != null && !getSessionName().equals("");
    }

    @Override
    public String getKey() {
        return session_id;
    }

    @Override
    public void setKey(String key) {
        this.session_id = key;
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void saveToDisk() {
        ConversationDao dao = (ConversationDao) DataCenter.getInstance().getDaoFor(this);
        if (null != dao) {
            Conversation conversation = dao.getConversation(session_id);
            if (conversation == null) {
                dao.insertConversation(this);
            } else {
                // The stored cur_msg_seq is copied in before the update, so refreshing this record
                // never overwrites the message sequence already held on disk.
                this.cur_msg_seq = conversation.cur_msg_seq;
                dao.updateConversation(this);
            }
        }

    }

    @Override
    public DataState readFromDisk() {
        ConversationDao dao = (ConversationDao) DataCenter.getInstance().getDaoFor(this);
        if (null != dao) {
            Conversation conversation = dao.getConversation(session_id);
            if (conversation != null) {
                // Overwrites this object's fields with the stored row before checking them.
                copyFrom(conversation);
                return isDataValid() ? DataState.DataStateSUCCESS : DataState.DataStateFAIL;
            }
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public int getFromNetWork(MessageHandler messageHandler, int fromNet) {
        byte[] body = null;
        int requestId = 0;

        if (0 == fromNet) {
            GetChatSessionReq.Builder build = new GetChatSessionReq.Builder();
            List<ByteString> sessionIdList = new ArrayList<ByteString>();
            // Asks for exactly one session, this object's own.
            sessionIdList.add(ByteString.encodeUtf8(session_id));
            build.chat_session_id_list(sessionIdList);
            build.user_id(ByteString.encodeUtf8(AuthorizeSession.getInstance().getSessionId()));
            body = build.build().toByteArray();
            requestId = NetworkEngine.shareEngine().sendRequest(
                    chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(),
                    chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO.getValue(), body,
                    messageHandler);
        } else {
            GetChatMemberReq.Builder req = new GetChatMemberReq.Builder();
            req.chat_session_id(ByteString.encodeUtf8(session_id));
            req.start_id(start_index);
            body = req.build().toByteArray();
            requestId = NetworkEngine.shareEngine().sendRequest(
                    datasvr_chat_cmd_types.CMD_DATASVR_CHAT.getValue(),
                    datasvr_chat_subcmd_types.SUBCMD_GET_CHAT_MEMBERS.getValue(), body,
                    messageHandler);
        }

        return requestId;
    }

    @Override
    public DataState parseFromNetWork(Message message, int fromNet) {
        if (0 == fromNet) {
            try {
                GetChatSessionRsp rsp = QTWire.getWire().parseFrom(message.payload, GetChatSessionRsp.class);

                int result = Wire.get(rsp.result, GetChatSessionRsp.DEFAULT_RESULT);
                if (result == 0) {
                    List<GetChatSessionRsp.ChatSession> session_list_list = Wire.get(rsp.chat_session_list,
                            GetChatSessionRsp.DEFAULT_CHAT_SESSION_LIST);
                    // Only the first returned session is examined, and it must carry this object's
                    // session_id or the parse fails.
                    if (session_list_list.size() == 0) {
                        return DataState.DataStateFAIL;
                    }
                    GetChatSessionRsp.ChatSession sessionInfo = session_list_list.get(0);
                    ChatSessionInfo session_info = sessionInfo.chat_session_info;
                    if (!Wire.get(session_info.chat_session_id,
                            ChatSessionInfo.DEFAULT_CHAT_SESSION_ID).utf8().equals(session_id)) {
                        return DataState.DataStateFAIL;
                    }

                    session_type = ChatUtil.toSessionIndex(Wire.get(session_info.session_type,
                            ChatSessionInfo.DEFAULT_SESSION_TYPE));
                    session_name = Wire.get(session_info.session_name,
                            ChatSessionInfo.DEFAULT_SESSION_NAME).utf8();
                    owner_uuid = Wire.get(session_info.owner_id, ChatSessionInfo.DEFAULT_OWNER_ID)
                            .utf8();
                    headUrl = Wire.get(session_info.session_logo,
                            ChatSessionInfo.DEFAULT_SESSION_LOGO).utf8();
                    // A missing or empty logo is stored as an empty string.
                    headUrl = TextUtils.isEmpty(headUrl) ? "" : headUrl;

                    // Type 1, as mapped by ChatUtil.toSessionIndex, needs no member list, so the
                    // load ends here.
                    if (this.session_type == 1) {
                        return DataState.DataStateSUCCESS;
                    }
                    // Resets paging state so the member phase starts from the first page.
                    start_index = 0;
                    mTempList.clear();
                    return DataState.DataStateNEEDMORE;
                }
                // A nonzero result is logged and falls through to failure.
                TLog.e(TAG, "result = " + result);
            } catch (IOException e) {
                TLog.printStackTrace(e);
            }
        } else {
            try {
                GetChatMemberRsp rsp = QTWire
                        .getWire().parseFrom(message.payload, GetChatMemberRsp.class);
                int result = Wire.get(rsp.result, GetChatMemberRsp.DEFAULT_RESULT);
                if (result == 0) {
                    if (!Wire.get(rsp.chat_session_id, GetChatMemberRsp.DEFAULT_CHAT_SESSION_ID)
                            .utf8().equals(session_id)) {
                        return DataState.DataStateFAIL;
                    }
                    // When query_completed is 1, this last page's members are appended, then
                    // everything gathered is joined and stored, and the paging state is reset.
                    if (Wire.get(rsp.query_completed, GetChatMemberRsp.DEFAULT_QUERY_COMPLETED) == 1) {
                        for (ChatMemberInfo info : rsp.session_members.members_list) {
                            mTempList.add(Wire.get(info.user_id,
                                    ChatMemberInfo.DEFAULT_USER_ID).utf8());
                        }
                        setDstUuid(ChatUtil.joinWithComma(mTempList));
                        mTempList.clear();
                        start_index = 0;
                        return DataState.DataStateSUCCESS;
                    } else {
                        // Incomplete query: record where the next page starts, then keep this
                        // page's members for later.
                        start_index = Wire.get(rsp.next_start_id, GetChatMemberRsp.DEFAULT_NEXT_START_ID);
                        for (ChatMemberInfo info : rsp.session_members.members_list) {
                            mTempList.add(Wire.get(info.user_id,
                                    ChatMemberInfo.DEFAULT_USER_ID).utf8());
                        }
                        return DataState.DataStateNEEDMORE;
                    }
                }
                else if (result == 3) {
                    // Result 3 also ends the member phase, storing whatever was gathered so far;
                    // for example, two pages followed by a result of 3 store the members from
                    // those two pages.
                    setDstUuid(ChatUtil.joinWithComma(mTempList));
                    mTempList.clear();
                    start_index = 0;
                    return DataState.DataStateSUCCESS;
                }
                else {
                    TLog.log(TAG, "result = " + result + "," + (String) null);
                }
            } catch (IOException e) {
                TLog.printStackTrace(e);
            }
        }
        // Non-matching replies, nonzero results and IOExceptions all end up here as failure.
        return DataState.DataStateFAIL;
    }
}
