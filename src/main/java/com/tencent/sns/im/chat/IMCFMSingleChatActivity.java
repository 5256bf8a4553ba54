/*
 * One-to-one chat screen with another game role. launch encodes the peer roleId, a fixed
 * sessionType of 13 and selfUuid into a cfpage URI, and initPreMain parses them back.
 * prepareSession loads the selected game profile, looks up the peer's cached contact and derives
 * the session and conversation ids. loadConversation fills in the peer id, the contact id, the
 * name and the avatar when they are missing. sendMessage appends the message locally and passes a
 * Param through chatProfile to LatteChatManager.fetchMessages.
 */
package com.tencent.sns.im.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.im.ChatMsgInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.sns.im.IMIdUtils;
import com.tencent.sns.im.conversation.IMCFMConversationSettingActivity;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.CFMMessage;
import com.tencent.sns.im.model.proxyimpl.CFMSingleChatProfile;

import okio.ByteString;

public class IMCFMSingleChatActivity extends IMBaseChatActivity {
    /**
     * The peer's role id. It comes from the URI or is recovered from conversation.sessionId in
     * loadConversation.
     */
    private String roleId;
    private CFMSingleChatProfile chatProfile;
    /**
     * Looked up in prepareSession with roleId as it stands at that point. It stays null when the
     * contact is not cached.
     */
    private CFMContact contact;


    @Override
    public LMMessage createImageMessage(String filePath, int fromType) {
        return createLocalMessage(filePath, fromType);
    }

    public static void launch(Context context, String roleIdTemp, String sUuid) {
        String uriStr = buildUri(roleIdTemp, sUuid);
        TLog.log("IMCFMSingleChatActivity", "launch uriStr:" + uriStr);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(uriStr));
        context.startActivity(it);
    }

    protected static String buildUri(String roleIdTemp, String sUuid) {
        return new Uri.Builder().scheme("cfpage").authority("im_cfm_single_chat")
                .appendQueryParameter("roleId", roleIdTemp)
                .appendQueryParameter("sessionType", NumberUtils.integerToString(13))
                .appendQueryParameter("selfUuid", sUuid).build().toString();
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        // A missing or malformed URI is caught and printed. sessionType falls back to 0 when the
        // parameter does not parse.
        try {
            Uri uri = SafeIntent.getDataSafe(getIntent());
            sessionType = NumberUtils.parseIntOr(uri.getQueryParameter("sessionType"), 0);
            selfUuid = uri.getQueryParameter("selfUuid");
            roleId = uri.getQueryParameter("roleId");
            TLog.log("IMCFMSingleChatActivity", "mSessionType:" + sessionType + ",curUserId:" + selfUuid + ";mRoleId:" + roleId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false, with a log line, only when no game profile is selected; otherwise it returns
     * true. The ids are computed only if conversationId is still empty.
     */
    @Override
    public boolean prepareSession() {
        gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
        if (gameProfile == null) {
            TLog.e("IMChat", "curRole is null");
            return false;
        }

        String contactId = CFMContact.transID(roleId, gameProfile.getAreaId(), gameProfile.getPlatId());
        contact = LatteContactManager.getInstance().getContactById(CFMContact.class, contactId);

        if (TextUtils.isEmpty(conversationId)) {
            // The session id combines our own role id with the peer's. loadConversation later uses
            // it to recover the peer id.
            sessionId = IMIdUtils.joinIdsUnderscore(gameProfile.getRoleId(), roleId);
            ownerId = CFMContact.transID(gameProfile);
            conversationId = IMIdUtils.makeHashedIdKey(ownerId, sessionId, sessionType);
        }
        return true;
    }

    @Override
    protected void initChatView() {
        super.initChatView();
        chatView.setSelfUserId(gameProfile.getRoleId());
        chatProfile = new CFMSingleChatProfile();
    }

    @Override
    protected void onMoreClicked() {
        super.onMoreClicked();
        // Only the conversation id is passed, unlike the group chat.
        IMCFMConversationSettingActivity.start(this, conversationId);
    }

    @Override
    protected void loadConversation() {
        super.loadConversation();
        if (conversation != null) {
            try {
                // Recovers the peer id from the session id by removing our own role id, for
                // launches without roleId.
                if (TextUtils.isEmpty(roleId) && gameProfile != null) {
                    roleId = IMIdUtils.getOtherIdUnderscore(conversation.sessionId, gameProfile.getRoleId());
                }
                // Stores the contact id once, so later loads skip this save.
                if (!TextUtils.isEmpty(roleId) && TextUtils.isEmpty(conversation.contactId) && gameProfile != null) {
                    String contactId = CFMContact.transID(roleId, gameProfile.getAreaId(), gameProfile.getPlatId());
                    conversation.contactId = contactId;
                    LatteChatManager.getInstance().saveConversation(conversation);
                }
                // Refills only when both name and headUrl are empty. The conversation is saved
                // even when contact is null.
                if (TextUtils.isEmpty(conversation.name) && TextUtils.isEmpty(conversation.headUrl)) {
                    if (contact != null) {
                        conversation.name = contact.userName;
                        conversation.headUrl = contact.headUrl;
                    }
                    LatteChatManager.getInstance().saveConversation(conversation);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void bindChatListeners() {
        super.bindChatListeners();
    }

    @Override
    protected void unregisterListeners() {
        super.unregisterListeners();
    }

    /**
     * Returns null, discarding the built message, when the profile or selfUuid is missing. The
     * receiver is the peer roleId. desc reads conversation.type, so the conversation must be
     * loaded.
     */
    public CFMMessage createLocalMessage(String content, int fromType) {
        CFMMessage message = new CFMMessage();
        message.content = content;
        message.status = 1;
        message.creatTime = System.currentTimeMillis();
        message.type = fromType;
        message.conversationId = conversationId;
        message.msgFrom = 0;
        message.build();
        if (gameProfile == null || TextUtils.isEmpty(selfUuid)) {
            return null;
        }
        message.senderId = gameProfile.getRoleId();
        message.senderName = gameProfile.getRoleNickName();
        message.receiverId = roleId;
        message.isSendBySelf = true;
        message.desc = message.getDesc(message, conversation.type, true);
        return message;
    }

    /**
     * Shows the message before the network call. Param carries both sender and receiver role ids
     * plus the account's openId, area and platform. The local gameProfile shadows the field, which
     * is why the field is reached through this.
     */
    @Override
    public void sendMessage(LMMessage msg) {
        if (msg != null) {
            ChatMsgInfo.Builder builder = new ChatMsgInfo.Builder();
            builder.send_id(gameProfile.getRoleId()).msg_body(ByteString.of(buildMsgInfo(msg.content, msg.type).toByteArray()));
            UserGameProfile gameProfile = this.gameProfile.getProfile();
            builder.send_name(gameProfile.nick);
            builder.send_icon(gameProfile.gameheadimgurl);
            builder.send_level(gameProfile.level);

            CFMSingleChatProfile.Param param = new CFMSingleChatProfile.Param();
            param.userId = selfUuid;
            param.openId = this.gameProfile.getOpenId();
            param.areaId = this.gameProfile.getAreaId();
            param.platId = this.gameProfile.getPlatId();
            param.sender = this.gameProfile.getRoleId();
            param.receiver = roleId;
            param.msgInfo = builder.build();

            if (msg instanceof CFMMessage) {
                param.message = (CFMMessage) msg;
            }

            conversation.addMessage(msg);
            refreshMessageList();
            LatteChatManager.getInstance().fetchMessages(chatProfile, param);
        }
    }

    @Override
    public String getUserNickName(String id) {
        if (gameProfile == null) {
            return null;
        }
        String contactId = CFMContact.transID(id, gameProfile.getAreaId(), gameProfile.getPlatId());
        CFMContact contact = LatteContactManager.getInstance().getContactById(CFMContact.class, contactId);
        if (contact != null) {
            return contact.headUrl;
        }
        return null;
    }

}
