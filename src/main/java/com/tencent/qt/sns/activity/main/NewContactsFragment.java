/*
 * Contacts tab that shows group conversations, friends and game friends in a pull-to-refresh
 * expandable list, with a friend-verification entry above them. Once the lazy content loads,
 * initListView builds the list and adapter, and initLoaders connects three loaders whose callbacks
 * fill the adapter on the main thread. The flags friendsLoading, conversationsLoading and
 * gameFriendsLoading mark requests in flight, and a pull refresh is refused while any of them is
 * set. Game friends and team info load only after a GameFriendAreaChangeEvent supplies an area id,
 * and a CheckUserList subscription keeps the verification badge current. Group positions are
 * fixed: 0 is conversations, 1 is friends and 2 is game friends.
 */
package com.tencent.qt.sns.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CFExpandableListView;
import com.tencent.common.base.FragmentEx;
import com.tencent.common.base.LazyLoadFragment;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.cfteam.CFTeamInfoActivity;
import com.tencent.qt.sns.activity.cfteam.TeamInfoManager;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.main.contacts.GameFriendAreaChangeEvent;
import com.tencent.qt.sns.activity.main.contacts.GameFriendInfo;
import com.tencent.qt.sns.activity.user.MineCheckUserActivity;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.MemoryCache;
import com.tencent.qt.sns.datacenter.models.CacheUser;
import com.tencent.qt.sns.datacenter.models.CheckUserList;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 联系人界面：群会话、好友、游戏好友及好友验证入口
 * </p>
 */

public class NewContactsFragment extends LazyLoadFragment {
    /**
     * Shared singleton. Its team listener is set in initLoaders and cleared in onDestroy.
     */
    private TeamInfoManager teamInfoManager = TeamInfoManager.getInstance();
    private ContactsAdapter contactsAdapter;
    private CFExpandableListView contactsListView;
    QTListViewHeader refreshHeader;
    private ContantsHelper contactsHelper;
    private ContantsHelper conversationHelper;
    private GameFriendsLoadHelper gameFriendsLoadHelper;
    /**
     * Each flag is set true when its load starts and false in that load's success or error
     * callback. onRefresh refuses to start while any of them is true.
     */
    private boolean friendsLoading;
    private boolean conversationsLoading;
    private boolean gameFriendsLoading;

    private TextView unreadText;

    /**
     * Updates the badge each time a CheckUserList is posted to NotificationCenter. It is
     * subscribed in onCreate and unsubscribed in onDestroy.
     */
    private Subscriber<CheckUserList> checkUserSubscriber = new Subscriber<CheckUserList>() {
        @Override
        public void onEvent(CheckUserList checkUserList) {
            updateUnreadBadge(checkUserList);
        }
    };

    /**
     * The long-press dialog offers only this one item, which is why its click handler does not
     * look at which.
     */
    public static final String[] DELETE_ITEMS = new String[]{"删除好友"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMtaMode(FragmentEx.MtaMode.PI);
        // Starts a background read of the verification list. The badge is updated from it later on
        // the main thread.
        refreshUnreadBadge();
        NotificationCenter.getInstance().subscribe(CheckUserList.class, checkUserSubscriber);
    }

    @Override
    public void onContentLoaded(View contentView) {
        // The list view and adapter must exist before initLoaders runs, because the loader
        // callbacks write into contactsAdapter and contactsListView.
        initListView(inflateStub(R.layout.fragment_contacts));
        initLoaders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Area-change events reach this fragment only between onResume and onPause.
        NotificationCenter.getInstance().subscribe(GameFriendAreaChangeEvent.class, areaChangeSubscriber);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().unsubscribe(GameFriendAreaChangeEvent.class, areaChangeSubscriber);
    }

    // 初始化各数据加载器并开始加载
    private void initLoaders() {
        contactsHelper = new ContantsHelper(getActivity());
        contactsHelper.setContactsListener(contactsListener);
        // A second helper instance loads group conversations. It gets no contacts listener; its
        // results come through conversationListener, which is passed in when the load starts.
        conversationHelper = new ContantsHelper(getActivity());
        teamInfoManager.setCFTeamListener(cfTeamListener);
        gameFriendsLoadHelper = new GameFriendsLoadHelper();
        gameFriendsLoadHelper.setListener(gameFriendsListener);
        // Only friends and group conversations load here. Game friends wait until an area id
        // arrives.
        refreshContacts();
    }

    // 刷新好友和群会话
    private void refreshContacts() {
        TLog.d("NewContactsFragment", "refreshContacts");
        // The flags are set before the requests start, so a callback that returns at once still
        // finds them set and can clear them.
        friendsLoading = true;
        conversationsLoading = true;
        contactsHelper.loadFromNetwork();
        conversationHelper.loadGroupFromNetwork(conversationListener);
    }

    private void refreshArea(int areaId) {
        // -1 means no area has been received, so nothing loads. For any other id, the game-friend
        // group is emptied and both team info and game friends are requested for that area.
        if (areaId != -1) {
            TLog.d("NewContactsFragment", "refreshContacts");
            gameFriendsLoading = true;
            contactsAdapter.clearGameFriends();
            teamInfoManager.queryTeamInfo(AuthorizeSession.getInstance().getSessionId(), areaId);
            gameFriendsLoadHelper.loadGameFriends(areaId);
        }
    }

    // 后台读取好友验证列表，稍后在主线程刷新未读数
    private void refreshUnreadBadge() {
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final CheckUserList checkUsers = DataCenter.getInstance().getCheckUserList(null);
                // The badge is applied on the main thread 800 ms after the background read
                // finishes.
                MainLooper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateUnreadBadge(checkUsers);
                    }
                }, 800);
            }
        });
    }

    private void updateUnreadBadge(CheckUserList checkUsers) {
        // A null list or zero unread hides the badge with INVISIBLE, which keeps its layout space.
        // Otherwise the count is shown as text, so 3 unread displays "3".
        if (checkUsers == null || checkUsers.getUnreadNum() == 0) {
            unreadText.setVisibility(View.INVISIBLE);
        } else {
            unreadText.setVisibility(View.VISIBLE);
            unreadText.setText(Integer.toString(checkUsers.getUnreadNum()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().unsubscribe(CheckUserList.class, checkUserSubscriber);
        // Clears the singleton's listener so later team results no longer reach this fragment.
        teamInfoManager.setCFTeamListener(null);
    }

    private void initListView(View mainView) {
        contactsListView = (CFExpandableListView) mainView.findViewById(R.id.elv_contacts);
        // Only pull-to-refresh is used; the onLoadMore callback below is left empty.
        contactsListView.setPullLoadEnable(false);
        contactsListView.setPullRefreshEnable(true);
        refreshHeader = contactsListView.getRefreshHeader();
        refreshHeader.setTime(System.currentTimeMillis());
        // Adds a divider view below the last row of the list.
        contactsListView.addFooterView(MobileBattleViewUtils.createDivider(getContext(), 50, R.color.common_color_6));
        // canShowContacts can be overridden. With its default of true, the adapter, the
        // verification header and the starting group states all apply.
        if (canShowContacts()) {
            contactsAdapter = new ContactsAdapter(getActivity());
        }
        if (canShowContacts()) {
            addCheckUserEntry();
        }
        setListeners();
        contactsListView.setAdapter(contactsAdapter);
        if (canShowContacts()) {
            // The list starts with conversations and friends collapsed and game friends expanded.
            contactsListView.collapseGroup(1);
            contactsListView.collapseGroup(0);
            contactsListView.expandGroup(2);
        }
    }

    protected boolean canShowContacts() {
        return true;
    }

    // 添加好友验证入口
    protected void addCheckUserEntry() {
        // The entry is inflated with no parent and added as a list header before setAdapter runs
        // in initListView.
        View checkUserEntry = LayoutInflater.from(getActivity()).inflate(R.layout.layout_verify_msg_entry, null);
        contactsListView.addHeaderView(checkUserEntry);
        ((TextView) checkUserEntry.findViewById(R.id.tv_title)).setText("好友验证");
        ((ImageView) checkUserEntry.findViewById(R.id.iv_logo)).setImageResource(R.drawable.contacts_new_friends);
        // updateUnreadBadge writes the unread count into this view.
        unreadText = (TextView) checkUserEntry.findViewById(R.id.tv_msg_num);
        checkUserEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineCheckUserActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setListeners() {
        contactsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                handleChildClick(groupPosition, childPosition);
                // Returning true marks the click as handled.
                return true;
            }
        });
        contactsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The group is toggled here and true is returned, so the list's own expand and
                // collapse handling does not run as well.
                if(contactsListView.isGroupExpanded(groupPosition)){
                    contactsListView.collapseGroup(groupPosition);
                }else{
                    contactsListView.expandGroup(groupPosition);
                }
                return true;
            }
        });
        contactsAdapter.setOnChildLongClickListener(new ContactsAdapter.OnChildLongClickListener() {
            @Override
            public void onChildLongClick(int groupPosition, int childPosition) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                // The uuid is read when the menu opens, so the delete acts on the row that was
                // pressed.
                final String uuid = contactsAdapter.getFriendUuid(groupPosition, childPosition);
                dialogBuilder.setItems(DELETE_ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> uuidList = new ArrayList<String>();
                        uuidList.add(uuid);
                        // Deleting removes the friend from the memory cache, the contacts helper,
                        // the chat conversations and the adapter, then redraws the list.
                        MemoryCache.getInstance().remove(CacheUser.class, uuid);
                        contactsHelper.removeUsers(uuidList);
                        ChatManager.getInstance().removeConversationById(uuid);
                        contactsAdapter.removeFriend(uuid);
                        contactsAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        contactsListView.setXListViewListener(new CFExpandableListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                TLog.i("NewContactsFragment", "onRefresh");
                // If any of the three loads is still pending, the pull only stops the spinner and
                // nothing new is requested.
                if (friendsLoading || conversationsLoading || gameFriendsLoading) {
                    contactsListView.stopRefresh();
                    return;
                }
                refreshHeader.setTime(System.currentTimeMillis());
                refreshContacts();
                // refreshArea does nothing while no area has been received, that is while areaId
                // is -1.
                refreshArea(NewContactsFragment.this.areaId);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void handleChildClick(int groupPosition, int childPosition) {
        if (!canShowContacts()) {
            return;
        }
        if (groupPosition == 1) {
            String uuid = contactsAdapter.getFriendUuid(groupPosition, childPosition);
            openUserInfo(uuid);
        } else if (groupPosition == 0) {
            // Group 0 rows are looked up by child position alone, as the adapter's conversation
            // list.
            Conversation conversation = contactsAdapter.getConversation(childPosition);
            if (conversation != null) {
                ChatActivity.startMultiChat(getActivity(), conversation);
            }
        } else if (groupPosition == 2) {
            GameFriendInfo gameFriend = contactsAdapter.getGameFriend(childPosition);
            // Team rows open team info with the current area and the id parsed to an int. Other
            // rows treat the id as a user uuid.
            if (gameFriend.isTeam) {
                CFTeamInfoActivity.start(getActivity(), gameFriend.headUrl, areaId, NumberUtils.parseIntSafe(gameFriend.id));
            } else {
                openUserInfo(gameFriend.id);
            }
        }
    }

    private void openUserInfo(String uuid) {
        // A null or empty uuid opens nothing.
        if (!TextUtils.isEmpty(uuid)) {
            UserInfoActivity.startUserInfoByUuid(getActivity(), uuid);
        }
    }

    ContantsHelper.OnContactsListener contactsListener = new ContantsHelper.OnContactsListener() {
        @Override
        public void onUsersChanged(List<User> cachedFriends, boolean fromCache) {
            // Callbacks that arrive after the activity is gone are dropped, leaving both the flags
            // and the views untouched.
            if (isActivityGone()) {
                return;
            }
            friendsLoading = false;
            // The friends are copied into a new list before posting, so the main-thread update
            // works on this copy and not on the helper's list.
            final List<User> users = new ArrayList<User>();
            users.addAll(cachedFriends);
            TLog.i("NewContactsFragment", "friend list size:" + users.size());
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    if (users != null) {
                        contactsAdapter.setFriends(users);
                        contactsListView.stopRefresh();
                        contactsAdapter.refresh();
                    }
                }
            });
        }

        @Override
        public void onError() {
            if (isActivityGone()) {
                return;
            }
            friendsLoading = false;
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    contactsListView.stopRefresh();
                }
            });
        }
    };

    ContantsHelper.OnConversatitionListener conversationListener = new ContantsHelper.OnConversatitionListener() {

        @Override
        public void onConversationsChanged(final List<Conversation> cachedConversations, boolean fromCache) {
            if (isActivityGone()) {
                return;
            }
            conversationsLoading = false;
            // Only results marked fromCache update the adapter. Other results only clear
            // conversationsLoading.
            if (fromCache) {
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        contactsAdapter.setConversations(cachedConversations);
                        contactsAdapter.notifyDataSetChanged();
                        contactsListView.stopRefresh();
                    }
                });
            }
        }

        @Override
        public void onError() {
            if (isActivityGone()) {
                return;
            }
            conversationsLoading = false;
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    contactsListView.stopRefresh();
                }
            });
        }
    };
    GameFriendsLoadHelper.OnGameFriendsLoadListener gameFriendsListener = new GameFriendsLoadHelper.OnGameFriendsLoadListener() {

        @Override
        public void onLoadFinished(final List<GameFriendInfo> gameFriends, boolean isComplte) {
            // isComplte is only logged; it does not change how the result is handled.
            TLog.d("NewContactsFragment", "OnGameFriendsLoadListener onLoadSuccess isComplte:" + isComplte);
            if (isActivityGone()) {
                return;
            }
            gameFriendsLoading = false;
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    // Replaces the game-friend group with this result. Team rows from
                    // cfTeamListener are added separately through addGameFriend.
                    contactsAdapter.setGameFriends(gameFriends);
                    contactsAdapter.notifyDataSetChanged();
                    contactsListView.stopRefresh();
                }
            });
        }

        @Override
        public void onLoadFailed() {
            if (isActivityGone()) {
                return;
            }
            gameFriendsLoading = false;
            TLog.d("NewContactsFragment", "OnGameFriendsLoadListener onLoadFail");
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    contactsListView.stopRefresh();
                }
            });
        }
    };

    TeamInfoManager.OnCFTeamListener cfTeamListener = new TeamInfoManager.OnCFTeamListener() {
        @Override
        public void onTeamInfo(boolean success, String partyName, String gameUserId, int partyId, int serialUid) {
            // A successful team lookup becomes a GameFriendInfo whose id is the party id as text
            // and whose isTeam is true, and it is added to the game-friend group.
            if (success) {
                GameFriendInfo teamFriend = new GameFriendInfo(NumberUtils.integerToString(partyId), gameUserId, partyName, 0, 0, true);
                contactsAdapter.addGameFriend(teamFriend);
                contactsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Starts at -1, meaning no area, and changes only through areaChangeSubscriber.
     */
    private int areaId = -1;
    Subscriber<GameFriendAreaChangeEvent> areaChangeSubscriber = new Subscriber<GameFriendAreaChangeEvent>() {

        @Override
        public void onEvent(GameFriendAreaChangeEvent event) {
            // An event with the same area id as the current one is ignored, so events for area 5
            // then area 5 again load area 5 only once.
            if (areaId != event.areaId) {
                areaId = event.areaId;
                refreshArea(areaId);
            }
        }
    };
}
