/*
 * Loads the game friends and teams for the current game role into the shared contacts adapter,
 * adds a fixed official accounts group, and opens chats or a web page on selection.
 * loadGameContacts fills one profile per request and records contactId. The callbacks accept a
 * result only if its contactId equals that id and the key from getPrimaryText or getSecondaryText,
 * so responses for a role that has since changed are dropped. Each callback clears its refresh
 * flag, including on error, so a new refresh can start.
 */
package com.tencent.sns.im.contact;

import android.text.TextUtils;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.chat.IMCFMGroupChatActivity;
import com.tencent.sns.im.chat.IMCFMSingleChatActivity;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.CFMContactProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class IMCFMContactsFragment extends IMContactsFragment {

    /**
     * Id of the role whose contacts were last requested; every callback compares its contactId
     * with it.
     */
    private String contactId;
    private CFMContactProfile cfmFriendProfile;
    private CFMContactProfile teamProfile;

    /**
     * Handles the game friend list through onContactsChanged and the online list through
     * onContactsLoaded.
     */
    protected LMContactListListener friendsCallback = new LMContactListListener<CFMContact>(){
        @Override
        public void onError(int errorCode, String contactId) {
            TLog.log("IMContactsFragment", "mGameFriendsCallback onError");
            IMCFMContactsFragment.this.isGameFriendRefreshing = false;
            // Stops the pull-to-refresh only while the activity still exists.
            if(!IMCFMContactsFragment.this.isActivityGone()) {
                IMCFMContactsFragment.this.contactListView.stopRefresh();
            }
        }

        @Override
        public void onContactsChanged(List<CFMContact> list, String contactId, boolean isLoadCache) {
            TLog.log("IMContactsFragment", "mGameFriendsCallback onSuccess contactId:" + contactId + "; isFromCache:" + isLoadCache);
            IMCFMContactsFragment.this.isGameFriendRefreshing = false;
            if(!TextUtils.isEmpty(contactId) && contactId.equals(IMCFMContactsFragment.this.contactId) && !IMCFMContactsFragment.this.isActivityGone()) {
                String localKey = IMCFMContactsFragment.this.getPrimaryText();
                // A null list leaves the current game friends shown, but the refresh indicator
                // still stops.
                if(list != null && contactId.equals(localKey)) {
                    TLog.log("IMContactsFragment", "mGameFriendsCallback listsize:" + list.size());
                    IMCFMContactsFragment.this.contactsAdapter.setGameFriends(list);
                    IMCFMContactsFragment.this.contactsAdapter.notifyDataSetChanged();
                }

                IMCFMContactsFragment.this.contactListView.stopRefresh();
            }

        }

        @Override
        public void onContactsLoaded(List<CFMContact> list, String contactId) {
            super.onContactsLoaded(list, contactId);
            if(!TextUtils.isEmpty(contactId) && contactId.equals(IMCFMContactsFragment.this.contactId)) {
                TLog.log("IMContactsFragment", "OnGetOnlineContactList contactId:" + contactId);
                String localKey = IMCFMContactsFragment.this.getPrimaryText();
                TLog.log("IMContactsFragment", "OnGetOnlineContactList localKey:" + localKey);
                // A null list or a different key clears the online map, so every game friend then
                // shows as offline.
                if(list != null && contactId.equals(localKey)) {
                    TLog.log("IMContactsFragment", "OnGetOnlineContactList size:" + list.size());
                    IMCFMContactsFragment.this.contactsAdapter.setOnlineContacts(list);
                    IMCFMContactsFragment.this.contactsAdapter.notifyDataSetChanged();
                } else {
                    IMCFMContactsFragment.this.contactsAdapter.setOnlineContacts((List)null);
                    IMCFMContactsFragment.this.contactsAdapter.notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * Handles the team list. Unlike the friends callback, onError here leaves the refresh
     * indicator running.
     */
    protected LMContactListListener teamCallback = new LMContactListListener<CFMContact>(){
        @Override
        public void onError(int errorCode, String contactId) {
            TLog.log("IMContactsFragment", "mTeamCallback onError");
            IMCFMContactsFragment.this.isTeamRefreshing = false;
        }

        @Override
        public void onContactsChanged(List<CFMContact> list, String contactId, boolean isLoadCache) {
            TLog.log("IMContactsFragment", "mTeamCallback onSuccess contactId:" + contactId + "; isFromCache:" + isLoadCache);
            IMCFMContactsFragment.this.isTeamRefreshing = false;
            if(!IMCFMContactsFragment.this.isActivityGone() && !TextUtils.isEmpty(contactId) && contactId.equals(IMCFMContactsFragment.this.contactId)) {
                String localKey = IMCFMContactsFragment.this.getSecondaryText();
                TLog.log("IMContactsFragment", "mTeamCallback localKey:" + localKey);
                if(list != null && contactId.equals(localKey)) {
                    TLog.log("IMContactsFragment", "mTeamCallback listsize:" + list.size());
                    IMCFMContactsFragment.this.contactsAdapter.setTeams(list);
                    IMCFMContactsFragment.this.contactsAdapter.notifyDataSetChanged();
                }

                IMCFMContactsFragment.this.contactListView.stopRefresh();
            }

        }
    };


    @Override
    protected void initLoaders() {
        super.initLoaders();
        this.cfmFriendProfile = new CFMContactProfile();
        this.teamProfile = new CFMContactProfile();
    }

    @Override
    protected void loadGameContacts(AccountRole.GameProfile gameProfile, String curUid) {
        super.loadGameContacts(gameProfile, curUid);
        // Without a profile, a user id or initialized loaders no request is made, so both refresh
        // flags are cleared here.
        if(gameProfile != null && !TextUtils.isEmpty(curUid) && this.cfmFriendProfile != null) {
            this.cfmFriendProfile.setAreaId(gameProfile.getAreaId());
            this.cfmFriendProfile.setPlatId(gameProfile.getPlatId());
            this.cfmFriendProfile.openId = curUid;
            // Both profiles take the role id from gameProfile.getOpenId() and the open id from
            // curUid.
            this.cfmFriendProfile.roleId = gameProfile.getOpenId();
            this.teamProfile.setAreaId(gameProfile.getAreaId());
            this.teamProfile.setPlatId(gameProfile.getPlatId());
            this.teamProfile.openId = curUid;
            this.teamProfile.roleId = gameProfile.getOpenId();
            // Set before either request starts so the callbacks can match their results against
            // it.
            this.contactId = CFMContact.transID(gameProfile);

            LatteContactManager.getInstance().getContactList(CFMContact.class, this.cfmFriendProfile, LatteIM.LoadDataType.GET_FROM_NET, ContactMapType.cfmSnsFriend.ordinal(), this.contactId, 0, this.friendsCallback);
            LatteContactManager.getInstance().getContactList(CFMContact.class, this.teamProfile, LatteIM.LoadDataType.GET_FROM_NET, ContactMapType.cfmBattleTeam.ordinal(), this.contactId, 0, this.teamCallback);
            // Raises the group count to 4 so the official accounts group becomes visible.
            this.contactsAdapter.setGroupCount(4);

            this.contactsAdapter.setOfficialAccounts(createOfficialAccounts());
        } else {
            this.isGameFriendRefreshing = false;
            this.isTeamRefreshing = false;
        }
    }

    @Override
    protected void initContactList(View rootView) {
        super.initContactList(rootView);
    }

    /**
     * Builds a new one-entry list for the official accounts group each time it is called.
     */
    private List<LMContact> createOfficialAccounts() {
        LMContact lmContact = new LMContact();
        lmContact.userId = "1000";
        lmContact.headUrl = "http://down.example/image/official_head_icon.png";

        lmContact.userName = "游戏小悦";
        List<LMContact> contactList = new ArrayList<>();
        contactList.add(lmContact);
        return contactList;
    }

    /**
     * Opens the redirect page built from the current gameProfile, whatever the selected account
     * is. Event reporting runs after the page is opened, and its errors are caught so they cannot
     * interrupt selection.
     */
    @Override
    protected void onLmContactSelected(LMContact lmContact) {
        super.onLmContactSelected(lmContact);
        String redirectUrl = CfUtil.buildGameRedirectUrl(gameProfile);
        WebUtils.openWebPageUrl(getContext(), redirectUrl);
        try {
            Properties properties = new Properties();
            properties.setProperty("from", "contact");
            CFMTAHelper.reportEvent("xiaoyue_click", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a group chat using the contact's group type.
     */
    @Override
    protected void onCfmContactSelected(CFMContact cfmContact) {
        super.onCfmContactSelected(cfmContact);
        IMCFMGroupChatActivity.launch(this.getActivity(), cfmContact.userId, cfmContact.getGroupType(), this.curUserId);
    }

    /**
     * Opens a one-to-one chat for the tapped contact.
     */
    @Override
    protected void onCfmContactClick(CFMContact cfmContact) {
        IMCFMSingleChatActivity.launch(this.getActivity(), cfmContact.userId, this.curUserId);
    }

    @Override
    protected String getPrimaryText() {
        return this.gameProfile != null?CFMContact.transID(this.gameProfile):"";
    }

    @Override
    protected String getSecondaryText() {
        return this.gameProfile != null?CFMContact.transID(this.gameProfile):"";
    }
}
