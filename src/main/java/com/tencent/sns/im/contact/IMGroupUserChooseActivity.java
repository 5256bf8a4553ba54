/*
 * Shows a picker of chat contacts in one of three modes, chosen by the launch extra "action": 0
 * lists a conversation's members read-only, 1 builds a new group from the friend list, and 2 adds
 * friends to an existing group. initPreMain reads the extras and seeds selectedIds, while initData
 * builds the lists and starts the friend load. Taps toggle ids in selectedIds, which drive the
 * avatar strip and the confirm button. The confirm button either creates a conversation through
 * createConversationCallback or sends an update of group members whose result arrives at
 * groupListener. Search filters the loaded contacts in memory after a 500 ms delay.
 */
package com.tencent.sns.im.contact;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.component.views.HorizontalListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteGroupManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.group.LMGroupListener;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSContactProfile;
import com.tencent.sns.im.model.proxyimpl.SNSConversationProfile;
import com.tencent.sns.im.model.proxyimpl.SNSGroupProfile;
import com.tencent.uicomponent.BaseViewHolder;
import com.tencent.uicomponent.ListAdapterEx;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class IMGroupUserChooseActivity extends TitleBarActivity {

    @InjectView(R.id.listview)
    protected ListView userListView;

    @InjectView(R.id.btn_bottom_complete)
    protected Button confirmButton;

    @InjectView(R.id.hlvCustomList)
    protected HorizontalListView selectedListView;

    @InjectView(R.id.edt_search)
    protected ClearEditText searchEdit;

    @InjectView(R.id.bottom_selected_bar)
    protected View bottomSelectedBar;

    /**
     * Filled with the current user's ids in loadFriends, so it must be created in initData before
     * that call.
     */
    protected SNSContactProfile contactProfile;

    /**
     * 0 for viewing members, 1 for creating a group, 2 for adding members; set from the launch
     * extras in initPreMain.
     */
    private int action;
    private String conversationId;
    private String contactId;
    /**
     * True for actions 1 and 2: shows check boxes and the bottom bar, and makes taps toggle
     * selection instead of opening a profile.
     */
    private boolean selectMode = false;
    /**
     * Ids already in the group when adding members; they stay checked, cannot be toggled, and are
     * never sent as new members.
     */
    private HashSet<String> existingMemberIds = new HashSet<String>();
    private int contactType;
    private UserAvatarAdapter selectedAdapter;
    private ContactListAdapter contactAdapter;
    /**
     * Ordered ids of picked users; in select mode it also holds the existing members and, for a
     * new group, the current user, so its size counts them.
     */
    private List<String> selectedIds = new ArrayList<String>();
    private LMConversation conversation;

    private SNSConversationProfile conversationProfile = new SNSConversationProfile();
    private SNSGroupProfile groupProfile = new SNSGroupProfile();

    /**
     * Full, unfiltered list behind the list view; searchUser filters from it and onContactsChanged
     * replaces it.
     */
    List<SNSContact> contacts = new ArrayList<SNSContact>();

    /**
     * Receives the friend list requested in loadFriends; a null list leaves the current contents
     * untouched.
     */
    private LMContactListListener contactListListener = new LMContactListListener<SNSContact>() {
        @Override
        public void onContactsChanged(List<SNSContact> snsContacts, String contactId,
                      boolean isSync) {
            // The result can arrive after the screen is closing, when its views must no longer be
            // updated.
            if (isFinishingOrDestroyed()) return;
            if (snsContacts != null) {
                contacts.clear();
                contacts.addAll(snsContacts);
                // 会覆盖本地的状态
                contactAdapter.setItems(new ArrayList<SNSContact>(contacts));
            }
        }

        @Override
        public void onError(int errorCode, String errMsg) {
        }
    };

    /**
     * Handles the group-member result: error code 0 closes the screen, and any other code keeps it
     * open and shows an "add failed" toast.
     */
    private LMGroupListener groupListener = new LMGroupListener() {

        @Override
        public void onMemberKicked(String groupId, int errorCode) {
            super.onMemberKicked(groupId, errorCode);
            if (isFinishingOrDestroyed()) return;
            dismissProgressDialog();
            boolean f = false;
            if (errorCode == 0) {
                f = true;
                finish();
            }
            if (!f) {
                UIUtil.showToast(IMGroupUserChooseActivity.this, "添加失败!", false);
            }
        }

    };
    /**
     * Posted with a delay by the search input so that fast typing runs one search instead of one
     * per key.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchUser();

        }
    };

    /**
     * Action 0: read-only member list of the given conversation, filtered by contactType.
     */
    public static void startForConversation(Context context, String conversationId, int contactType) {
        Intent intent = new Intent(context, IMGroupUserChooseActivity.class);
        intent.putExtra("action", 0);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("contactType", contactType);
        context.startActivity(intent);
    }

    /**
     * Action 1 with no conversation or contact: new group starting with only the current user
     * picked.
     */
    public static void startForNewGroup(Context context) {
        Intent intent = new Intent(context, IMGroupUserChooseActivity.class);
        intent.putExtra("action", 1);
        context.startActivity(intent);
    }

    /**
     * Action 1 with one contact picked in advance beside the current user.
     */
    public static void startForContact(Context context, String contactId) {
        Intent intent = new Intent(context, IMGroupUserChooseActivity.class);
        intent.putExtra("action", 1);
        intent.putExtra("contactId", contactId);
        context.startActivity(intent);
    }

    /**
     * Action 2: add friends to an existing group, whose current members are locked as picked.
     */
    public static void startForGroupMember(Context context, String conversationId) {
        Intent intent = new Intent(context, IMGroupUserChooseActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("action", 2);
        intent.putExtra("contactType", ContactMapType.appGroupMember.ordinal());
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_delete_member;
    }

    /**
     * Reads the launch extras and seeds contacts, selectedIds and existingMemberIds before the
     * views are built in initData.
     */
    @Override
    protected void initPreMain() {
        super.initPreMain();
        Intent intent = getIntent();
        action = intent.getIntExtra("action", 0);
        conversationId = intent.getStringExtra("conversationId");
        contactType = intent.getIntExtra("contactType", 0);
        contactId = intent.getStringExtra("contactId");
        if (action != 0) {
            selectMode = true;
        }
        // Actions 0 and 2 need a conversation; without one the screen closes at once.
        if (action != 1 && TextUtils.isEmpty(conversationId)) {
            finish();
        } else {
            if (!TextUtils.isEmpty(conversationId)) {
                conversation = LatteChatManager.getInstance().getConversation(conversationId);
                if (conversation == null) {
                    finish();
                }

                // Local member list of the conversation; in view mode it becomes the whole visible
                // list, since no network load is made for action 0.
                List<SNSContact> list = LatteContactManager.getInstance().getLocalContactList(SNSContact.class, contactType,
                        conversationId, 0);
                if (list != null) {
                    contacts.clear();
                    for (int i = 0; i < list.size(); i++) {
                        String curId = list.get(i).id;
                        // In view mode the local members fill the visible list. In select mode
                        // they only count as picked and locked, and the visible list comes from
                        // the friend list loaded in loadFriends.
                        if (!selectMode) {
                            contacts.add(list.get(i));
                        } else {
                            if (!TextUtils.isEmpty(curId)) {
                                selectedIds.add(curId);
                                existingMemberIds.add(curId);
                            }
                        }
                    }
                }

            } else {
                // 加入我
                selectedIds.add(SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()));
                if (!TextUtils.isEmpty(contactId)) {
                    selectedIds.add(contactId);
                }
            }
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
    }

    /**
     * Requests the current user's friend list from both local and network sources; each answer
     * reaches contactListListener, which replaces the visible list.
     */
    private void loadFriends() {
        contactProfile.userId = AuthorizeSession.getInstance().getSessionKey();
        contactProfile.targetUuid = AuthorizeSession.getInstance().getTgpOpenid();
        LatteContactManager.getInstance().getContactList(SNSContact.class, contactProfile, LatteIM.LoadDataType.GET_FROM_HYBRID,
                ContactMapType.appSnsFriend.ordinal(), SNSContact.transID(contactProfile.userId), 0, contactListListener);
    }


    /**
     * Re-renders the avatar strip and updates the confirm button from the number of picked ids.
     */
    private void refreshBottomBar() {
        selectedAdapter.notifyDataSetChanged();
        // Scrolls to the end so the newest picked avatar, appended last, is visible.
        selectedListView.scrollTo(Integer.MAX_VALUE);
        int selectedNum = selectedIds.size();
        // Enabled only for 3 to 500 ids, counting the current user or existing members. Example: a
        // new group from one contact starts with 2 ids and is disabled; picking one more friend
        // makes 3 and enables it.
        if (selectedNum > 2 && selectedNum <= 500) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
        // With nothing picked the label keeps the plain text set in initData; otherwise it
        // becomes, for example, "确定 (3)".
        if (selectedNum > 0) {
            confirmButton.setText(String.format("确定 (%d)", selectedNum));
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Binds the @InjectView fields; they are null until this runs, so initData depends on it
        // running first.
        InjectUtil.inject(this, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Removed again in onDestroy so the group manager stops calling back into a destroyed
        // screen.
        LatteGroupManager.getInstance().addListener(groupListener);
    }

    @Override
    public void onDestroy() {
        LatteGroupManager.getInstance().removeListener(groupListener);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        setupSearchInput();

        confirmButton.setText("确定");
        confirmButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
        contactAdapter = new ContactListAdapter();
        userListView.setAdapter(contactAdapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            // Does nothing in action 0 or when nothing is picked.
            @Override
            public void onClick(View v) {

                if (CollectionUtils.isEmpty(selectedIds)) {
                    return;
                }
                if (action == 1) {
                    showProgressDialog();
                    // The group is created with server user ids, so each picked local id is mapped
                    // through the contact cache; ids with no cached contact are dropped.
                    List<String> serverIds = new ArrayList<String>();
                    for (int i = 0; i < selectedIds.size(); i++) {
                        SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, selectedIds.get(i));
                        if (contact != null) {
                            serverIds.add(contact.userId);
                        }
                    }
                    LatteChatManager.getInstance().fetchConversation(conversationProfile, AuthorizeSession.getInstance().getSessionKey(),
                            serverIds, createConversationCallback);
                } else if (action == 2) {
                    showProgressDialog();
                    // Puts back any existing member missing from the list, so the whole membership
                    // is present in selectedIds.
                    for (String id : existingMemberIds) {
                        if (!selectedIds.contains(id)) {
                            selectedIds.add(id);
                        }
                    }

                    // Only newly picked ids are sent. Example: members {a, b} with c picked gives
                    // [c]; if nothing new was picked the progress dialog is closed and no request
                    // is sent.
                    List<String> serverIds = new ArrayList<String>();
                    for (String id : selectedIds) {
                        if (!existingMemberIds.contains(id)) {
                            serverIds.add(id);
                        }
                    }
                    if (CollectionUtils.isEmpty(serverIds)) {
                        dismissProgressDialog();
                        return;
                    }

                    LatteGroupManager.getInstance().updateMembers(groupProfile, serverIds, conversationId,
                            conversation.sessionId, ContactMapType.appGroupMember.ordinal());
                }
            }
        });

        selectedAdapter = new UserAvatarAdapter();
        selectedAdapter.setItems(selectedIds);
        selectedListView.setAdapter(selectedAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Item positions count list headers, so they are subtracted to index the adapter.
                SNSContact contact = contactAdapter.getItem(position - userListView.getHeaderViewsCount());
                if (contact != null) {

                    if (selectMode) {
                        // Existing members ignore taps, so they can never be deselected.
                        if (!existingMemberIds.contains(contact.id)) {
                            if (isSelected(contact.id)) {
                                deselectContact(contact.id);

                            } else {
                                selectContact(contact.id);
                            }
                            contactAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // In view mode, mobile battle-team members and mobile friends open the
                        // battle page by local id; all other contacts open the guest profile by
                        // server user id.
                        if (contact.type == ContactMapType.cfmBattleTeamMember.ordinal() || contact.type ==
                                ContactMapType.cfmSnsFriend.ordinal()) {
                            MobileUserBattleActivity.launchByContactId(activity, contact.id, "groupMemberList");
                        } else {
                            CommentGuestJumperHelp.jumpToGuestProfile(activity, contact.userId, "groupMemberList");
                        }
                    }
                }
            }
        });

        // Must exist before loadFriends below, which writes into it.
        contactProfile = new SNSContactProfile(ContactMapType.appSnsFriend.ordinal());

        // In select mode the screen is titled "choose contacts" with a cancel button; otherwise it
        // is titled "group members" and the bottom bar is hidden.
        if (selectMode) {
            bottomSelectedBar.setVisibility(View.VISIBLE);
            setTitle("选择联系人");
            setCancelButton();

        } else {
            bottomSelectedBar.setVisibility(View.GONE);
            setTitle("群成员");

        }
        // Selecting modes show the friend list; view mode shows the members loaded in initPreMain.
        if (action == 1 || action == 2) {
            loadFriends();
        } else {
            contactAdapter.setItems(new ArrayList<SNSContact>(contacts));
        }

        refreshBottomBar();
    }

    private void setupSearchInput() {

        // Each text change cancels the pending search and schedules a new one 500 ms later, so
        // only the last change in a burst searches.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                MainLooper.getInstance().removeCallbacks(searchRunnable, 500);
                MainLooper.getInstance().postDelayed(searchRunnable, 500);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean flag = false;
                // The keyboard search key takes the same delayed path and consumes the event;
                // other editor actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flag = true;
                    MainLooper.getInstance().removeCallbacks(searchRunnable);
                    MainLooper.getInstance().postDelayed(searchRunnable, 500);
                }
                return flag;
            }
        });

        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
    }

    /**
     * Empty or blank input restores the full list; otherwise a contact is kept when its
     * sortLetters or shown name contains the trimmed text. String.contains is case-sensitive, so
     * "ab" matches "xabc" but not "XABC".
     */
    private void searchUser() {
        String word = searchEdit.getText().toString().trim();
        TLog.d(logTag, "searchUser word:" + word);
        if (TextUtils.isEmpty(word)) {
            contactAdapter.setItems(new ArrayList<SNSContact>(contacts));
        } else {
            List<SNSContact> searchList = new ArrayList<SNSContact>();
            for (int i = 0; i < contacts.size(); i++) {
                SNSContact contact;
                if ((contact = (contacts.get(i))) != null) {
                    String sortLetters = contacts.get(i).sortLetters;
                    String userName = contacts.get(i)
                            .getShowName();

                    if ((!TextUtils.isEmpty(sortLetters) && sortLetters.contains(word))
                            || (!TextUtils.isEmpty(userName) && userName.contains(word))) {
                        searchList.add(contact);
                    }
                }
            }
            TLog.d(logTag, "searchUser searchList:" + searchList.size());

            contactAdapter.setItems(searchList);
        }
    }


    /**
     * Null-safe, so a contact without an id counts as unselected.
     */
    private boolean isSelected(String id) {
        return id != null && selectedIds.contains(id);
    }

    /**
     * Adding an id already present does nothing, which keeps selectedIds free of duplicates and
     * leaves the bottom bar alone.
     */
    public void selectContact(String id) {
        if (!selectedIds.contains(id)) {
            this.selectedIds.add(id);
            refreshBottomBar();
        }

    }

    public void deselectContact(String id) {
        if (selectedIds.contains(id)) {
            this.selectedIds.remove(id);
            refreshBottomBar();
        }
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    /**
     * Items are user ids; each one is resolved through the contact cache to find its avatar.
     */
    static class UserAvatarAdapter extends ListAdapterEx<ViewUserHolder, String> {
        @Override
        public void bindViewHolder(ViewUserHolder viewHolder, String t, int position) {
            SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, t);
            // The default icon is set first so a recycled view never keeps the previous user's
            // avatar while an image loads or when no URL exists.
            viewHolder.avatar.setImageResource(R.drawable.image_default_icon);
            if (contact != null && !TextUtils.isEmpty(contact.getHeadUrl(0))) {
                ImageLoader.getInstance().displayImage(contact.getHeadUrl(0), viewHolder.avatar);
            }
        }
    }


    @ContentView(R.layout.listitem_user_item)
    public static class ViewHolder extends BaseViewHolder {


        @InjectView(R.id.contactitem_nick)
        TextView nameView;

        @InjectView(R.id.user_icon)
        RoundedImageView avatarView;

        @InjectView(R.id.contactitem_select_cb)
        CheckBox checkBox;
    }


    @ContentView(R.layout.listitem_chat_user)
    public static class ViewUserHolder extends BaseViewHolder {

        @InjectView(R.id.iv_image)
        ImageView avatar;
    }

    /**
     * Binds one contact row: name, avatar and, in select mode, a check box showing its state.
     */
    private class ContactListAdapter extends ListAdapterEx<ViewHolder, SNSContact> {

        @Override
        public void bindViewHolder(ViewHolder viewHolder, SNSContact contact, int position) {
            viewHolder.nameView.setText(contact.getShowName());
            viewHolder.avatarView.setVisibility(View.VISIBLE);
            viewHolder.avatarView.setImageResource(R.drawable.image_default_icon);

            String url = contact.getHeadUrl(0);
            // Battle-team members use their own headUrl field instead of getHeadUrl(0).
            if (contact.type == ContactMapType.cfmBattleTeamMember.ordinal()) {
                url = contact.headUrl;
            }

            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url,
                        viewHolder.avatarView);
            }

            if (selectMode) {

                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // Existing members show checked and disabled; picked contacts show checked; all
                // others show unchecked. All three cases are set explicitly because rows are
                // recycled.
                if (existingMemberIds.contains(contact.id)) {
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setChecked(true);
                } else if (isSelected(contact.id)) {
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.checkBox.setChecked(false);
                }
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Result of creating a conversation from the picked users in action 1.
     */
    LMValueCallBack<LMConversation> createConversationCallback = new LMValueCallBack<LMConversation>() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            if (isFinishingOrDestroyed()) return;
            dismissProgressDialog();
            UIUtil.showToast(IMGroupUserChooseActivity.this, "创建失败", false);
        }

        @Override
        public void onResult(LMConversation conversation) {
            if (isFinishingOrDestroyed()) return;
            dismissProgressDialog();
            // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities
            // above it, and the chat is then opened on top of it, so going back from the chat
            // returns to the main screen.
            Intent main_act_int = new Intent(IMGroupUserChooseActivity.this, MainActivity.class);
            main_act_int.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            main_act_int.putExtra("last_login_uin", String.valueOf(AuthorizeSession.getInstance().getUin()));
            main_act_int.putExtra("logout", true);
            startActivity(main_act_int);
            IMSNSChatActivity.launchWithConversation(IMGroupUserChooseActivity.this, conversation.id, AuthorizeSession.getInstance().getSessionKey());
            finish();

        }

    };


}
