/*
 * Loads a contact list and turns it into either a sorted list of users or a list of multi-user
 * conversations, reporting results through two listener interfaces. A load call asks DataCenter
 * for an id list and stores it in friendList, and dataListener reacts when that data changes
 * state. In the default friend mode the ids go to UsersLoadHelper, and once it succeeds users are
 * rebuilt from the local cache and sorted. In session mode, set by loadGroupFromNetwork, the ids
 * are sent to the server in batches of 25, with the local cache used when a batch fails. Network
 * reconnects and user edits also trigger a reload or a re-sort, until unregister is called.
 */
package com.tencent.qt.sns.activity.main;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.member.ContactType;
import com.tencent.qt.sns.activity.main.contacts.UserComparator;
import com.tencent.qt.sns.activity.main.contacts.UserEditEvent;
import com.tencent.qt.sns.base.push.NetworkDidConnectEvent;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheUser;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.message.proxy.QuerySessionInfoProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * contactType decides which branch dataListener and its onError take. It starts as the friend-list
 * type, and only loadGroupFromNetwork changes it, to the multi-user session type. Nothing in this
 * class sets it back, so a later loadFromNetwork on the same instance still follows the session
 * branch.
 */
public class ContantsHelper {
    //列表类型
    private int contactType = ContactType.ContactQTSns.getValue();
    //会话回调
    private OnConversatitionListener conversationListener;
    //联系人回调
    private OnContactsListener contactsListener;

    /**
     * onUsersChanged is handed the helper's own users list, which is cleared and refilled on the
     * next refresh. Every call in this class passes true for success.
     */
    public interface OnContactsListener {
        void onUsersChanged(List<User> users, boolean success);

        void onError();
    }

    /**
     * onConversationsChanged receives either the helper's conversations list or the list from one
     * server query batch. Every call here passes true for success.
     */
    public interface OnConversatitionListener {
        void onConversationsChanged(List<Conversation> conversations, boolean success);

        void onError();
    }

    /**
     * friendList is replaced on each load by what DataCenter returns, and it holds user uuids or
     * session ids depending on contactType. dataListener reads it when the data state changes, so
     * its contents at that moment decide what gets loaded.
     */
    SNSFriendList friendList;  // 原始数据列表
    private List<User> users = new ArrayList<User>();       //联系人people
    private List<Conversation> conversations = new ArrayList<Conversation>();  //会话group

    private UserComparator userComparator;

    /**
     * Subscriptions start here, so each instance keeps receiving reconnect and edit events until
     * unregister is called.
     */
    public ContantsHelper(Context context) {
        usersLoadHelper = new UsersLoadHelper(context);
        usersLoadHelper.setListener(userLoadListener);
        userComparator = new UserComparator();
        NotificationCenter.getInstance().subscribe(NetworkDidConnectEvent.class, networkConnectSubscriber);
        NotificationCenter.getInstance().subscribe(UserEditEvent.class, userEditSubscriber);
    }

    /**
     * Mirrors the two subscribe calls in the constructor and uses the same subscriber objects, so
     * those subscriptions are the ones removed.
     */
    public void unregister() {
        NotificationCenter.getInstance().unsubscribe(NetworkDidConnectEvent.class, networkConnectSubscriber);
        NotificationCenter.getInstance().unsubscribe(UserEditEvent.class, userEditSubscriber);
    }

    Subscriber<NetworkDidConnectEvent> networkConnectSubscriber = new Subscriber<NetworkDidConnectEvent>() {
        @Override
        public void onEvent(NetworkDidConnectEvent event) {
            onNetworkConnected();
        }
    };

    /**
     * Only re-sorts and re-notifies the users already held; no data is reloaded. Edits to users
     * outside the current friend list, or made before any list is loaded, are ignored.
     */
    Subscriber<UserEditEvent> userEditSubscriber = new Subscriber<UserEditEvent>() {
        @Override
        public void onEvent(UserEditEvent event) {
            if (friendList != null && friendList.isContainUuid(event.userName)) {
                Collections.sort(users, userComparator);
                if (contactsListener != null) {
                    contactsListener.onUsersChanged(users, true);
                }
            }
        }
    };

    private void onNetworkConnected() {
        loadFromNetwork();
    }

    /**
     * A failed load leaves the users list and the listener untouched.
     */
    UsersLoadHelper.OnUserLoadListener userLoadListener = new UsersLoadHelper.OnUserLoadListener() {
        @Override
        public void onLoaded(boolean success) {
            if (success) {
                refreshUsers();
            }
        }
    };

    UsersLoadHelper usersLoadHelper;

    /**
     * Rebuilds users from the local DataCenter cache for every id in friendList, then sorts them
     * with UserComparator before notifying.
     */
    private void refreshUsers() {
        users.clear();
        for (String uuid : friendList) {
            CacheUser user = (CacheUser) DataCenter.getInstance().getUser(uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            // Entries whose cached data is not valid are left out, so the list can be shorter than
            // friendList.
            if (user.isDataValid()) {
                users.add(user);
            }
        }
        Collections.sort(users, userComparator);
        if (contactsListener != null) {
            contactsListener.onUsersChanged(users, true);
        }
    }

    /**
     * Used as the fallback when a session query fails: each id is looked up as a local
     * conversation, and ids with no cached conversation are skipped.
     */
    private void refreshConversations() {
        conversations.clear();
        for (String sessionId : friendList) {
            Conversation conversation = DataCenter.getInstance().getConversationFrom(sessionId, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            if (conversation != null) {
                conversations.add(conversation);
            }
        }
        if (conversationListener != null) {
            conversationListener.onConversationsChanged(conversations, true);
        }
    }

    /**
     * contactType is left unchanged, so the mode chosen by any earlier load call still applies
     * when dataListener fires.
     */
    public void loadFromNetwork() {
        TLog.debug("ContantsHelper", "loadFromNetWork");
        this.friendList = (SNSFriendList) DataCenter.getInstance().getFriendNames(dataListener);
    }

    /**
     * Switches this helper into session mode for all later data callbacks and replaces the
     * conversation listener with the one passed in.
     */
    public void loadGroupFromNetwork(final OnConversatitionListener listener) {
        TLog.debug("ContantsHelper", "loadGroupFromNetWork");
        conversations.clear();
        this.conversationListener = listener;
        this.contactType = ContactType.ContactSessMultiUser.getValue();
        this.friendList = (SNSFriendList) DataCenter.getInstance().getFriendNamesById(dataListener, ContactType.ContactSessMultiUser.getValue());
    }

    /**
     * Removes the ids from friendList, then drops every loaded user whose uuid matches one of
     * them. Ids with no loaded user simply remove nothing.
     */
    public void removeUsers(List<String> friends)//删除一个或多个用户
    {
        this.friendList.removeUserList(friends);

        List<User> delList = new ArrayList<User>();
        // Matches are gathered first and removed after the loop, because removing from users while
        // iterating over it would throw a ConcurrentModificationException.
        for (User n : this.users) {
            for (String frienduuid : friends) {
                if (n.uuid.equals(frienduuid)) {
                    delList.add(n);
                }
            }
        }

        this.users.removeAll(delList);
        if (contactsListener != null) {
            contactsListener.onUsersChanged(this.users, true);
        }
    }

    /**
     * The invalidate flag has no effect here. A null friendList means nothing was loaded yet, so
     * the call does nothing.
     */
    private void loadUsers(boolean invalidate) {
        if (friendList == null)
            return;
        usersLoadHelper.loadUsers(friendList);
    }

    /**
     * Maximum number of session ids sent in one query request.
     */
    private static final int QUERY_SESSIONINFO_BATCHNUM = 25;

    private void querySessionInfoInBatches() {
        TLog.debug("ContantsHelper", "checkSessionInfoOk");
        try {
            if (null != friendList) {
                // The batch count rounds up. For example, with 60 ids: 60 / 25 = 2 and 60 % 25 =
                // 10, so cnt becomes 3, giving ranges [0,25), [25,50) and [50,60). With 0 ids no
                // request is sent.
                int len = friendList.size();
                int cnt = len / QUERY_SESSIONINFO_BATCHNUM;
                if (len % QUERY_SESSIONINFO_BATCHNUM > 0)
                    cnt++;
                // Each batch is sent as its own request, and each reply notifies the listener on
                // its own.
                for (int i = 0; i < cnt; ++i) {
                    int end = (i + 1) * QUERY_SESSIONINFO_BATCHNUM;
                    if (end > len)
                        end = len;
                    querySessionInfoList(friendList.subList(i * QUERY_SESSIONINFO_BATCHNUM,
                            end));
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, so batches after the failing one are not sent.
            e.printStackTrace();
        }
    }

    /**
     * Builds one query from a sublist of session ids and tags it with the current authorized
     * session id.
     */
    private void querySessionInfoList(List<String> sessions) {
        TLog.verbose("ContantsHelper", "querySeesionInfoList:" + sessions.size());
        QuerySessionInfoProtocol.Param param = new QuerySessionInfoProtocol.Param();
        List<ByteString> chatSessionIds = new ArrayList<ByteString>();
        for (int i = 0; i < sessions.size(); i++) {
            // Empty ids are dropped before UTF-8 encoding, so a request may carry fewer ids than
            // the sublist.
            if (!TextUtils.isEmpty(sessions.get(i)))
                chatSessionIds.add(ByteStringUtils.encodeUtf8(sessions.get(i)));
        }
        param.chatSessionIds = chatSessionIds;
        param.uuid = AuthorizeSession.getInstance().getSessionId();
        param.filterBySessionSwitch = true;
        new QuerySessionInfoProtocol().request(param, new ProtocolCallback<QuerySessionInfoProtocol.Result>() {
            @Override
            public void onSuccess(QuerySessionInfoProtocol.Result data) {
                // On success the server's conversations go straight to the listener and are not
                // stored in the conversations field.
                if (null != conversationListener && null != data) {
                    conversationListener.onConversationsChanged(data.conversations, true);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure the whole friendList, not just this batch, is rebuilt from the local
                // cache and reported.
                refreshConversations();
            }
        });
    }

    public void setContactsListener(OnContactsListener listener) {
        this.contactsListener = listener;
    }

    DataCenter.DataListener dataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
        {
            TLog.debug("ContantsHelper", "onFinish, state=" + state.name() + ";type:" + contactType);
            // Only SUCCESS and LOADING states continue. LOADING is accepted too, so the same list
            // may be processed more than once during one load.
            if (state != BaseCacheData.DataState.DataStateSUCCESS && state != BaseCacheData.DataState.DataStateLOADING )
                return;
            // An empty or missing list clears the list for the current mode and reports it as
            // successful. This way the screen shows an empty list rather than stale entries.
            if (friendList == null || friendList.size() == 0) {
                TLog.debug("ContantsHelper", "DataListener onFinish mFriendsList size: 0;type:" + contactType);
                if (contactType == ContactType.ContactQTSns.getValue())//好友列表为空时做容错处理
                {
                    users.clear(); //清空列表
                    if (contactsListener != null) {
                        contactsListener.onUsersChanged(users, true);
                    }
                } else if (contactType == ContactType.ContactSessMultiUser.getValue()) {
                    conversations.clear(); //清空列表
                    if (conversationListener != null) {
                        conversationListener.onConversationsChanged(conversations, true);
                    }
                }
                return;
            }
            TLog.debug("ContantsHelper", "DataListener onFinish mFriendsList size:" + friendList.size()+";type:" + contactType);
            // A non-empty list continues to the user load or to the batched session query,
            // depending on the mode.
            if (contactType == ContactType.ContactQTSns.getValue()) {
                loadUsers(false);
            } else if (contactType == ContactType.ContactSessMultiUser.getValue()) {
                querySessionInfoInBatches();
            }
        }
     }

      @Override
      public void onError(int step) {
        // On error the load is retried once through the main looper, and the listener's onError is
        // called straight away, before that retry runs.
        TLog.debug("ContantsHelper", "onTimeOut, step=" + step + ";type:" + contactType);
        if (contactType == ContactType.ContactQTSns.getValue()) {
            MainLooper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    loadUsers(true);
                }
            });
            if (contactsListener != null) {
                contactsListener.onError();
            }
        } else if (contactType == ContactType.ContactSessMultiUser.getValue()) {
            MainLooper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    querySessionInfoInBatches();
                }
            });
            if (conversationListener != null) {
                conversationListener.onError();
            }
        }
      }
    };
}
