/*
 * Configures the settings screen for one conversation on top of the base activity's hooks. The
 * group extras read in initPreMain feed loadConversation, which builds a CFMMemberProfile from the
 * session key and the selected game profile; that profile later serves as the query when members
 * are fetched from the network. Member lists are loaded on the TaskConsumer background thread and
 * handed to setMembers on the main looper. Except for conversation type 13, members come first
 * from the local cache and then from the network. Type 13 shows only the conversation's own
 * contact.
 */
package com.tencent.sns.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.contact.IMGroupUserChooseActivity;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.CFMMemberProfile;

import java.util.ArrayList;
import java.util.List;

public class IMCFMConversationSettingActivity extends IMBaseConversationSettingActivity {
    private String groupId;
    private int groupType;
    private CFMMemberProfile memberProfile;

    /**
     * Launches with group extras; loadConversation fills the profile's query parameters only when
     * groupId is non-empty.
     */
    public static void start(Context from, String conversationId, String groupId, int groupType) {
        Intent intent = new Intent(from, IMCFMConversationSettingActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupType", groupType);
        from.startActivity(intent);
    }

    /**
     * Launches without group extras, so initPreMain reads groupId as null and groupType as 0, and
     * loadConversation skips the profile query parameters.
     */
    public static void start(Context context, String conversationId) {
        Intent intent = new Intent(context, IMCFMConversationSettingActivity.class);
        intent.putExtra("conversationId", conversationId);
        context.startActivity(intent);
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        this.groupId = getIntent().getStringExtra("groupId");
        // groupType falls back to 0 when the extra is absent.
        this.groupType = getIntent().getIntExtra("groupType", 0);
    }

    @Override
    protected void loadConversation() {
        super.loadConversation();

        // The session key serves as the user id. Without it the screen closes, because no member
        // query can be built.
        this.userId = AuthorizeSession.getInstance().getSessionKey();
        // Created before the empty-key check, so memberProfile is non-null even when finish()
        // runs; loadGroupMembers passes it to getContactList.
        memberProfile = new CFMMemberProfile();
        if (TextUtils.isEmpty(this.userId)) {
            finish();
        } else {
            if (!TextUtils.isEmpty(this.groupId)) {
                AccountRole.GameProfile gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
                // Without a selected game profile the area and platform ids for the query are
                // unknown, so the screen closes instead.
                if (gameProfile != null) {
                    memberProfile.openId = gameProfile.getOpenId();
                    memberProfile.setQueryParams(gameProfile.getAreaId(), gameProfile.getPlatId(), this.groupId, this.groupType, this.userId);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void showAllMembers() {
        super.showAllMembers();
        // Uses the same map type ordinal and conversation id as the member lists loaded below.
        IMGroupUserChooseActivity.startForConversation(this, this.conversationId, ContactMapType.cfmBattleTeamMember.ordinal());
    }

    @Override
    protected void initExtraActions() {
        // Empties the inherited list without adding anything, so this screen shows no extra
        // actions.
        extraActions.clear();
    }

    @Override
    protected void initSettingItems() {
        super.initSettingItems();
        // Item ids go in display order. Id 5 is added only for conversation type 14, and id 3 is
        // also registered as a badge item.
        List<Integer> actions = new ArrayList();
        actions.add(6);
        actions.add(1);
        if (this.conversation.type == 14) {
            actions.add(5);
        }
        actions.add(7);
        actions.add(3);

        quitButton.setVisibility(View.GONE);
        badgeItems.add(3);
        settingAdapter.setData(actions);
    }

    @Override
    protected void onMemberClick(int position) {
        try {
            // The cast throws if the adapter holds another contact type; the catch below prints it
            // and nothing opens.
            CFMContact cfmContact = (CFMContact) memberAdapter.getItem(position);
            // An empty open id only logs. Navigation itself uses the contact id, not the open id.
            if (cfmContact == null || TextUtils.isEmpty(cfmContact.getOpenId())) {
                TLog.e(this.logTag, "gotoUserDetail cfmContact is null or cfmContact's openId is empty! ");
            } else {
                MobileUserBattleActivity.launchByContactId(this, cfmContact.id, "cfmGroupSetting");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadGroupMembers() {
        super.loadGroupMembers();

        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Shows cached members at once, then asks the network. Each change report replaces
                // the list unless the activity is finishing or destroyed.
                if (IMCFMConversationSettingActivity.this.conversation.type != 13) {
                    loadLocalMembers();
                    LatteContactManager.getInstance().getContactList(CFMContact.class, memberProfile, LatteIM.LoadDataType.GET_FROM_NET, ContactMapType.cfmBattleTeamMember.ordinal(), conversationId, 0, new LMContactListListener<CFMContact>() {
                        @Override
                        public void onContactsChanged(List<CFMContact> list, String updateStamp, boolean isFullList) {
                            if (!IMCFMConversationSettingActivity.this.isFinishingOrDestroyed()) {
                                IMCFMConversationSettingActivity.this.setMembers(CFMContact.class, list);
                            }
                        }

                        // Errors are ignored, leaving the locally loaded members displayed.
                        @Override
                        public void onError(int errcode, String errmsg) {
                        }
                    });
                } else {
                    // Lists just the conversation's own contact, looked up by contactId. An
                    // unknown contact yields an empty list.
                    final List<CFMContact> recentContacts = new ArrayList();
                    CFMContact cfmContact = LatteContactManager.getInstance().getContactById(CFMContact.class, IMCFMConversationSettingActivity.this.conversation.contactId);
                    if (cfmContact != null) {
                        recentContacts.add(cfmContact);
                    }

                    // setMembers updates views, so it is posted to the main looper rather than
                    // called from this background task.
                    if (!IMCFMConversationSettingActivity.this.isFinishingOrDestroyed()) {
                        MainLooper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IMCFMConversationSettingActivity.this.setMembers(CFMContact.class, recentContacts);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void refreshMembers() {
        super.refreshMembers();
        // Refresh rereads only the local cache and sends no network request.
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadLocalMembers();
            }
        });
    }

    private void loadLocalMembers() {
        // Uses the same map type, conversation id and trailing 0 argument as the network request
        // in loadGroupMembers.
        final List<CFMContact> cfmContacts = LatteContactManager.getInstance().getLocalContactList(CFMContact.class, ContactMapType.cfmBattleTeamMember.ordinal(), this.conversationId, 0);
        // A null result skips the update; the check runs on the background thread before anything
        // is posted.
        if (cfmContacts != null && !isFinishingOrDestroyed()) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMCFMConversationSettingActivity.this.setMembers(CFMContact.class, cfmContacts);
                }
            });
        }
    }

    @Override
    protected void loadGroupInfo() {
        super.loadGroupInfo();
    }

    @Override
    protected String getAvatarUrl(String userId) {
        // Prefers the cached contact's headUrl and falls back to the base lookup only when no
        // contact exists. A found contact with a null headUrl still returns null.
        CFMContact cfmContact = LatteContactManager.getInstance().getContactById(CFMContact.class, userId);
        return cfmContact != null ? cfmContact.headUrl : super.getAvatarUrl(userId);
    }
}
