/*
 * Static helpers for the IM layer: they translate between contact, contact-map, session and
 * conversation type codes, open the right chat screen for a conversation, render face tokens as
 * inline images, post a short-lived new-message notification, build conversations and outgoing CFM
 * messages, serialize read-sequence requests, and check battle-team membership from the local
 * contact list. The navigation, request and message builders read the current login state from the
 * AuthorizeSession singleton, while rendering and notification use the application context from
 * CFContext. The class has no fields, so nothing is kept between calls.
 */
package com.tencent.sns.im;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.protocol.chat.UpdateReadedMsgSeqReq;
import com.tencent.qt.base.protocol.gamecycle.MsgType;
import com.tencent.qt.base.protocol.im.SessionID;
import com.tencent.qt.base.protocol.im.SetGameReadSeqReq;
import com.tencent.qt.base.protocol.member.ContactType;
import com.tencent.qt.base.protocol.member.SessionType;
import com.tencent.qt.sns.NotificationHelper;
import com.tencent.qt.sns.QTService;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.setting.ConfigManager;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.chat.IMCFMGroupChatActivity;
import com.tencent.sns.im.chat.IMCFMSingleChatActivity;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.CFMMessage;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMUtils {

    /**
     * Maps a ContactMapType ordinal to a ContactType value; both SNS friend and SNS verify map to
     * ContactQTSns, and any unmatched ordinal also yields ContactQTSns because that is the
     * starting value.
     */
    public static int mapToContactType(int uiMapType) {
        int iSessionType = ContactType.ContactQTSns.getValue();

        if (uiMapType == ContactMapType.appSnsFriend.ordinal() ||
                uiMapType == ContactMapType.appSnsVerify.ordinal()) {
            iSessionType = ContactType.ContactQTSns.getValue();
        } else if (uiMapType == ContactMapType.appGroup.ordinal()) {
            iSessionType = ContactType.ContactSessMultiUser.getValue();
        } else if (uiMapType == ContactMapType.cfmSnsFriend.ordinal()) {
            iSessionType = ContactType.ContactCfm1v1.getValue();
        } else if (uiMapType == ContactMapType.cfmBattleTeam.ordinal()) {
            iSessionType = ContactType.ContactCfmGroup.getValue();
        }

        return iSessionType;
    }

    /**
     * Reverse of mapToContactType for the four contact types it produces; any other value yields
     * the appSnsFriend ordinal, so appSnsVerify is never returned.
     */
    public static int mapToContactMapType(int iSessionType) {
        int uiMapType = ContactMapType.appSnsFriend.ordinal();

        if (iSessionType == ContactType.ContactQTSns.getValue()) {
            uiMapType = ContactMapType.appSnsFriend.ordinal();
        } else if (iSessionType == ContactType.ContactSessMultiUser.getValue()) {
            uiMapType = ContactMapType.appGroup.ordinal();
        } else if (iSessionType == ContactType.ContactCfm1v1.getValue()) {
            uiMapType = ContactMapType.cfmSnsFriend.ordinal();
        } else if (iSessionType == ContactType.ContactCfmGroup.getValue()) {
            uiMapType = ContactMapType.cfmBattleTeam.ordinal();
        }

        return uiMapType;
    }

    /**
     * Converts a conversation type code (0, 1, 13 or 14, the values the chat launchers below
     * branch on) to the matching SessionType value; any other code returns 0.
     */
    public static int mapToSessionType(int iConversationType) {
        int iSessionType = 0;

        if (iConversationType == 0) {
            iSessionType = SessionType.Sess1VS1.getValue();
        } else if (iConversationType == 1) {
            iSessionType = SessionType.SessMultiUser.getValue();
        } else if (iConversationType == 13) {
            iSessionType = SessionType.SessCfm1v1.getValue();
        } else if (iConversationType == 14) {
            iSessionType = SessionType.SessCfmGroup.getValue();
        }

        return iSessionType;
    }

    /**
     * Reverse of mapToSessionType; for an unrecognized session type the starting value, Sess1VS1's
     * own value, is returned.
     */
    public static int mapToConversationType(int iSessionType) {
        int iConversationType = SessionType.Sess1VS1.getValue();

        if (iSessionType == SessionType.Sess1VS1.getValue()) {
            iConversationType = 0;
        } else if (iSessionType == SessionType.SessMultiUser.getValue()) {
            iConversationType = 1;
        } else if (iSessionType == SessionType.SessCfm1v1.getValue()) {
            iConversationType = 13;
        } else if (iSessionType == SessionType.SessCfmGroup.getValue()) {
            iConversationType = 14;
        }

        return iConversationType;
    }

    /**
     * Joins up to 50 known contact names with "、". For example, three known receivers give
     * "A、B、C". Unknown contacts, or contacts without an id or name, are skipped.
     */
    public static String buildContactNames(List<String> receivers) {
        StringBuilder receiverStrs = new StringBuilder();

        int nUser = 0;
        for (String receiver : receivers) {
            // Each receiver id goes through SNSContact.transID before the lookup in the contact
            // manager; an empty list returns an empty string.
            SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(receiver));
            if (contact != null) {
                if (contact.userId != null && contact.userName != null) {
                    // Separator goes before every name but the first, so none trails.
                    if (nUser > 0) {
                        receiverStrs.append("、");
                    }
                    receiverStrs.append(contact.userName);
                    nUser++;
                }
            }
            // The cap is tested after every receiver, so the loop stops as soon as the 50th name
            // is appended, even if more receivers remain.
            if (nUser >= 50) {
                break;
            }
        }
        return receiverStrs.toString();
    }


    /**
     * Returns 10001 for the system message type and 0 for every other type.
     */
    public static int getSystemMsgCode(int msgType) {
        int msgCodeId = 0;

        if (msgType == MsgType.MSG_TYPE_SYSTEM_MESSEGE.getValue()) {
            msgCodeId = 10001;
        }

        return msgCodeId;
    }

    /**
     * Only LBS info and CF game trade messages are hidden; every other type, including unknown
     * ones, counts as displayable.
     */
    public static boolean isDisplayMsgType(int msgType) {
        return !(msgType == MsgType.MSG_TYPE_LBS_INFO.getValue()
                || msgType == MsgType.MSG_TYPE_CF_GAME_TRADE.getValue());
    }

    /**
     * Does nothing if no platform profile is selected or the type is not 0, 1, 13 or 14. Types 0
     * and 1 open the SNS chat by conversation id. Type 14 splits the session id: the prefix is
     * parsed to the group type, the suffix is the group id. Type 13 also needs a selected game
     * profile and passes the session id and own role id to IMIdUtils.getOtherIdUnderscore to get
     * the peer id; an empty group id or peer id skips the launch.
     */
    public static void gotoChatActivity(LMConversation conversation, Activity activity) {
        if (AuthorizeSession.getInstance().getSelectedPlatProfile() == null) {
            return;
        }

        String curUserId = AuthorizeSession.getInstance().getSelectedPlatProfile().account;
        if (conversation.type == 1 || conversation.type == 0) {
            IMSNSChatActivity.launchWithConversation(activity, conversation.id, AuthorizeSession.getInstance().getSessionKey());
        } else if (conversation.type == 14) {
            String other = IMIdUtils.getSuffixId(conversation.sessionId);
            int groupType = NumberUtils.parseIntSafe(IMIdUtils.getPrefixId(conversation.sessionId));
            if (!TextUtils.isEmpty(other)) {
                IMCFMGroupChatActivity.launch(activity, other, groupType, curUserId);
            }
        } else if (conversation.type == 13) {
            if (AuthorizeSession.getInstance().getSelectedGameProfile() == null) {
                return;
            }

            String roleId = AuthorizeSession.getInstance().getSelectedGameProfile().getRoleId();
            String other = IMIdUtils.getOtherIdUnderscore(conversation.sessionId, roleId);
            TLog.i("IMChat", "gotoChatActiviy roleId:" + roleId + ";other:" + other + ";curUserId:" + curUserId);
            if (!TextUtils.isEmpty(other)) {
                IMCFMSingleChatActivity.launch(activity, other, curUserId);
            }
        }
    }

    /**
     * Like gotoChatActivity, but every branch passes conversation.id straight through with a route
     * name and viewSourceId instead of deriving ids from the session id. Type 13 still returns
     * early without a selected game profile, although no role id is read here.
     */
    public static void openChatActivity(LMConversation conversation, Activity activity, int viewSourceId) {
        if (AuthorizeSession.getInstance().getSelectedPlatProfile() == null) {
            return;
        }

        String curUserId = AuthorizeSession.getInstance().getSelectedPlatProfile().account;
        if (conversation.type == 1 || conversation.type == 0) {
            IMSNSChatActivity.launch("im_sns_chat", activity, conversation.id, AuthorizeSession.getInstance().getSessionKey(), viewSourceId);
        } else if (conversation.type == 14) {
            IMCFMGroupChatActivity.launch("im_cfm_group_chat", activity, conversation.id, curUserId, viewSourceId);
        } else if (conversation.type == 13) {
            if (AuthorizeSession.getInstance().getSelectedGameProfile() == null) {
                return;
            }
            IMCFMSingleChatActivity.launch("im_cfm_single_chat", activity, conversation.id, curUserId, viewSourceId);
        }
    }

    /**
     * Rebuilds the TextView's text from scratch, replacing each face token with an image span and
     * appending the plain text between tokens unchanged; null content leaves the view empty. For
     * "hi/:12:yo" the view gets "hi", then the token "/:12:" drawn with the drawable for face 12,
     * then "yo".
     */
    public static void displayFaces(String content, TextView textView) {
        textView.setText("");
        if (content != null) {
            // face tokens look like "/:<number>:"
            Pattern p = Pattern.compile("/:(\\d+?):");
            Matcher m = p.matcher(content);
            // word_index marks the end of the last token, so each stretch of plain text is copied
            // exactly once.
            int word_index = 0;

            while (m.find()) {
                String face_index = m.group(1);
                int m_start = m.start();
                int m_end = m.end();

                if (m_start > word_index) {
                    textView.append(content.subSequence(word_index, m_start));
                }
                word_index = m_end;

                int faceResId = ChatUtil.getFaceResId(face_index);
                // Unknown face numbers, and digit runs beyond int range, fall back to smiley_0.
                if (faceResId <= 0) {
                    faceResId = R.drawable.smiley_0;
                }

                // The span covers the token's own characters, so the view's text still contains
                // "/:12:" under the image.
                String faceName = m.group(0);

                SpannableString sp = new SpannableString(faceName);
                Drawable d = CFContext.getContext().getResources().getDrawable(faceResId);
                // If the drawable is null, the token is appended as plain text with no span.
                if (d != null) {
                    int faceSize = DeviceManager.dpToPx(CFContext.getContext(), 18.0f);
                    int offsetY = DeviceManager.dpToPx(CFContext.getContext(), 4.0f);
                    // The bounds make an 18dp square shifted down by 4dp, so the face sits lower
                    // against the baseline.
                    d.setBounds(0, offsetY, faceSize, offsetY + faceSize);
                    ImageSpan imgSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    sp.setSpan(imgSpan, 0, faceName.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                textView.append(sp);
            }

            // Copies any text after the last token, or the whole string when it holds no tokens.
            if (word_index < content.length()) {
                textView.append(content.subSequence(word_index, content.length()));
            }
        }
    }

    /**
     * Posts a notification whose text is the content plus a fixed suffix; tapping it starts
     * QTService with the message action. It returns early when there is no ConfigManager or the
     * content is empty.
     */
    public static void showNewMessageNotification(String content) {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager == null) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        String text = content + "发来1条消息";
        Intent intent = new Intent(CFContext.getContext(), QTService.class);
        intent.setAction("com.tencent.qt.qtl.message");
        String appName = CFContext.getContext().getString(lc.com.wup.R.string.app_name);
        // The request code and the notification id are both 1316; FLAG_UPDATE_CURRENT reuses one
        // PendingIntent across calls, and each new post replaces any notification already shown
        // with that id.
        PendingIntent pi = PendingIntent.getService(CFContext.getContext(), 1316, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = NotificationHelper.create(CFContext.getContext(),
                com.tencent.mvc.R.drawable.ic_launcher, appName, text, pi);
        // Assigning the flags replaces any set by NotificationHelper.create with auto-cancel
        // alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Sound and vibration are added on top of the existing defaults only when the matching
        // setting is enabled.
        int defaults = notification.defaults;
        if (configManager.isToneEnabled())
            defaults |= Notification.DEFAULT_SOUND;
        if (configManager.isVibrationEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults = defaults;
        final NotificationManager nm = (NotificationManager) CFContext.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1316, notification);

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread. The delayed cancel removes whatever notification
        // holds id 1316 at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nm.cancel(1316);

            }
        }, 1000);
    }

    /**
     * Builds an in-memory conversation keyed by IMIdUtils.makeHashedIdKey over the account,
     * contact and type, and timestamped with the current time; contactType is stored as
     * conversation.type, the field the chat launchers above branch on.
     */
    public static LMConversation createConversation(String accountId, String sessionContactId,
                                                    int contactType) {
        String sessionKey =
                IMIdUtils.makeHashedIdKey(accountId, sessionContactId, contactType);
        LMConversation conversation =
                new LMConversation(sessionKey);
        conversation.time = System.currentTimeMillis();
        conversation.sessionId = sessionContactId;
        conversation.ownerId = accountId;
        conversation.type = contactType;

        return conversation;
    }

    /**
     * Serializes an UpdateReadedMsgSeqReq for the current session user, carrying readedMsgSeq for
     * the chat session selectedId; the client type is fixed at 15.
     */
    public static byte[] buildReadedSeqRequest(String selectedId, int readedMsgSeq) {
        AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
        UpdateReadedMsgSeqReq.Builder builder = new UpdateReadedMsgSeqReq.Builder();
        builder.user_id(authorizeSession.getSessionId());
        builder.open_id(authorizeSession.getTgpOpenid());
        builder.client_type(15);
        builder.chat_session_id(selectedId);
        builder.readed_msg_seq(readedMsgSeq);
        return builder.build().toByteArray();
    }

    public static byte[] buildGameReadSeqRequest(String sessionId,
                                                 int sessionType, int subId) {
        AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
        // A selected game profile is required: its area, platform and role ids are read below
        // without a null check.
        AccountRole.GameProfile gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();

        SetGameReadSeqReq.Builder builder = new SetGameReadSeqReq.Builder();
        builder.user_id(authorizeSession.getSessionId());
        builder.open_id(authorizeSession.getTgpOpenid());
        builder.client_type(15);
        builder.area_id(gameProfile.getAreaId());
        builder.plat_id(gameProfile.getPlatId());
        List<SessionID> sessionIdIds = new ArrayList<SessionID>();
        // The one session is the sole entry of session_id_list, with its type and subId; the other
        // SessionID fields are left null.
        SessionID sessionIdObj = new SessionID(sessionType, sessionId, null, subId, null, null, null, null);
        sessionIdIds.add(sessionIdObj);
        builder.session_id_list(sessionIdIds);
        // relation_id carries the role id of the selected game profile.
        builder.relation_id(gameProfile.getRoleId());

        return builder.build().toByteArray();
    }

    /**
     * Returns true if userId matches any local contact of battle team cfmId. Any exception during
     * the lookup or comparison, such as a contact with a null userId, is printed and reported as
     * false.
     */
    public static boolean isInBattleTeam(String userId, String cfmId) {
        try {
            List<CFMContact> cfmContacts = LatteContactManager.getInstance().getLocalContactList(CFMContact.class,
                    ContactMapType.cfmBattleTeam.ordinal(), cfmId, 0);

            if (!CollectionUtils.isEmpty(cfmContacts))
                for (CFMContact cfmContact : cfmContacts) {
                    if (cfmContact.userId.equals(userId))
                        return true;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unlike isInBattleTeam, nothing is caught here, so a failure in the lookup reaches the
     * caller; no match, or an empty list, gives false.
     */
    public static boolean isInBattleTeamWithGroupType(String userId, int groupType, String cfmId) {
        List<CFMContact> cfmContacts = LatteContactManager.getInstance().getLocalContactList(CFMContact.class,
                ContactMapType.cfmBattleTeam.ordinal(), cfmId, 0);

        if (!CollectionUtils.isEmpty(cfmContacts))
            for (CFMContact cfmContact : cfmContacts) {
                if (cfmContact.userId.equals(userId)) {
                    // only the first contact with this user id is checked
                    return cfmContact.getGroupType() == groupType;
                }
            }

        return false;
    }

    public static boolean isGroupLbsId(String groupId) {
        // Null or empty ids are not LBS group ids; otherwise only the fixed prefix is checked.
        return !TextUtils.isEmpty(groupId) && groupId.startsWith("AA-GROUP-LBS");
    }

    /**
     * Builds an outgoing CFM message sent under the current session key, with the current time and
     * the given type, content and conversation.
     */
    public static CFMMessage buildCfmMessage(String extraData, String receiver, String receiverName,
                                             int msgid, String conversationId, int viewSourceId) {
        CFMMessage cfmMsg = new CFMMessage();
        cfmMsg.content = extraData;
        cfmMsg.status = 2;
        cfmMsg.creatTime = System.currentTimeMillis();
        cfmMsg.type = msgid;
        cfmMsg.conversationId = conversationId;
        cfmMsg.msgFrom = 0;
        // build() runs after content, status, time, type, conversation and msgFrom are set but
        // before the receiver, sender and self fields, so only the earlier fields are in place
        // when it runs.
        cfmMsg.build();
        cfmMsg.receiverName = receiverName;
        cfmMsg.receiverId = receiver;
        cfmMsg.isSendBySelf = true;
        cfmMsg.senderId = AuthorizeSession.getInstance().getSessionKey();
        // desc is computed last, from the finished message and viewSourceId.
        cfmMsg.desc = cfmMsg.getDesc(cfmMsg, viewSourceId, cfmMsg.isSendBySelf);

        return cfmMsg;
    }

}
