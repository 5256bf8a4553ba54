package com.tencent.sns.im.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.latte.im.LMResultCallBack;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.base.protocol.chat.MsgBody;
import com.tencent.qt.base.protocol.chat.MsgHead;
import com.tencent.qt.base.protocol.chat.MsgImage;
import com.tencent.qt.base.protocol.chat.MsgInfo;
import com.tencent.qt.base.protocol.chat.MsgText;
import com.tencent.qt.base.protocol.chat.TextHead;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionMsg;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMIdUtils;
import com.tencent.sns.im.conversation.IMSNSConversationSettingActivity;
import com.tencent.sns.im.model.proxyimpl.CFMMessage;
import com.tencent.sns.im.model.proxyimpl.IMChatMgr;
import com.tencent.sns.im.model.proxyimpl.SNSChatProfile;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.sns.im.model.proxyimpl.SNSGroupContact;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class IMSNSChatActivity extends IMBaseChatActivity {
    /**
     * Group id from the URI; a non-empty value makes prepareSession try the group path first.
     */
    private String snsGroupId;
    /**
     * Peer uuid for single chats; when empty it may later be derived from sessionId and selfUuid
     * through ChatUtil.getOtherUuid.
     */
    private String friendUuid;

    /**
     * Passed as the profile to LatteChatManager.fetchMessages in sendMessage; it stays null until
     * initChatView runs.
     */
    private SNSChatProfile profile;
    /**
     * Profile used for the asynchronous contact lookup in getUserNickName.
     */
    private SNSContactProfile contactProfile;

    @Override
    public LMMessage createImageMessage(String imagePath, int msgType) {
        // Images go through the same builder as text; the path becomes content, which
        // buildSessionMsg places in a MsgImage url when msgType is 1.
        return createMessage(imagePath, msgType);
    }

    /**
     * 通过会话ID打开
     */
    public static void launchWithConversation(Context context, String conversationId, String selfUuid) {
        // Only the conversation id and self uuid are filled; group id and peer uuid go in as empty
        // strings with session type 0.
        String uriStr = buildChatUri(conversationId, "", "", selfUuid, 0);

        TLog.log("IMSNSChatActivity", "launch uriStr:" + uriStr);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));

        context.startActivity(intent);
    }

    /**
     * 通过群ID打开
     */
    public static void launchWithGroup(Context context, String snsGroupId, String selfUuid) {
        String uriStr = buildChatUri("", snsGroupId, "", selfUuid, 0);

        TLog.log("IMSNSChatActivity", "launch uriStr:" + uriStr);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);
    }

    /**
     * 通过用户ID打开
     *
     * @param uuid : 对方的ID
     */
    public static void launchWithUuid(Context context, String uuid) {
        // The self id here comes from AuthorizeSession.getSessionId() instead of a caller-supplied
        // uuid.
        String uriStr = buildChatUri("", "", uuid, AuthorizeSession.getInstance().getSessionId(), 0);

        TLog.log("IMSNSChatActivity", "launch uriStr:" + uriStr);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);
    }

    /**
     * Empty arguments are still appended, so reading them back gives "" rather than null; for
     * example ("", "g1", "", "u", 0) yields
     * sessionType=0&snsGroupId=g1&uuid=&conversationId=&selfUuid=u.
     */
    protected static String buildChatUri(String conversationId, String snsGroupId, String uuid, String selfUuid, int sessionType) {
        return new Uri.Builder().scheme("cfpage").authority("im_sns_chat")
                .appendQueryParameter("sessionType", NumberUtils.integerToString(sessionType))
                .appendQueryParameter("snsGroupId", snsGroupId)
                .appendQueryParameter("uuid", uuid)
                .appendQueryParameter("conversationId", conversationId)
                .appendQueryParameter("selfUuid", selfUuid)
                .build().toString();
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();

        try {
            // Any exception, such as a missing Uri, is caught and printed, and fields not yet
            // assigned keep their earlier values; parseIntOr makes a missing or unparsable
            // sessionType fall back to 0.
            Uri uri = SafeIntent.getDataSafe(getIntent());
            sessionType = NumberUtils.parseIntOr(uri.getQueryParameter("sessionType"), 0);
            selfUuid = uri.getQueryParameter("selfUuid");
            snsGroupId = uri.getQueryParameter("snsGroupId");
            friendUuid = uri.getQueryParameter("uuid");

            TLog.log("IMSNSChatActivity", "mSessionType:" + sessionType + ",curUserId:"
                    + selfUuid + ";mSnsGroupId:" + snsGroupId + ";friendUuid:" + friendUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean prepareSession() {

        // The group path runs only when the group contact is already in the local contact cache;
        // otherwise sessionId and sessionType keep their values from the URI.
        if (!TextUtils.isEmpty(snsGroupId)) {
            SNSContact groupContact = LatteContactManager.getInstance().getContactById(SNSContact.class, snsGroupId);
            if (groupContact != null) {
                SNSGroupContact snsGroup = new SNSGroupContact();
                snsGroup.parse(groupContact);
                // The group contact's own userId and sessionType replace the session values,
                // overriding the type read from the URI.
                sessionId = snsGroup.userId;
                sessionType = snsGroup.sessionType;
                if (!TextUtils.isEmpty(selfUuid)) {
                    ownerId = SNSContact.transID(selfUuid);
                }

                String masterId = snsGroup.masterId;
                if (!TextUtils.isEmpty(ownerId) && !TextUtils.isEmpty(sessionId)) {
                    // A conversation is fetched or created only when both the owner and session
                    // ids are known.
                    conversation = IMChatMgr.getInstance().getOrCreateConversation(ownerId, sessionId, sessionType);
                }

                if (conversation != null) {
                    // 标记为群会话
                    conversation.addFlag(2);
                    conversation.memberNum = snsGroup.memberNum;
                    // Master id, name and head are copied only when the stored master id or name
                    // is missing, so existing stored values are kept.
                    if (TextUtils.isEmpty(conversation.masterId) || TextUtils.isEmpty(conversation.name)) {
                        conversation.masterId = masterId;
                        conversation.name = snsGroup.userName;
                        conversation.headUrl = snsGroup.headUrl;
                    }
                }
            }
        }

        // The id is derived only when no conversationId is already set.
        if (TextUtils.isEmpty(conversationId)) {
            if (sessionType == 0) {
                if (TextUtils.isEmpty(sessionId)) {
                    // With no session id yet, one is joined from the two uuids; with a session id
                    // but no peer, the peer uuid is recovered from it.
                    sessionId = IMIdUtils.joinIdsColon(selfUuid, friendUuid);
                } else if (TextUtils.isEmpty(friendUuid)) {
                    friendUuid = ChatUtil.getOtherUuid(sessionId, selfUuid);
                }
            }

            // ownerId is set here too, so single chats that skipped the group branch also get it.
            if (!TextUtils.isEmpty(selfUuid)) {
                ownerId = SNSContact.transID(selfUuid);
            }

            // The key combines owner, session and type; for example, a different sessionType with
            // the same two ids gives a separate key.
            conversationId = IMIdUtils.makeHashedIdKey(ownerId, sessionId, sessionType);
        }

        // Always reports success, whatever was resolved.
        return true;
    }

    @Override
    protected void loadConversation() {
        // The base load runs first so that conversation is available for the checks below.
        super.loadConversation();

        if (conversation != null && sessionType == 0) {
            if (TextUtils.isEmpty(friendUuid) && !(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(selfUuid))) {
                friendUuid = ChatUtil.getOtherUuid(sessionId, selfUuid);
            }

            if (!TextUtils.isEmpty(friendUuid)) {
                // A lookup happens only when both name and head are empty or contactId is missing;
                // contactId is recorded and the conversation saved even when the cached contact is
                // absent.
                if ((TextUtils.isEmpty(conversation.name) && TextUtils.isEmpty(conversation.headUrl)) || TextUtils.isEmpty(conversation.contactId)) {
                    String userId = SNSContact.transID(friendUuid);

                    SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, userId);
                    if (contact != null) {
                        conversation.name = contact.userName;
                        conversation.headUrl = contact.getHeadUrl(0);
                    }
                    conversation.contactId = userId;
                    LatteChatManager.getInstance().saveConversation(conversation);
                }
            }
        }
    }

    @Override
    protected void initChatView() {
        super.initChatView();

        // chatView is ready only after the base initChatView has run.
        chatView.setSelfUserId(selfUuid);
        profile = new SNSChatProfile();
        // The contact map type is passed as the ordinal of appSnsFriend.
        contactProfile = new SNSContactProfile(ContactMapType.appSnsFriend.ordinal());
    }

    @Override
    protected void onSelectedText(String userId) {
        super.onSelectedText(userId);

        CfUtil.openUserInfo(this, userId);
    }

    @Override
    protected void onMoreClicked() {
        super.onMoreClicked();
        IMSNSConversationSettingActivity.start(this, conversationId);
    }

    /**
     * 使用 selfUuid 作为发送者id；selfUuid 为空时返回 null
     */
    public CFMMessage createMessage(String content, int msgType) {
        CFMMessage message = new CFMMessage();
        message.content = content;
        message.status = 1;
        message.creatTime = System.currentTimeMillis();
        message.type = msgType;
        message.conversationId = conversationId;

        message.msgFrom = 0;
        // build() runs before the sender fields are set, and desc is computed afterwards from the
        // completed message.
        message.build();

        // Returns null when selfUuid is empty; sendMessage ignores a null message.
        if (TextUtils.isEmpty(selfUuid)) {
            message = null;
        } else {
            message.senderId = selfUuid;
            message.receiverId = friendUuid;

            if (sessionType == 0) {
                // 单聊写入对方昵称
                message.receiverName = conversation.name;
            }

            message.isSendBySelf = true;
            // 构建描述信息
            message.desc = message.getDesc(message, conversation.type, true);
        }

        return message;
    }

    @Override
    public void sendMessage(LMMessage msg) {
        if (msg != null) {
            // The sender nickname comes only from the local cache and becomes an empty string when
            // the contact is not cached.
            SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(selfUuid));
            String selfName = null;
            if (contact != null) {
                selfName = contact.userName;
            } else {
                selfName = "";
            }

            ChatSessionMsg sessionMsg = buildSessionMsg(msg.content, selfName, msg.type);

            SNSChatProfile.Param param = new SNSChatProfile.Param();
            param.type = sessionType;
            param.userId = selfUuid;
            param.openId = AuthorizeSession.getInstance().getTgpOpenid();
            param.sessionId = sessionId;
            param.sessionMsg = sessionMsg;

            // param.message is set only for CFMMessage instances; other LMMessage types are sent
            // without it.
            if (msg instanceof CFMMessage) {
                param.message = (CFMMessage) msg;
            }

            // The message is shown before the network send starts, since it is added and the list
            // refreshed ahead of fetchMessages.
            conversation.addMessage(msg);
            refreshMessageList();

            LatteChatManager.getInstance().fetchMessages(profile, param);
        }
    }

    @Override
    public String getUserNickName(final String uuid) {
        // Returns the contact's head URL on a cache hit; on a miss it starts a hybrid load and
        // returns null straight away.
        SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(uuid));
        if (contact != null) {
            String url = contact.getHeadUrl(0);

            return url;
        } else {
            // 本地没有联系人时异步加载，加载后刷新头像
            LatteContactManager.getInstance().getContact(SNSContact.class, contactProfile, LatteIM.LoadDataType.GET_FROM_HYBRID, SNSContact.transID(uuid), uuid, new LMResultCallBack<SNSContact>() {
                @Override
                public void onResult(SNSContact contact, boolean isSuccess) {
                    if (contact != null) {
                        // When the load succeeds, the head for that user id is updated and the
                        // adapter redrawn, so the avatar appears after a miss.
                        chatView.updateUserHead(contact.userId, contact.getHeadUrl(0));
                        chatView.refreshAdapter();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }

        return null;
    }

    /**
     * 构建proto 消息
     */
    private ChatSessionMsg buildSessionMsg(String content, String nikeName, int msgType) {
        ChatSessionMsg.Builder builder = new ChatSessionMsg.Builder();
        // Ids and nickname are UTF-8 encoded into ByteStrings; the open id comes from the current
        // AuthorizeSession.
        builder.sender_id(ByteStringUtils.encodeUtf8(selfUuid));
        builder.sender_nick(ByteStringUtils.encodeUtf8(nikeName));
        builder.open_id(ByteStringUtils.encodeUtf8(AuthorizeSession.getInstance().getTgpOpenid()));
        builder.client_type(15);

        MsgInfo.Builder infoBuilder = new MsgInfo.Builder();
        MsgHead.Builder headBuilder = new MsgHead.Builder();
        MsgBody.Builder bodyBuilder = new MsgBody.Builder();

        // 类型 1 为图片消息，其余按文本处理
        if (msgType == 1) {
            MsgImage.Builder imageBuilder = new MsgImage.Builder();
            // The image url is stored as given, while text content below is UTF-8 encoded.
            imageBuilder.url(content);
            List<MsgImage> imageList = new ArrayList<>();
            imageList.add(imageBuilder.build());
            bodyBuilder.Image(imageList);

        } else {
            MsgText.Builder textBuilder = new MsgText.Builder();
            textBuilder.str(ByteStringUtils.encodeUtf8(content));

            TextHead.Builder textHeadBuilder = new TextHead.Builder();
            // The text timestamp is in whole seconds since the epoch, cast to int.
            textHeadBuilder.time((int) (System.currentTimeMillis() / 1000));
            textBuilder.Head(textHeadBuilder.build());

            bodyBuilder.Text(textBuilder.build());
        }

        // The head is built with no fields set.
        infoBuilder.Head(headBuilder.build());
        infoBuilder.NewMsgBody(bodyBuilder.build());

        // The whole MsgInfo is serialized to bytes and carried as msg_body, so a reader must
        // decode msg_body as MsgInfo.
        builder.msg_body(ByteString.of(infoBuilder.build().toByteArray()));

        return builder.build();
    }
}
