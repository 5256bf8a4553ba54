/*
 * Group chat screen for a game-role group. launch encodes groupId, groupType, a fixed sessionType
 * of 14 and selfUuid into a cfpage URI, and initPreMain reads them back into fields.
 * prepareSession takes the selected game profile and derives ownerId, sessionId and conversationId
 * from it. loadConversation fills in missing group details from the contact cache. sendMessage
 * shows the message locally and then hands a Param to LatteChatManager.fetchMessages through
 * chatProfile. initChatView, createLocalMessage and sendMessage read gameProfile, so they depend
 * on prepareSession having set it.
 */
package com.tencent.sns.im.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.better.runtime.annotation.TestIntent;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.im.ChatMsgInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.sns.im.IMIdUtils;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.conversation.IMCFMConversationSettingActivity;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.CFMGroupChatProfile;
import com.tencent.sns.im.model.proxyimpl.CFMMessage;

import okio.ByteString;

@TestIntent
public class IMCFMGroupChatActivity extends IMBaseChatActivity {
    /**
     * Comes from the launch URI, or is recovered from conversation.sessionId in loadConversation.
     * It is sent as both the message receiverId and Param.groupId.
     */
    private String groupId;
    private int groupType;
    /**
     * Created in initChatView and passed to fetchMessages on every send.
     */
    private CFMGroupChatProfile chatProfile;

    @Override
    public LMMessage createImageMessage(String filePath, int fromType) {
        return createLocalMessage(filePath, fromType);
    }

    public static void launch(Context context, String groupIdTmp, int groupTypeTmp, String selfUuidTmp) {
        String uriStr = buildUri(groupIdTmp, groupTypeTmp, selfUuidTmp);
        TLog.log("IMCFMGroupChatActivity", "launch uriStr:" + uriStr);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(uriStr));
        context.startActivity(it);
    }

    protected static String buildUri(String groupIdTmp, int groupTypeTmp, String selfUuidTmp) {
        return new Uri.Builder().scheme("cfpage").authority("im_cfm_group_chat")
                .appendQueryParameter("groupId", groupIdTmp)
                .appendQueryParameter("groupType", NumberUtils.integerToString(groupTypeTmp))
                .appendQueryParameter("sessionType", NumberUtils.integerToString(14))
                .appendQueryParameter("selfUuid", selfUuidTmp)
                .build().toString();
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        // Any exception while reading the URI is caught and printed, so fields not yet assigned
        // keep their previous values. Both integers are parsed with 0 passed as the fallback.
        try {
            Uri uri = SafeIntent.getDataSafe(getIntent());
            sessionType = NumberUtils.parseIntOr(uri.getQueryParameter("sessionType"), 0);
            selfUuid = uri.getQueryParameter("selfUuid");
            groupId = uri.getQueryParameter("groupId");
            groupType = NumberUtils.parseIntOr(uri.getQueryParameter("groupType"), 0);
            TLog.log("IMCFMGroupChatActivity", "mSessionType:" + sessionType +
                    ",curUserId:" + selfUuid + ";mGroupId:" + groupId + ";mGroupType:" + groupType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no game profile is selected. The ids are derived only when conversationId
     * is still empty, so an existing conversationId is kept. When they are derived and sessionType
     * is 14, the owner must belong to the group; otherwise a toast reports that team info could
     * not be fetched, and the method returns false.
     */
    @Override
    public boolean prepareSession() {
        gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
        if (gameProfile == null) {
            return false;
        }

        if (TextUtils.isEmpty(conversationId)) {
            ownerId = CFMContact.transID(gameProfile);
            // Packs groupType and groupId into one session id. loadConversation splits it apart
            // again.
            sessionId = IMIdUtils.makeIntIdKey(groupType, groupId);
            conversationId = IMIdUtils.makeHashedIdKey(ownerId, sessionId, sessionType);
            if (sessionType == 14) {
                if (!IMUtils.isInBattleTeamWithGroupType(groupId, groupType, ownerId)) {
                    UIUtil.showToast(getApplicationContext(), "战队信息获取异常，无法发起聊天!", false);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void initChatView() {
        super.initChatView();
        // Dereferences gameProfile, so a profile must already be set by prepareSession.
        chatView.setSelfUserId(gameProfile.getRoleId());
        chatProfile = new CFMGroupChatProfile();
    }

    @Override
    protected void onMoreClicked() {
        super.onMoreClicked();
        // Unlike the single chat, the settings screen also receives groupId and groupType.
        IMCFMConversationSettingActivity.start(this, conversationId, groupId, groupType);
    }

    @Override
    protected void loadConversation() {
        super.loadConversation();
        if (conversation != null) {
            try {
                // When launched without groupId, both values are recovered from the stored session
                // id. The suffix is groupId and the prefix is groupType, the reverse of
                // makeIntIdKey in prepareSession.
                if (TextUtils.isEmpty(groupId)) {
                    groupId = IMIdUtils.getSuffixId(conversation.sessionId);
                    groupType = NumberUtils.parseIntSafe(IMIdUtils.getPrefixId(conversation.sessionId));
                }
                // Refreshes when any of name, headUrl or member count is missing. The conversation
                // is saved even when no contact is found, in which case it is saved unchanged.
                if (TextUtils.isEmpty(conversation.name) || TextUtils.isEmpty(conversation.headUrl) || (conversation.memberNum == 0)) {
                    String contactId = CFMContact.transID(groupId, gameProfile.getAreaId(), gameProfile.getPlatId());
                    CFMContact contact = LatteContactManager.getInstance().getContactById(CFMContact.class, contactId);
                    if (contact != null) {
                        conversation.name = contact.userName;
                        conversation.headUrl = contact.headUrl;
                        conversation.memberNum = contact.getMemberCnt();
                    }
                    LatteChatManager.getInstance().saveConversation(conversation);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the content fields before checking for a profile. If there is no game profile or
     * selfUuid is empty, it returns null and the built message is discarded. sendMessage ignores a
     * null message.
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
        message.receiverId = groupId;
        message.isSendBySelf = true;
        // Reads conversation.type, so the conversation must already be loaded.
        message.desc = message.getDesc(message, conversation.type, true);
        return message;
    }

    /**
     * The message is added to the conversation and the list is refreshed before the network call,
     * so it appears immediately. The message body is serialized from buildMsgInfo as bytes. A
     * message that is not a CFMMessage is still sent, but without Param.message set.
     */
    @Override
    public void sendMessage(LMMessage msg) {
        if (msg != null) {
            ChatMsgInfo.Builder builder = new ChatMsgInfo.Builder();
            builder.send_id(gameProfile.getRoleId()).msg_body(ByteString.of(buildMsgInfo(msg.content, msg.type).toByteArray()));
            // This local variable shadows the field, so the lines below use this.gameProfile to
            // reach the session profile.
            UserGameProfile gameProfile = this.gameProfile.getProfile();
            builder.send_name(gameProfile.nick);
            builder.send_icon(gameProfile.gameheadimgurl);
            builder.send_level(gameProfile.level);

            CFMGroupChatProfile.Param param = new CFMGroupChatProfile.Param();
            param.userId = selfUuid;
            param.openId = this.gameProfile.getOpenId();
            param.areaId = this.gameProfile.getAreaId();
            param.platId = this.gameProfile.getPlatId();
            param.sender = this.gameProfile.getRoleId();
            param.groupId = groupId;
            param.groupType = groupType;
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

    @Override
    protected void onSelectedText(String content) {
        super.onSelectedText(content);
    }
}
