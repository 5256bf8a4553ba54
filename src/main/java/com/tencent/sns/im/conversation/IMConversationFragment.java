/*
 * Shows the conversation list tab. Conversations for the current session ids (user, role and zone
 * trans ids) are read from IMChatMgr, drawn by ConversationAdapter, and enriched with names and
 * avatars fetched by profile loaders. Data work runs on TaskConsumer's background thread. The list
 * contents are rebuilt through refreshRunnable on the main looper, so repeated scheduling
 * collapses into one redraw. Reloads are driven by setupContent at start, by the conversation
 * listener when the chat manager reports conversations, and by area-change events that switch the
 * game profile and recompute the session ids. The two synchronized maps link requested ids back to
 * the conversations being enriched.
 */
package com.tencent.sns.im.conversation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.component.base.CFFragment;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.conversation.LMConversationListener;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.activity.main.MsgSearchBarView;
import com.tencent.qt.sns.activity.main.contacts.GameFriendAreaChangeEvent;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.im.IMIdUtils;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.model.proxyimpl.CFMContact;
import com.tencent.sns.im.model.proxyimpl.IMChatMgr;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSProfileLoader;
import com.tencent.sns.im.model.proxyimpl.SNSSessionLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IMConversationFragment extends CFFragment implements TabIndex {
    ListView listView;

    /**
     * Set by onGameProfileChanged and null when no role is selected, which makes tapping a type 20
     * conversation show a toast instead of opening it.
     */
    protected AccountRole.GameProfile gameProfile;

    private ConversationAdapter adapter;

    MsgSearchBarView searchBar;

    /**
     * Maps the other party's id to its type 0 conversation, so userCallback can find the
     * conversation for each loaded profile. It is written on the background thread by
     * loadConversationInfo and read in the callback, hence the synchronized wrapper. Entries are
     * put and overwritten but not removed.
     */
    private Map<String, LMConversation> userConversations = Collections.synchronizedMap(new HashMap());
    /**
     * Same role for type 1 conversations, keyed by sessionId and read by sessionCallback.
     */
    private Map<String, LMConversation> sessionConversations = Collections.synchronizedMap(new HashMap());

    /**
     * These three ids become the session ids for querying conversations, and getSessionIds leaves
     * out any that are null or empty. userTransId is set in setupContent; the role and zone ids
     * are set in onGameProfileChanged.
     */
    private String userTransId;
    private String roleTransId;
    private String zoneTransId;
    private String curUserId;
    int tabIndex = 0;
    /**
     * While the activity is alive, re-derives the user id and game profile after an area change
     * and passes them to onGameProfileChanged.
     */
    Subscriber<GameFriendAreaChangeEvent> areaChangeSubscriber = new Subscriber<GameFriendAreaChangeEvent>() {
        @Override
        public void onEvent(GameFriendAreaChangeEvent gameFriendAreaChangeEvent) {
            if (!IMConversationFragment.this.isActivityGone()) {
                String currentUserId = CFUserUtil.getPcUuid();
                int areaId;
                AccountRole.GameProfile role = null;
                // Zone 2 and zone 1 read different stored area ids; any other zone ignores the
                // event entirely.
                if (ZoneManager.getInstance().getCurrentZone() == 2) {
                    areaId = CFUserUtil.getMcfAreaId();
                } else if (ZoneManager.getInstance().getCurrentZone() == 1) {
                    areaId = CFUserUtil.getPcAreaId();
                } else {
                    return;
                }

                // The role is taken only for a real area id. An area id of -1 passes a null
                // profile, which clears roleTransId downstream.
                if (areaId != -1) {
                    role = AuthorizeSession.getInstance().getSelectedGameProfile();
                }
                TLog.log(IMConversationFragment.this.instanceTag, "GameFriendAreaChangeEvent curUserId:" + IMConversationFragment.this.curUserId + ";areaId:" + areaId + ";curRole:" + IMConversationFragment.this.gameProfile);
                IMConversationFragment.this.onGameProfileChanged(role, currentUserId);
            }
        }
    };
    /**
     * Copies name and avatar from each loaded profile into the matching type 0 conversation and
     * saves it through IMChatMgr; profiles with no mapped conversation are skipped. Each success
     * reschedules the redraw 1000 ms out, so a burst of callbacks ends in a single refresh.
     */
    SNSProfileLoader.ProfileCallback<SNSContact> userCallback = new SNSProfileLoader.ProfileCallback<SNSContact>() {
        @Override
        public void onSuccess(List<SNSContact> list, boolean isFull) {
            if (!CollectionUtils.isEmpty(list)) {
                TLog.log(IMConversationFragment.this.instanceTag, "userLoaderCallback list size:" + list.size());
                for (SNSContact user : list) {
                    LMConversation conversation = userConversations.get(user.userId);
                    if (conversation != null) {
                        conversation.name = user.userName;
                        conversation.headUrl = user.getHeadUrl(0);
                        IMChatMgr.getInstance().updateConversation(conversation);
                    }
                }
                IMConversationFragment.this.scheduleRefreshDelayed(1000L);
            }
        }

        // Failures are ignored, and conversations keep their current name and avatar.
        @Override
        public void onFailure(int result) {
        }
    };
    /**
     * Works like userCallback for type 1 conversations, keyed by session id and using the
     * contact's headUrl field. An exception aborts the remaining entries and the scheduled
     * refresh, and is only logged.
     */
    SNSProfileLoader.ProfileCallback<SNSContact> sessionCallback = new SNSProfileLoader.ProfileCallback<SNSContact>() {
        @Override
        public void onSuccess(List<SNSContact> list, boolean isFull) {
            if (!CollectionUtils.isEmpty(list)) {
                TLog.log(IMConversationFragment.this.instanceTag, "sessionLoaderCallback list size:" + list.size());
                try {
                    for (SNSContact snsSession : list) {
                        LMConversation conversation = sessionConversations.get(snsSession.userId);
                        if (conversation != null) {
                            conversation.name = snsSession.userName;
                            conversation.headUrl = snsSession.headUrl;
                            IMChatMgr.getInstance().updateConversation(conversation);
                        }
                    }
                    IMConversationFragment.this.scheduleRefreshDelayed(1000L);
                } catch (Exception e) {
                    TLog.logException(e);
                }
            }
        }

        @Override
        public void onFailure(int result) {
        }
    };
    /**
     * Moves the reported conversations onto the background thread, stores each through
     * updateConversation, queues those without a headUrl for profile loading, and schedules a
     * redraw 500 ms later. A null or empty report triggers a full reload from the current session
     * ids instead.
     */
    private LMConversationListener conversationListener = new LMConversationListener<LMConversation>() {
        @Override
        public void onConversationsLoaded(final List<LMConversation> conversations) {
            TLog.log(IMConversationFragment.this.instanceTag, "onCoversationUpdate");
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<LMConversation> userList = new ArrayList();
                    if (!CollectionUtils.isEmpty(conversations)) {
                        TLog.log(IMConversationFragment.this.instanceTag, "onCoversationUpdate list size:" + conversations.size());
                        for (LMConversation conversation : conversations) {
                            IMChatMgr.getInstance().updateConversation(conversation);
                            if (TextUtils.isEmpty(conversation.headUrl)) {
                                userList.add(conversation);
                            }
                        }

                        IMConversationFragment.this.scheduleRefreshDelayed(500L);
                        IMConversationFragment.this.loadConversationInfo(userList);
                    } else {
                        IMConversationFragment.this.reloadConversations();
                    }
                }
            });
        }
    };
    /**
     * Runs on the main looper and reads getSessionIds when it fires, not when scheduled, so id
     * changes made meanwhile are picked up.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            IMConversationFragment.this.showConversations(IMChatMgr.getInstance().getConversations(IMConversationFragment.this.getSessionIds()));
        }
    };

    @Override
    public int getIndex() {
        // Tab position assigned by the host through setIndex; it defaults to 0.
        return this.tabIndex;
    }

    @Override
    public void setIndex(int index) {
        this.tabIndex = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribed here and unsubscribed in onDestroy, so events can still arrive after the view
        // is torn down; the subscriber checks isActivityGone before acting.
        NotificationCenter.getInstance().subscribe(GameFriendAreaChangeEvent.class, this.areaChangeSubscriber);
    }

    @Override
    public void onDestroyView() {
        // Pairs with addConversationListener in setupContent, and cancels any pending redraw so
        // refreshRunnable does not fire after the view is gone.
        LatteChatManager.getInstance().removeConversationListener(this.conversationListener);
        MainLooper.getHandler().removeCallbacks(this.refreshRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().unsubscribe(GameFriendAreaChangeEvent.class, this.areaChangeSubscriber);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_layout;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        this.listView = ((ListView) contentView.findViewById(R.id.lv_message));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a timed event on resume; onPause ends it with the same key, so the measurement
        // covers time the list is in the foreground.
        MtaHelper.traceEventStart("每天会话列表首页的停留时间", false, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MtaHelper.traceEventEnd("每天会话列表首页的停留时间", false, null);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // Derived once from the session key. The role and zone ids stay null until
        // onGameProfileChanged runs, so the first reload queries at most the user id.
        this.userTransId = SNSContact.transID(AuthorizeSession.getInstance().getSessionKey());

        setEmptyHint(getResources().getString(R.string.message_hint_empty));

        this.adapter = new ConversationAdapter();
        this.listView.addFooterView(MobileBattleViewUtils.createDivider(getContext(), 50, com.tencent.mvc.R.color.transparent));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Positions inside the header views, such as the search bar, are ignored.
                    // Adapter indexes start after the headers; with one header, list position 3
                    // maps to item 2.
                    if (position >= IMConversationFragment.this.listView.getHeaderViewsCount()) {
                        int pos = position - IMConversationFragment.this.listView.getHeaderViewsCount();
                        LMConversation conversation = adapter.getItem(pos);
                        if (conversation != null) {
                            // Marks the conversation read in the manager and zeroes the local
                            // count so the badge disappears at once, then posts a new-message
                            // event.
                            if (conversation.unReadNum > 0) {
                                IMChatMgr.getInstance().markConversationRead(conversation);
                                adapter.getItem(pos).unReadNum = 0;
                                adapter.notifyDataSetChanged();
                                IMChatMgr.getInstance().postNewMessageEvent();
                            }
                            // Type 20 opens a web page built from the game profile instead of a
                            // chat, and needs a selected profile. A failure while reporting the
                            // click is caught separately after the page is already opened.
                            if (conversation.type == 20) {
                                if (gameProfile == null) {
                                    UIUtil.showToast(getContext(), "没有相关角色信息，无法使用此功能！", false);
                                } else {
                                    WebUtils.openWebPageUrl(getContext(), CfUtil.buildGameRedirectUrl(gameProfile));
                                    try {
                                        Properties properties = new Properties();
                                        properties.setProperty("from", "session");
                                        CFMTAHelper.reportEvent("xiaoyue_click", properties);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                IMUtils.gotoChatActivity(conversation, IMConversationFragment.this.getActivity());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Offset by the header count as in the click handler. The handler returns true
                // whether or not an item is found, so the press is consumed and no click follows.
                final int index = position - IMConversationFragment.this.listView.getHeaderViewsCount();
                final LMConversation conversation = adapter.getItem(index);
                if (conversation != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IMConversationFragment.this.getActivity());
                    builder.setItems(IMConversationFragment.DELETE_OPTIONS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int option) {
                            // Whatever option is chosen, the conversation is cleared in the
                            // manager and removed from the adapter's own list directly, without a
                            // reload.
                            dialogInterface.dismiss();
                            try {
                                IMChatMgr.getInstance().clearConversation(conversation);
                                adapter.getData().remove(conversation);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return true;
            }
        });
    // Added as a header before setAdapter, so it counts in getHeaderViewsCount, which both click
    // handlers subtract.
    this.searchBar = new MsgSearchBarView(getActivity());
    this.searchBar.setBackgroundColor(getResources().getColor(R.color.common_color_6));
        this.listView.addHeaderView(this.searchBar);
        this.listView.setAdapter(this.adapter);
        // Registers for conversation reports, then loads what is already stored for the current
        // session ids.
        LatteChatManager.getInstance().addConversationListener(this.conversationListener);
        reloadConversations();
    }

    /**
     * Stores the new profile and user id, recomputes the role and zone trans ids, and reloads. A
     * null profile leaves roleTransId empty, so getSessionIds drops it. Only in zone 2 does it
     * call queryCFMSessions, and it calls queryPublicNewMsg only when a profile is present.
     */
    public void onGameProfileChanged(AccountRole.GameProfile gameProfile, String userId) {
        this.gameProfile = gameProfile;
        this.curUserId = userId;
        this.roleTransId = "";
        if (this.gameProfile != null) {
            this.roleTransId = CFMContact.transID(this.gameProfile);
        }
        // Computed from the current account and zone even when no profile is selected, so the zone
        // id survives a null role.
        this.zoneTransId = SNSContact.transID(CFUserUtil.getCurrentAccount(), ZoneManager.getInstance().getCurrentZone());
        reloadConversations();
        if (ZoneManager.getInstance().getCurrentZone() == 2) {
            IMChatMgr.getInstance().queryCFMSessions(this.curUserId, gameProfile);
            if (this.gameProfile != null) {
                IMChatMgr.getInstance().queryPublicNewMsg();
            }
        }
    }

    private void flushChatCache() {
        IMChatMgr.getInstance().clearCache();
    }

    /**
     * On the background thread, clears the chat cache and then reads conversations for the current
     * session ids. It schedules a redraw 20 ms later and sends the conversations lacking a headUrl
     * to loadConversationInfo. Any exception is logged and stops the remaining steps.
     */
    private void reloadConversations() {
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    flushChatCache();
                    List<LMConversation> userList = new ArrayList();
                    // This local list shadows the field of the same name; the sessionConversations
                    // map is not touched here.
                    List<LMConversation> sessionConversations = IMChatMgr.getInstance().getConversations(getSessionIds());

                    if (!CollectionUtils.isEmpty(sessionConversations)) {
                        for (LMConversation conversation : sessionConversations) {
                            if (TextUtils.isEmpty(conversation.headUrl)) {
                                userList.add(conversation);
                            }
                        }
                    }

                    IMConversationFragment.this.scheduleRefresh();
                    IMConversationFragment.this.loadConversationInfo(userList);
                } catch (Exception e) {
                    TLog.logException(e);
                }
            }
        });
    }

    private List<String> getSessionIds() {
        // Builds ids in user, role, zone order, skipping empty ones. Before any profile is chosen
        // this is just the user id, and if all three are empty the list is empty.
        List<String> sessionIds = new ArrayList();
        if (!TextUtils.isEmpty(this.userTransId)) {
            sessionIds.add(this.userTransId);
        }
        if (!TextUtils.isEmpty(this.roleTransId)) {
            sessionIds.add(this.roleTransId);
        }
        if (!TextUtils.isEmpty(this.zoneTransId)) {
            sessionIds.add(this.zoneTransId);
        }
        return sessionIds;
    }

    /**
     * Splits conversations by type. Type 0 needs the other party's profile, whose id
     * IMIdUtils.getOtherIdColon derives from the sessionId and the own session id. Type 1 needs
     * session details keyed by sessionId, and other types are skipped. Each loader runs only when
     * its list is non-empty. The maps record which conversation each requested id should update.
     * When two conversations yield the same id, the map keeps the later one.
     */
    private void loadConversationInfo(List<LMConversation> conversations) {
        if (!CollectionUtils.isEmpty(conversations)) {
            TLog.log(this.instanceTag, "loadConversationInfo list size:" + conversations.size());
            List<String> needUsers = new ArrayList();
            List<String> needSessions = new ArrayList();
            for (LMConversation conversation : conversations) {
                if (conversation.type == 0) {
                    if (!TextUtils.isEmpty(conversation.sessionId)) {
                        String opponentId = IMIdUtils.getOtherIdColon(conversation.sessionId, AuthorizeSession.getInstance().getSessionId());
                        if (!TextUtils.isEmpty(opponentId)) {
                            needUsers.add(opponentId);
                            this.userConversations.put(opponentId, conversation);
                        }
                    }
                } else if (conversation.type == 1) {
                    needSessions.add(conversation.sessionId);
                    this.sessionConversations.put(conversation.sessionId, conversation);
                }
            }
            TLog.log(this.instanceTag, "loadConversationInfo needUsers size:" + needUsers.size() + ";needSessions size:" + needSessions.size());

            if (needUsers.size() > 0) {
                new SNSProfileLoader().loadProfiles(needUsers, this.userCallback);
            }
            if (needSessions.size() > 0) {
                new SNSSessionLoader().setIncludeDetail(false).loadProfiles(needSessions, this.sessionCallback);
            }
        }
    }

    private void showConversations(List<LMConversation> conversations) {
        // Copies into a new list, so the adapter's data, which the delete dialog edits, is
        // separate from the list passed in.
        List<LMConversation> data = new ArrayList(conversations);
        this.adapter.setData(data);
        if (CollectionUtils.isEmpty(conversations)) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        // Posted after every redraw, so listeners see the counts that are now displayed.
        IMChatMgr.getInstance().postNewMessageEvent();
    }

    private void scheduleRefresh() {
        // A near-immediate redraw used after a full reload; profile and listener updates use
        // longer delays.
        scheduleRefreshDelayed(20L);
    }

    private void scheduleRefreshDelayed(long delay) {
        // Cancels any pending redraw before posting, so only the last delay counts. For example, a
        // 500 ms call followed 100 ms later by a 1000 ms call draws once, about 1100 ms after the
        // first call.
        MainLooper.getHandler().removeCallbacks(this.refreshRunnable);
        MainLooper.getHandler().postDelayed(this.refreshRunnable, delay);
    }

    /**
     * A single option, so the dialog's handler does not need to check which index was chosen.
     */
    public static final String[] DELETE_OPTIONS = new String[]{"删除聊天"};

    static class ConversationAdapter extends ListAdapter<IMConversationViewHolder, LMConversation> {
        @Override
        public void bindView(IMConversationViewHolder holder, final LMConversation data, int position) {
            // Rows are recycled by the ListView, so these fields are reset first. A null item
            // leaves a blank row.
            holder.nickname.setText("");
            holder.datetime.setText("");
            holder.pushIcon.setVisibility(View.INVISIBLE);
            holder.unreadSmallBadge.setVisibility(View.INVISIBLE);
            holder.unreadBadge.setVisibility(View.INVISIBLE);
            if (data != null) {
                String name = data.name;
                holder.nickname.setText(name);
                // A time of 0 or less leaves the date empty.
                if (data.time > 0L) {
                    holder.datetime.setText(ChatUtil.formatChatTime(new Date(data.time)));
                }

                if (data.unReadNum > 0) {
                    // type 20 shows only the small badge without a count
                    if (data.type == 20) {
                        holder.unreadSmallBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.unreadBadge.setVisibility(View.VISIBLE);
                        // Counts above 99 are capped in the text. For example, 150 shows "99+"
                        // while 99 shows "99".
                        if (data.unReadNum > 99) {
                            holder.unreadBadge.setText("99+");
                        } else {
                            holder.unreadBadge.setText(data.unReadNum + "");
                        }
                    }
                }
                // When flag 8 is enabled the push icon shows; otherwise it stays invisible from
                // the reset above.
                if (data.isFlagEnabled(8)) {
                    holder.pushIcon.setVisibility(View.VISIBLE);
                }
                // Made non-clickable so taps on the avatar reach the list row's click handler.
                holder.avatar.setClickable(false);
                TGPImageLoader.displayImage(data.headUrl, holder.avatar, R.drawable.image_default_icon);
                IMUtils.displayFaces(data.lastMessageContent, holder.content);

            }
        }
    }

}
