/*
 * Extends the shared contacts screen with game-side data: game friends, online friends and the
 * player's team for the selected game area. loadGameContacts sends both the friend request and the
 * team query, and the callbacks fill the adapter, clear the refreshing flags and stop the
 * pull-to-refresh. Friend results are applied only when their contact id matches contactTransId,
 * which is derived from the user id and area id.
 */
package com.tencent.sns.im.contact;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.qt.sns.activity.cfteam.CFTeamInfoActivity;
import com.tencent.qt.sns.activity.cfteam.TeamInfoManager;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.PCGameContactProfile;

import java.util.ArrayList;
import java.util.List;

public class IMPCContactsFragment extends IMContactsFragment {

    /**
     * Key built from user id and area id that identifies the latest friend request; stale results
     * whose id differs are ignored.
     */
    private String contactTransId;

    private PCGameContactProfile gameContactProfile;

    @Override
    protected void initLoaders() {
        TLog.d("IMContactsFragment", "initLoaders");
        super.initLoaders();

        // Created after super.initLoaders(). loadGameContacts only sends the request while this
        // is non-null.
        gameContactProfile = new PCGameContactProfile();
        // Team query results arrive at teamListener after loadGameContacts calls queryTeamInfo.
        TeamInfoManager.getInstance().setCFTeamListener(teamListener);
    }

    @Override
    protected void loadGameContacts(AccountRole.GameProfile profile, String uid) {
        super.loadGameContacts(profile, uid);
        // Without a profile, a uid or the request profile, nothing is sent and both refreshing
        // flags are cleared, so the pull-to-refresh state does not wait for results.
        if (profile != null && !TextUtils.isEmpty(uid) && gameContactProfile != null) {
            String txtStatus = getPrimaryText();
            gameContactProfile.init(uid, profile.getAreaId(), txtStatus);
            contactTransId = CFMContact.transID(uid, profile.getAreaId());
            LatteContactManager.getInstance().getContactList(CFMContact.class, gameContactProfile, LatteIM.LoadDataType
                            .GET_FROM_NET,
                    ContactMapType.cfcSns.ordinal(),
                    contactTransId, 0, gameFriendsCallback);
            // The team manager is reset before each query; when the query returns false it did not
            // start, so the team flag is cleared at once.
            TeamInfoManager.getInstance().reset();
            if (!TeamInfoManager.getInstance().queryTeamInfo(uid, profile.getAreaId())) {
                isTeamRefreshing = false;
            }

        } else {
            isGameFriendRefreshing = false;
            isTeamRefreshing = false;
        }
    }

    @Override
    protected String getPrimaryText() {
        // Area id and platform id joined by "_", for example area 3 and platform 1 give "3_1";
        // with no game profile it is an empty string.
        return gameProfile != null ? gameProfile.getAreaId() + "_" + gameProfile.getPlatId() : "";
    }

    protected LMContactListListener gameFriendsCallback = new LMContactListListener<CFMContact>() {

        @Override
        public void onContactsChanged(List<CFMContact> contacts, String contactId,
                      boolean isSync) {
            TLog.i("IMContactsFragment", "mGameFriendsCallback onSuccess");
            if (isActivityGone()) {
                return;
            }
            isGameFriendRefreshing = false;
            // Recomputed from the current user and area so that a reply for another account or
            // area is not shown; the refresh is stopped in either case.
            contactTransId = CFMContact.transID(curUserId, gameProfile.getAreaId());
            if (contacts != null && contactId.equals(contactTransId)) {
                contactsAdapter.setGameFriends(contacts);
                contactsAdapter.notifyDataSetChanged();
            }

            contactListView.stopRefresh();

        }

        @Override
        public void onError(int errorCode, String message) {
            TLog.i("IMContactsFragment", "mGameFriendsCallback onError");
            // The flag is cleared before the activity check, so it resets even when the screen is
            // gone.
            isGameFriendRefreshing = false;
            if (isActivityGone()) {
                return;
            }
            contactListView.stopRefresh();
        }

        @Override
        public void onContactsLoaded(List<CFMContact> contacts, String contactId) {
            super.onContactsLoaded(contacts, contactId);
            if (TextUtils.isEmpty(contactTransId) || !contactTransId.equals(contactId)) {
                return;
            }
            TLog.d("IMContactsFragment", "OnGetOnlineContactList contactId:" + contactId);
            // A null or empty online list clears the online markers of all friends.
            if (contacts != null && contacts.size() > 0) {
                TLog.d("IMContactsFragment", "OnGetOnlineContactList size:" + contacts.size());
                contactsAdapter.setOnlineContacts(contacts);
                contactsAdapter.notifyDataSetChanged();
            } else {
                // 服务器不返回在线好友就清除以往在线标识
                contactsAdapter.setOnlineContacts(null);
                contactsAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    protected void onCfmContactSelected(final CFMContact contact) {
        super.onCfmContactSelected(contact);
        // Opens the team page with the contact's name, the current area and the user id parsed as
        // an integer.
        CFTeamInfoActivity.start(getActivity(), contact.userName, gameProfile.getAreaId(), NumberUtils.parseIntSafe
                (contact.userId));
    }


    TeamInfoManager.OnCFTeamListener teamListener = new TeamInfoManager.OnCFTeamListener() {

        @Override
        public void onTeamInfo(boolean suc, String teamId, String teamName, int teamLevel, int teamMemberCount) {
            TLog.i("IMContactsFragment", "onQueryTeam");
            if (isActivityGone()) {
                return;
            }
            isTeamRefreshing = false;
            if (suc) {
                // A successful query becomes a one-item team list built from the returned level,
                // name, id and member count; a failed one leaves the shown teams as they were.
                List<CFMContact> teams = new ArrayList<CFMContact>();
                final CFMContact team = new CFMContact();
                team.build(teamLevel, teamName, teamId, teamMemberCount);
                teams.add(team);
                contactsAdapter.setTeams(teams);
                contactsAdapter.notifyDataSetChanged();

            }

            contactListView.stopRefresh();
        }
    };
}
