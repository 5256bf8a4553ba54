/*
 * Shows the user's contacts as a pull-to-refresh expandable list, with two header entries on top:
 * new friends, which carries an unread badge, and my groups. onLoadContent builds the list and
 * starts three loads. Friends and friend-verify requests come from LatteContactManager using the
 * current session. Game friends and teams go through loadGameContacts, which subclasses can
 * override. While the fragment is resumed, area-change and relation-change events trigger reloads,
 * and a pull-to-refresh reloads everything unless a load is still marked in flight. Clicks on
 * child rows are routed by group index, either to a guest-profile jump or to protected hooks that
 * subclasses override.
 */
package com.tencent.sns.im.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CFExpandableListView;
import com.tencent.common.base.FragmentEx;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.CFLazyTabFragment;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.main.contacts.GameFriendAreaChangeEvent;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.MineCheckUserActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMRelationChangeEvent;
import com.tencent.sns.im.IMVerifyUserEvent;
import com.tencent.sns.im.conversation.IMMyGroupsActivity;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.sns.im.model.proxyimpl.SNSVerifyProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Base tab fragment. The adapter's group indices are fixed by convention: 0 holds the LM friends,
 * 1 the team, 2 the game friends and 3 the official accounts. The click routing, the collapse
 * calls and the expand reporting below all rely on this order.
 */
public class IMContactsFragment extends CFLazyTabFragment{
    protected ContactsAdapter contactsAdapter;
    private QTListViewHeader refreshHeader;

    /**
     * Badge on the new-friends header entry. It is assigned in addNewFriendsEntry and written by
     * updateVerifyMsgCount, so the header must be built before any verify result arrives.
     */
    private TextView verifyMsgNumView;

    protected CFExpandableListView contactListView;
    //LM friend
    protected boolean isFriendRefreshing, isGameFriendRefreshing, isTeamRefreshing;
    /**
     * Created in initLoaders with the appSnsFriend map type. loadContacts fills in its userId and
     * targetUuid from the session before each request.
     */
    protected SNSContactProfile friendProfile;
    /**
     * May be null. The area-change subscriber sets it to null when the current zone reports area
     * id -1.
     */
    protected AccountRole.GameProfile gameProfile;
    /**
     * The PC uuid from CFUserUtil. It is read once at load and read again on every area-change
     * event.
     */
    protected String curUserId;
    //verify messages
    private SNSVerifyProfile verifyProfile;
    private boolean isVerifyRefreshing = false;


    /**
     * The only entry in the long-press dialog. The dialog handler ignores which index was chosen,
     * so picking this entry deletes the friend.
     */
    public static final String[] deleteItems = new String[] { "删除好友" };

    @Override
    protected void onLoadContent(View contentView) {
        // initContactList must run first: it creates contactListView and contactsAdapter, which
        // the load callbacks below write into. initLoaders must run before loadContacts, which
        // fills in friendProfile.
        initContactList(inflateContentStub(R.layout.fragment_contacts));
        setMtaMode(FragmentEx.MtaMode.PI);
        // The user id and game profile are captured here only. After this, they change only
        // through area-change events or the arguments passed to reloadGameContacts.
        curUserId =  CFUserUtil.getPcUuid();
        gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
        initLoaders();
        loadContacts(false);
        loadVerifyMessages();
        loadGameContacts(gameProfile, curUserId);
    }



    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing here and unsubscribing in onPause means events published while the fragment
        // is paused are never seen. A change made elsewhere shows up only after a later event or a
        // manual refresh.
        NotificationCenter.getInstance().subscribe(GameFriendAreaChangeEvent.class, gameAreaChangeSubscriber);
        NotificationCenter.getInstance().subscribe(IMRelationChangeEvent.class, relationChangeSubscriber);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().unsubscribe(GameFriendAreaChangeEvent.class, gameAreaChangeSubscriber);
        NotificationCenter.getInstance().unsubscribe(IMRelationChangeEvent.class, relationChangeSubscriber);
    }

    protected void initLoaders(){
        friendProfile = new SNSContactProfile(ContactMapType.appSnsFriend.ordinal());
    }

    /**
     * When fromLocal is true the list is read from the local store; otherwise it is fetched from
     * the network. If the session key or the TGP openid is empty, no request is made and
     * isFriendRefreshing is left unchanged. Any exception is logged and swallowed.
     */
    protected void loadContacts(boolean fromLocal){
        TLog.debug("IMContactsFragment", "refreshContacts");
        try{
            // get cf friends
            if (!TextUtils.isEmpty(AuthorizeSession.getInstance().getSessionKey())
                    &&!TextUtils.isEmpty(AuthorizeSession.getInstance().getTgpOpenid())){
                // The session key doubles as the owner id. It is transformed by SNSContact.transID
                // when the list request is keyed.
                friendProfile.userId = AuthorizeSession.getInstance().getSessionKey();
                friendProfile.targetUuid = AuthorizeSession.getInstance().getTgpOpenid();

                isFriendRefreshing = true;
                LatteIM.LoadDataType type = LatteIM.LoadDataType.GET_FROM_NET;
                if (fromLocal) {
                    type = LatteIM.LoadDataType.GET_FROM_LOCAL;
                }
                LatteContactManager.getInstance().getContactList(SNSContact.class, friendProfile, type,
                        ContactMapType.appSnsFriend.ordinal(), SNSContact.transID(friendProfile.userId), 0, contactCallback);
            }
        }catch (Exception e) {
            TLog.printStackTrace(e);
        }

    }
    //LM friend
    private LMContactListListener contactCallback = new LMContactListListener<SNSContact>() {
        @Override
        public void onError(int i, String msg) {
            TLog.debug("IMContactsFragment", "mContactCallback onError");
            isFriendRefreshing = false;
        }

        @Override
        public void onContactsChanged(final List<SNSContact> contacts, String msg, boolean isGroup) {

            TLog.debug("IMContactsFragment", "mContactCallback onSuccess");
            isFriendRefreshing = false;
            if (!isActivityGone()) {
                MainLooper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A null list leaves the current friends and the refresh spinner as they
                        // were. Otherwise the friends are replaced first and then sorted by
                        // pinyin, so the sort always runs on the new data.
                        if (contacts != null) {
                            contactsAdapter.setFriends(contacts);
                            contactListView.stopRefresh();
                            contactsAdapter.sortFriendsByPinyin();
                        }
                    }
                });
            }

        }
    };

    Subscriber<GameFriendAreaChangeEvent> gameAreaChangeSubscriber = new Subscriber<GameFriendAreaChangeEvent>() {

        @Override
        public void onEvent(GameFriendAreaChangeEvent event) {
            // Picks the area id by zone: zone 2 uses the mobile area and zone 1 uses the PC area.
            // Any other zone returns early, so no reload happens. For example, in zone 1 with a PC
            // area id of -1, gameProfile becomes null and reloadGameContacts clears the game
            // friends and teams, then loads with a null profile.
            if (!isActivityGone()) {
                    curUserId = CFUserUtil.getPcUuid();
                int areaId;
                if (ZoneManager.getInstance().getCurrentZone() == 2) {
                    areaId = CFUserUtil.getMcfAreaId();
                } else if (ZoneManager.getInstance().getCurrentZone() == 1) {
                    areaId = CFUserUtil.getPcAreaId();
                } else {
                    return;
                }
                if (areaId != -1) {
                    gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
                } else {
                    gameProfile = null;
                }
                TLog.debug("IMContactsFragment", "GameFriendAreaChangeEvent curUserId:" + curUserId + ";areaId:" + areaId + ";curRole:" + gameProfile);
                reloadGameContacts(gameProfile, curUserId);
            }
        }
    };

    Subscriber<IMRelationChangeEvent> relationChangeSubscriber = new Subscriber<IMRelationChangeEvent>() {

        @Override
        public void onEvent(IMRelationChangeEvent event) {
            TLog.info("IMContactsFragment", "IMRelationChangeEvent:" + event.toString());
            // Only events for the appSnsFriend map type reload the friend list. The event's
            // localUpdate flag decides between the local store and the network.
            if(event.type == ContactMapType.appSnsFriend){
                boolean fromLocal = event.localUpdate;
                loadContacts(fromLocal);
            }
        }
    };

    /**
     * Stores the arguments as the new current state before loading, so a later pull-to-refresh
     * reuses them. Both game-side flags are raised before the existing rows are cleared. The clear
     * is skipped when the adapter has not been built yet.
     */
    protected void reloadGameContacts(AccountRole.GameProfile gameProfile, String curUserId){
        this.gameProfile = gameProfile;
        this.curUserId = curUserId;
        isGameFriendRefreshing = true;
        isTeamRefreshing = true;
        if (contactsAdapter != null) {
            contactsAdapter.clearGameFriends();
            contactsAdapter.clearTeams();
        }
        loadGameContacts(this.gameProfile, this.curUserId);
    }

    /**
     * The base version only logs, so in this class the game-friend and team groups are never
     * filled.
     */
    protected void loadGameContacts(AccountRole.GameProfile gameProfile, String userId){
        TLog.info("IMContactsFragment", "loadGameContacts");
    }


    /**
     * With a null view nothing is created, and contactListView and contactsAdapter stay null. The
     * adapter must exist before setListeners, which registers the long-click listener on it.
     * Header views appear in the order they are added: new friends, then my groups, then the 9
     * divider. Groups 2, 1 and 0 are collapsed after setAdapter, so all three start closed.
     */
    protected void initContactList(View barView) {
        if(barView != null) {
            contactListView = (CFExpandableListView) barView.findViewById(R.id.elv_contacts);

            contactListView.setPullLoadEnable(false);
            contactListView.setPullRefreshEnable(true);
            refreshHeader = contactListView.getRefreshHeader();
            refreshHeader.setTime(System.currentTimeMillis());
            contactListView.addFooterView(MobileBattleViewUtils.createDivider(getContext(), 50, R.color.common_color_6));
            contactsAdapter = new ContactsAdapter(getActivity());
            addNewFriendsEntry();
            addMyGroupsEntry();
            contactListView.addHeaderView(MobileBattleViewUtils.createDivider(getContext(), 9, R.color.common_color_6));

            setListeners();
            contactListView.setAdapter(contactsAdapter);
            contactListView.collapseGroup(2);
            contactListView.collapseGroup(1);
            contactListView.collapseGroup(0);
        }
    }

    protected void addNewFriendsEntry(){
        // Inflated with a null parent and added as a list header. The same layout is reused for
        // the my-groups entry.
        View new_Friend_view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_verify_msg_entry, null);
        contactListView.addHeaderView(new_Friend_view);
        ((TextView) new_Friend_view.findViewById(com.tencent.mvc.R.id.tv_title)).setText("新的好友");
        ((ImageView) new_Friend_view.findViewById(R.id.iv_logo)).setImageResource(R.drawable.contacts_new_friends);
        verifyMsgNumView = (TextView) new_Friend_view.findViewById(R.id.tv_msg_num);
        new_Friend_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineCheckUserActivity.start(getActivity(), AuthorizeSession.getInstance().getSessionKey());
                // Opening the verify screen hides the badge straight away. It then publishes
                // IMVerifyUserEvent with action 0, the same field that updateVerifyMsgCount uses
                // to publish the unread count, so 0 tells subscribers the count was cleared.
                verifyMsgNumView.setVisibility(View.INVISIBLE);
                IMVerifyUserEvent event = new IMVerifyUserEvent();
                event.action = 0;
                NotificationCenter.getInstance().publish(event);
                CFMTAHelper.reportEvent("好友_通讯录_新的好友点击");
            }
        });
    }

    /**
     * Reuses the verify-entry layout but never shows or updates its message-count view.
     */
    protected void addMyGroupsEntry(){
        View new_Groups_view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_verify_msg_entry, null);
        contactListView.addHeaderView(new_Groups_view);
        ((TextView) new_Groups_view.findViewById(com.tencent.mvc.R.id.tv_title)).setText("我的群聊");
        ((ImageView) new_Groups_view.findViewById(R.id.iv_logo)).setImageResource(R.drawable.contacts_group_chat);
        new_Groups_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMMyGroupsActivity.start(getActivity(), AuthorizeSession.getInstance().getSessionKey());
                CFMTAHelper.reportEvent("好友_通讯录_我的群聊点击");
            }
        });
    }

    private void setListeners(){
        contactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                handleChildClick(groupPosition, childPosition);
                // Returning true marks the click as handled, so the list does no further default
                // handling.
                return true;
            }
        });

        contactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Expanding and collapsing are done by hand, and returning true stops the list
                // from toggling a second time. Only an expand is reported.
                if (contactListView.isGroupExpanded(groupPosition)) {
                    contactListView.collapseGroup(groupPosition);
                } else {
                    contactListView.expandGroup(groupPosition);
                    reportGroupExpand(groupPosition);
                }
                return true;
            }
        });
        contactsAdapter.setOnChildLongClickListener(new ContactsAdapter.OnChildLongClickListener() {
            @Override
            public void onChildLongClick(int groupPosition, int childPosition) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The friend id is read when the dialog opens, not when an item is picked, so the
                // row's position at long-press time decides which friend is removed.
                final String friendId = contactsAdapter.getFriendId(groupPosition, childPosition);
                builder.setItems(deleteItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        List<String> removeIds = new ArrayList<String>();
                        removeIds.add(friendId);
                        // Passes a one-element id list to requestProfileByIds with the friend
                        // profile and the transformed owner id. The adapter row is then removed
                        // locally and redrawn without waiting for any result.
                        LatteContactManager.getInstance().requestProfileByIds(friendProfile, ContactMapType.appSnsFriend.ordinal(), removeIds, SNSContact.transID(friendProfile.userId));
                        contactsAdapter.removeFriend(friendId);
                        contactsAdapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                });

                AlertDialog dlg = builder.create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }

        });
        contactListView.setXListViewListener(new CFExpandableListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                TLog.info("IMContactsFragment", "onRefresh  mIsFriendRefreshing:" + isFriendRefreshing + "; mIsGameFriendRefreshing:" + isGameFriendRefreshing + "; mIsTeamRefreshing" + isTeamRefreshing);
                // If any load is still marked in flight, the pull is ended at once with no new
                // request. Otherwise the header time is reset and friends, game contacts and
                // verify messages all reload, with friends taken from the network.
                if ((isFriendRefreshing || isGameFriendRefreshing || isTeamRefreshing)) {
                    contactListView.stopRefresh();
                } else {
                    refreshHeader.setTime(System.currentTimeMillis());
                    loadContacts(false);
                    reloadGameContacts(gameProfile, curUserId);
                    loadVerifyMessages();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
    }


    /**
     * Only groups 0, 1 and 2 report an expand event. Any other position reports nothing.
     */
    private static void reportGroupExpand(final int groupPosition) {
        if (groupPosition == 2) {
            CFMTAHelper.reportEvent("好友_通讯录_游戏好友点击展开");
        }
        else if (groupPosition == 1) {
            CFMTAHelper.reportEvent("好友_通讯录_我的战队点击展开");
        }
        else if (groupPosition == 0) {
            CFMTAHelper.reportEvent("好友_通讯录_掌火好友点击展开");
        }
    }

    /**
     * Ignored while a verify load is in flight. The owner id comes from the session id, not the
     * session key used for friends. If it is empty, the method returns without raising
     * isVerifyRefreshing.
     */
    private void loadVerifyMessages(){
        if(isVerifyRefreshing){
            return ;
        }
        if(verifyProfile == null){
            verifyProfile = new SNSVerifyProfile();
        }
        verifyProfile.ownerUserId = AuthorizeSession.getInstance().getSessionId();
        if(TextUtils.isEmpty(verifyProfile.ownerUserId)){
            return ;
        }

        isVerifyRefreshing = true;

        LatteContactManager.getInstance().getContactList(SNSContact.class, verifyProfile, LatteIM.LoadDataType.GET_FROM_NET,
                ContactMapType.appSnsVerify.ordinal(),  SNSContact.transID(verifyProfile.ownerUserId), 0, new LMContactListListener<SNSContact>() {
                    @Override
                    public void onError(int i, String s) {
                        isVerifyRefreshing = false;
                    }

                    @Override
                    public void onContactsChanged(List<SNSContact> list, String s, boolean b) {
                        isVerifyRefreshing = false;
                        if (!isActivityGone()) {
                            updateVerifyMsgCount();
                        }
                    }
                });
    }

    private void updateVerifyMsgCount(){
        // The local list is read off the UI thread. The badge update is posted back to the main
        // looper, and NotificationCenter hands the published event to its subscribers there.
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List contacts = LatteContactManager.getInstance().getLocalContactList(SNSContact.class,
                        ContactMapType.appSnsVerify.ordinal(), SNSContact.transID(verifyProfile.ownerUserId), 0);
                // With a null or empty local list the method returns early: no event is published
                // and the badge is left unchanged, even if it was showing an older count.
                if(contacts == null || contacts.size() == 0){
                    return ;
                }

                // For example, with 3 unread requests, subscribers receive action 3 and the badge
                // shows "3" as text. With 0 unread, subscribers receive action 0 and the badge is
                // hidden.
                final int unreadCount = verifyProfile.countUnread(contacts);
                IMVerifyUserEvent event = new IMVerifyUserEvent();
                event.action = unreadCount;
                NotificationCenter.getInstance().publish(event);
                MainLooper.getInstance().post(new Runnable() {
                   @Override
                   public void run() {
                       if(unreadCount == 0){
                           verifyMsgNumView.setVisibility(View.INVISIBLE);
                       }else{
                           verifyMsgNumView.setVisibility(View.VISIBLE);
                           verifyMsgNumView.setText(NumberUtils.integerToString(unreadCount));
                       }
                   }
                });
            }
        });
    }
    /**
     * 好友，组队，其他三种情况，点击查看好友信息界面或战队成员界面
     * @param groupPosition
     * @param childPosition
     */
    private void handleChildClick(int groupPosition, int childPosition) {
        if (groupPosition == 2) {      // Game friends
            final String friendId = contactsAdapter.getFriendId(groupPosition, childPosition);
            CommentGuestJumperHelp.jumpToGuestProfile(getActivity(), friendId, "通讯录");
        }
        else if (groupPosition == 0) { // LM Friend
            // Group 0 has no null check, so onCfmContactClick may receive a null contact.
            CFMContact contact = contactsAdapter.getGameFriend(childPosition);
            onCfmContactClick(contact);
        }
        else if (groupPosition == 1) { // Team member
            // Groups 1 and 3 skip a null contact, so their hooks are only called with a non-null
            // value.
            CFMContact contact= contactsAdapter.getTeam(childPosition);
            if(contact != null) {
                onCfmContactSelected(contact);
            }
        }else if(groupPosition == 3){
            final LMContact contact = contactsAdapter.getOfficialAccount(childPosition);
            if(contact != null) {
                onLmContactSelected(contact);
            }
        }

    }

    protected void onLmContactSelected(LMContact contact){
        //to subclass override
    }

    protected void onCfmContactSelected(CFMContact cfmContact){
        //to subclass override
    }

    /**
     * Called for every tap on a group 0 row. Overrides must handle a null argument.
     */
    protected void onCfmContactClick(CFMContact cfmContact){
        //to subclass override
    }

    /**
     * The default returns a single space, not an empty string.
     */
    protected String getPrimaryText(){
        return " ";
    }

    protected String getSecondaryText(){
        return " ";
    }

}
