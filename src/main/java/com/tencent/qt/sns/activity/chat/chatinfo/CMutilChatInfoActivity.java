/*
 * Shows and edits the settings of the multi-user chat session named by the "session_id" launch
 * extra. initData fetches the Conversation from DataCenter, then fills a member grid
 * (MemberAdapter, with "add" and "del" pseudo-members appended to the uuids) and a settings list
 * (SettingAdapter, whose rows are small integer codes). Switch rows write their value into the
 * shared conversation, save it to disk and hand it to ChatManager. Renaming and member removal go
 * through GroupSessionProfile and finish in groupProfileListener. Saving to or deleting from
 * contacts, and quitting, go through SaveSessionProtocol and DelSessionProtocol callbacks. The
 * handlers read the conversation field, so initData must have set it before any of them run.
 */
package com.tencent.qt.sns.activity.chat.chatinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.component.views.QTEmbedGridView;
import com.tencent.component.views.QTEmbedListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.member.ContactType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.UsersLoadHelper;
import com.tencent.qt.sns.activity.qr.CGroupQrActivity;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheConversation;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.message.proxy.DelSessionProtocol;
import com.tencent.qt.sns.message.proxy.SaveSessionProtocol;
import com.tencent.qt.sns.profile.GroupSessionProfile;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qt.sns.views.SlideSwitch;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * State lives in package-private fields that the anonymous listeners below share. When the launch
 * intent has no "session_id", initData sets up no adapters, listeners or buttons, and the screen
 * stays empty.
 */
public class CMutilChatInfoActivity extends TitleBarActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mutil_chat_info;
    }

    /**
     * Read from the launch intent; null when the extra is missing, and initData checks for that
     * before touching anything else.
     */
    String sessionId;
    QTEmbedGridView memberGrid;
    /**
     * Holds member uuids followed by the "add"/"del" tiles; refreshMemberList replaces its whole
     * data set each time.
     */
    MemberAdapter memberAdapter;
    /**
     * Loads User records for the member uuids; bindView only reads the local cache, so the grid is
     * redrawn when loading ends.
     */
    UsersLoadHelper usersLoadHelper;
    QTEmbedListView settingList;

    /**
     * Each row is an integer code: 0 name, 1 new-message notice switch, 2 QR code, 3 clear
     * history, 4 save to contacts, 5 show member names, 6 pin to top.
     */
    SettingAdapter settingAdapter;

    /**
     * The switch listeners change this object in place and cast it to CacheConversation to persist
     * it, so it must be of that type or the casts throw ClassCastException.
     */
    Conversation conversation;

    //是否处于群成员编辑模式
    boolean editMode = false;

    /**
     * Used for renames and member deletions; initData attaches groupProfileListener to it, so
     * those results arrive there. quitGroup builds its own instance without that listener.
     */
    GroupSessionProfile groupProfile = new GroupSessionProfile();

    /**
     * At most one progress dialog is kept here; showProgress dismisses the old one before making a
     * new one.
     */
    private QTProgressDialog progressDialog;

    @Override
    protected void initPreMain() {
        super.initPreMain();

        Intent args = getIntent();
        sessionId = args.getStringExtra("session_id");
        // Defaults to 0 when the "from" extra is absent; none of this class's other methods read
        // it.
        fromSource = args.getIntExtra("from", 0);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        memberGrid = (QTEmbedGridView)findViewById(R.id.chat_users);
        settingList = (QTEmbedListView)findViewById(R.id.setting_items);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initData() {
        super.initData();

        // Must exist before refreshMemberList below, which passes the member uuids to it.
        usersLoadHelper = new UsersLoadHelper(this);
        usersLoadHelper.setListener(usersLoadListener);

        if (sessionId != null) {
            // Requests a network fetch but uses the returned object at once; the lines below read
            // session_type from it, so this call must return a non-null value.
            // conversationDataListener reacts when fresher data arrives.
            conversation = DataCenter.getInstance().getConversationFrom(sessionId, conversationDataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
            memberAdapter = new MemberAdapter();
            memberGrid.setAdapter(memberAdapter);
            memberGrid.setOnItemClickListener(memberClickListener);

            // Runs only after memberAdapter and usersLoadHelper exist, because it writes to both.
            refreshMemberList();

            settingAdapter = new SettingAdapter();
            // Rows follow insertion order. For a session_type other than 5 the list is 0, 2, 6, 1,
            // 4, 5, 3 (name, QR, pin, notices, save, names, clear); for type 5 it is only 0, 1, 3.
            List<Integer> settings = new ArrayList<Integer>();
            settings.add(0);
            if (conversation.session_type != 5) {
                settings.add(2);
            }

            if (conversation.session_type != 5) {
                settings.add(6);
            }
            // The notice switch row is added for every session type.
            settings.add(1);
            if (conversation.session_type != 5) {
                settings.add(4);
                settings.add(5);
            }
            // The clear-history row is always last, and it is the one that draws a divider.
            settings.add(3);
            settingAdapter.setData(settings);
            settingList.setAdapter(settingAdapter);
            settingList.setOnItemClickListener(settingClickListener);

            settingAdapter.notifyDataSetChanged();

            setTitle(getString(R.string.chat_info_title));

            // Attached after both adapters exist, because the callbacks call
            // settingAdapter.notifyDataSetChanged and refreshMemberList.
            groupProfile.setListener(groupProfileListener);

            // Leaves member edit mode when a finger lifts over empty grid space, that is, when
            // pointToPosition returns INVALID_POSITION. Returning false lets the grid still handle
            // its normal item clicks.
            memberGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getActionMasked();
                    float x = event.getX();
                    float y = event.getY();

                    int pointedPosition = memberGrid.pointToPosition((int) x, (int) y);

                    if (action == MotionEvent.ACTION_UP && pointedPosition == AdapterView.INVALID_POSITION) {

                        // The grid is redrawn only when the mode really changes, not on every
                        // touch.
                        if (editMode) {
                            editMode = false;
                            memberAdapter.notifyDataSetChanged();
                        }
                    }

                    return false;
                }
            });

            // In the quit dialog, only option 0 of QUIT_OPTIONS acts. A session saved to contacts
            // (saveSessionSwitch 1) is first removed from contacts with deleteSession(true), whose
            // success path then calls quitGroup. Otherwise quitGroup runs at once.
            findViewById(R.id.btn_quit_group_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder b = new AlertDialog.Builder(CMutilChatInfoActivity.this);
                    b.setItems(QUIT_OPTIONS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                if (conversation.saveSessionSwitch == 1) {
                                    deleteSession(true);
                                } else {
                                    quitGroup();
                                }
                            }
                        }
                    });
                    AlertDialog optionDialog = b.create();
                    // A tap outside the option list closes it with no action.
                    optionDialog.setCanceledOnTouchOutside(true);
                    optionDialog.show();
                }
            });
            // autoEnableMemberNames runs on the TaskConsumer thread rather than inline.
            TaskConsumer.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            autoEnableMemberNames();
                        }
                    }
            );
        }

    }

    /**
     * Turns member names on once the comma-separated uuid list has more than five entries and the
     * switch still holds its initial 0. Example: "a,b,c,d,e,f" splits into 6 parts, 6 > 5, so the
     * value becomes 1, is saved to disk and sent to ChatManager; with five members nothing
     * changes. Any non-zero value is left as it is.
     */
    private void autoEnableMemberNames() {
        if (conversation != null && !TextUtils.isEmpty(conversation.getDstUuid())) {
            // TextUtils.split treats "," as a regular expression; empty uuids are ruled out by the
            // isEmpty check above.
            if (TextUtils.split(conversation.getDstUuid(), ",").length > 5 && conversation.showUserNameSwitch == 0) {
                conversation.showUserNameSwitch = 1;
                CacheConversation cacheConversation = (CacheConversation) conversation;
                cacheConversation.saveToDisk();
                ChatManager.getInstance().setShowUserNameSwitch(conversation.session_id, conversation.showUserNameSwitch);
            }
        }
    }

    /**
     * Removes the signed-in user from the group. It builds a one-entry delete list from the id
     * given by AuthorizeSession and that user's name (empty when no User is returned), sends it
     * through a fresh GroupSessionProfile, drops the conversation from ChatManager and goes to
     * MainActivity. It does not wait for the delete result.
     */
    private void quitGroup() {
        GroupSessionProfile groupProfile = new GroupSessionProfile();
        ArrayList<GroupSessionProfile.UserInfo> deleteUserInfos = new ArrayList<GroupSessionProfile.UserInfo>(1);
        User user = DataCenter.getInstance().getUserFromNet(AuthorizeSession.getInstance().getSessionId(), null);
        String nickName = "";
        if (user != null) {
            nickName = user.name;
        }
        deleteUserInfos.add(new GroupSessionProfile.UserInfo(AuthorizeSession.getInstance().getSessionId(), nickName));
        Conversation conversation = DataCenter.getInstance().getConversation(sessionId, null);
        groupProfile.deleteChatMembers(deleteUserInfos, sessionId);
        if (conversation != null) {
            ChatManager.getInstance().removeConversation(conversation);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP finishes every activity above it, this
        // one included, so back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showProgress(String s) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Any earlier dialog was dismissed above, so only one is on screen. The timeout means a
        // callback that never arrives still does not leave the dialog up for good.
        progressDialog = QTProgressDialog.showWithTimeout(this, s, 20.0F);
    }

    /**
     * Does nothing when no dialog is showing. The profile callbacks call it on both success and
     * failure.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the grid each time the screen comes back, for example from the add-member or
        // delete-member screens opened from the grid.
        refreshMemberList();
    }

    /**
     * Splits the comma-separated dst uuid into a list and starts loading those users. Then it
     * appends "add" unless session_type is 5, and "del" only when the signed-in id equals
     * owner_uuid. Example: dst "u1,u2", type 1, owner u1, signed in as u1 gives [u1, u2, add,
     * del]. loadUsers is called before the pseudo-members are appended.
     */
    private void refreshMemberList() {
        List<String> members = ChatUtil.splitToList(conversation.getDstUuid());
        usersLoadHelper.loadUsers(members);
        //添加加号
        if (members != null) {
            if (conversation.session_type != 5) {
                members.add("add");
            }

            // Only the owner gets the delete tile; an empty owner_uuid never matches.
            if (!TextUtils.isEmpty(conversation.owner_uuid) && conversation.owner_uuid.equals(AuthorizeSession.getInstance().getSessionId())) {
                members.add("del");
            }
        }
        // A null list from splitToList goes straight to the adapter, and no tiles are appended.
        memberAdapter.setData(members);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * CGroupQrActivity is given only the session id.
     */
    private void openGroupQr() {
        Intent intent = new Intent(this, CGroupQrActivity.class);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    private void openUserProfile(String uuid) {
        UserInfoActivity.startUserInfoByUuid(CMutilChatInfoActivity.this, uuid);
    }

    /**
     * Opens an input dialog prefilled with buildGroupName's result. setFilters replaces any
     * filters already on the edit text with the single filter from
     * Utils2.createSpaceRemovingFilter.
     */
    private void showRenameDialog() {
        Dialog dialog = UIUtil.showInputDialog(this, renameDialogListener, "群聊名称", " ", buildGroupName(), "取消", "确定");
        if (dialog != null) {
            ClearEditText editText = (ClearEditText) dialog.findViewById(R.id.tv_tip_content);
            editText.setFilters(new InputFilter[] { Utils2.createSpaceRemovingFilter() });
        }
    }

    /**
     * Falls back to the fixed default label when session_name is null or empty. Both the name row
     * and the rename prefill use it, so they always show the same text.
     */
    private String buildGroupName() {
        if (conversation.session_name == null || conversation.session_name.equals("")) {
            return "群聊";
        } else {
            return conversation.session_name;
        }
    }

    /**
     * Holds the name sent to the server until onModifyChatSession reports success and copies it
     * into the conversation; it is cleared afterwards.
     */
    String newSessionName;

    /**
     * Maps each row code to its label and right-hand widget. The divider is reset to GONE on every
     * bind and set VISIBLE only for rows 3 and 6, so a recycled row does not keep another row's
     * divider.
     */
    class SettingAdapter extends ListAdapter<SettingViewHolder, Integer> {

        @Override
        public void bindView(SettingViewHolder holder, Integer action, int position) {
            String text = null;

            holder.divider.setVisibility(View.GONE);

            if (action == 0) {
                text = getResources().getString(R.string.creating_group_name);
                String groupName = buildGroupName();
                holder.showText(groupName);
            } else if (action == 1) {
                text = getResources().getString(R.string.new_msg_tips);
                holder.arrowImage.setVisibility(View.GONE);
                holder.showSwitch(conversation.pushSwitch == 0);
                // The switch rows set their listener on every bind, so a reused holder reports to
                // the listener of the row it now shows.
                holder.switchView.setSlideListener(pushSwitchListener);
            } else if (action == 2) {
                text = getResources().getString(R.string.creating_group_qr);
                holder.showImage(getResources().getDrawable(R.drawable.setting_qr_icon));
            } else if (action == 3) {
                holder.divider.setVisibility(View.VISIBLE);

                text = getResources().getString(R.string.clear_chat_msg);
                holder.hideContent();
            } else if (action == 6) {
                holder.arrowImage.setVisibility(View.GONE);
                holder.showSwitch(conversation.topSwitch == 1);
                holder.switchView.setSlideListener(topSwitchListener);
                holder.switchView.setTag(6);

                holder.divider.setVisibility(View.VISIBLE);
                text = "置顶消息";
            } else if (action == 4) {
                holder.arrowImage.setVisibility(View.GONE);
                holder.showSwitch(conversation.saveSessionSwitch == 1);
                holder.switchView.setSlideListener(saveSessionListener);
                holder.switchView.setTag(4);
                text = "保存到通讯录";
            } else if (action == 5) {
                holder.arrowImage.setVisibility(View.GONE);
                holder.showSwitch(conversation.showUserNameSwitch == 1);
                holder.switchView.setSlideListener(showNameListener);
                holder.switchView.setTag(5);
                text = "显示成员昵称";
            }
            holder.textContent.setText(text);
        }
    }

    /**
     * Uuid of the member whose removal is in progress. onDeleteChatMember removes it from the
     * conversation on success and clears it either way.
     */
    String removingUuid;
    /**
     * Acts only on the positive button. It trims the input and rejects an empty name, or one over
     * 20 characters, with a toast that leaves the dialog open. length() counts UTF-16 units, so 20
     * Chinese characters pass and 21 do not. A valid name goes into newSessionName, a progress
     * dialog is shown, and the change is sent with the signed-in user's locally cached name.
     * Example: "  abc " trims to "abc" (3 units) and is sent.
     */
    UIUtil.OnDialogListener renameDialogListener = new UIUtil.OnDialogListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, String strInfo) {
            if (which == Dialog.BUTTON_POSITIVE) {

                if (strInfo == null) {
                    UIUtil.showToast(CMutilChatInfoActivity.this,
                            "新名称格式不正确", false);

                    hideProgress();
                    return ;
                }
                strInfo = new String(strInfo.trim());
                if (strInfo.length() == 0) {
                    UIUtil.showToast(CMutilChatInfoActivity.this, "请输入群聊名称",
                            false);
                } else if (strInfo.length() > 20) {
                    UIUtil.showToast(CMutilChatInfoActivity.this, "群聊名称不允许超过20个汉字", false);
                } else {
                    newSessionName = strInfo;
                    showProgress("正在修改群名称");
                    User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                    groupProfile.modifyChatSession(strInfo, conversation.session_id, user.name);
                    // The dialog closes only on the accepted path.
                    dialog.dismiss();
                }
            }
        }
    };

    GroupSessionProfile.OnGroupProfileListener groupProfileListener = new GroupSessionProfile.OnGroupProfileListener() {

        // On result 0 the pending name becomes session_name and is saved to disk. The name row,
        // ChatManager and NotificationCenter subscribers are then updated. Any other result shows
        // a toast and keeps the old name. Either way the progress dialog closes first.
        @Override
        public void onModifyChatSession(int result, String resultString) {

            hideProgress();
            if (result == 0) {
                conversation.session_name = newSessionName;
                newSessionName = null;
                CacheConversation cacheConversation = (CacheConversation) conversation;
                cacheConversation.saveToDisk();

                settingAdapter.notifyDataSetChanged();
                ChatManager.getInstance().updateConversation(conversation);
                NotificationCenter.getInstance().post(conversation);

            } else {
                UIUtil.showToast(CMutilChatInfoActivity.this, "格式不对，修改群名称失败", false);
            }

        }

        @Override
        public void onDeleteChatMember(int result, String resultString) {
            hideProgress();

            if (result != 0) {
                removingUuid = null;
                return;
            }
            conversation.removeMember(removingUuid);
            CacheConversation cacheConversation = (CacheConversation) conversation;
            cacheConversation.saveToDisk();
            removingUuid = null;

            refreshMemberList();
            ChatManager.getInstance().updateConversation(conversation);
            NotificationCenter.getInstance().post(conversation);
        }

        @Override
        public void onAppendChatMember(int result, String resultString,
                                       String session_id) {
        }
    };

    /**
     * Redraws even when loading fails, because bindView shows whatever users the local cache
     * holds.
     */
    UsersLoadHelper.OnUserLoadListener usersLoadListener = new UsersLoadHelper.OnUserLoadListener() {
        @Override
        public void onLoaded(boolean success) {
            memberAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Acts on the tile's value. "add" opens GroupUserChooseActivity with the current uuids and
     * action 1. "del" opens GroupDeleteMemberActivity with the owner. A real uuid opens that
     * user's profile, or in edit mode sends a removal for that member unless it is the signed-in
     * user.
     */
    AdapterView.OnItemClickListener memberClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String uuid = memberAdapter.getItem(position);
            if (!TextUtils.isEmpty(uuid)) {
                if (uuid.equals("add")) {
                    Intent intent = new Intent(CMutilChatInfoActivity.this, GroupUserChooseActivity.class);
                    intent.putExtra("user_uuids", conversation.getDstUuid());
                    intent.putExtra("action", 1);
                    intent.putExtra("session_id", sessionId);
                    startActivity(intent);
                } else if (uuid.equals("del")) {
                    GroupDeleteMemberActivity.startWithSession(CMutilChatInfoActivity.this, conversation.getDstUuid(),sessionId,conversation.owner_uuid);
                } else {
                    String user_uuid = memberAdapter.getItem(position);
                    // Read from the local cache only; bindView used the same lookup to draw this
                    // tile.
                    User user = DataCenter.getInstance().getUser(user_uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                    // 编辑模式下点击直接删除成员
                    if(editMode) {
                        //不能删除自己
                        if (user.uuid.equals(AuthorizeSession.getInstance().getSessionId())) {
                            UIUtil.showToast(CMutilChatInfoActivity.this, getResources().getString(R.string.not_allowed_del_self),false);
                        }
                        else {
                            // A one-entry list; the uuid is stored in removingUuid so the callback
                            // knows whom to drop.
                            ArrayList<GroupSessionProfile.UserInfo> uuids = new ArrayList<GroupSessionProfile.UserInfo>();
                            uuids.add(new GroupSessionProfile.UserInfo(user.uuid, user.name));
                            groupProfile.deleteChatMembers(uuids, conversation.session_id);
                            removingUuid = user.uuid;
                            showProgress("正在删除群成员");
                        }
                    } else {
                        openUserProfile(user.uuid);
                    }

                }
            }
        }
    };

    AdapterView.OnItemClickListener settingClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Codes 1, 4, 5 and 6 fall to default because their switches take the input; tapping
            // those rows elsewhere does nothing.
            switch (settingAdapter.getItem(position).intValue()) {
                case 0:
                    showRenameDialog();
                    break;
                case 2:
                    openGroupQr();
                    break;
                case 3:
                    showClearDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @ContentView(layoutId = R.layout.grid_litem_user_head)
    public static class ViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.user_head)
        ImageView userHead;

        @InjectView(viewId = R.id.user_name)
        TextView userName;

        @InjectView(viewId = R.id.room_info_contact_del)
        ImageView deleteIcon;

        @InjectView(viewId = R.id.parent_content)
        ViewGroup  contentParent;


    }

    /**
     * Resets the delete icon and scale type on every bind so recycled tiles do not keep them. The
     * "add" and "del" tiles are hidden in edit mode and drawn as bordered icons. A real member
     * shows its name and a placeholder head, then loads the head url when there is one. The delete
     * icon appears only in edit mode, and never on the signed-in user's tile.
     */
    class MemberAdapter extends ListAdapter<ViewHolder, String> {

        @Override
        public void bindView(ViewHolder holder, String member, int position) {
            // Looked up for every tile, but only the real-member branch uses it.
            User user = DataCenter.getInstance().getUser(member, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.userHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(member)) {
                if (member.equals("add")) {
                    if (editMode) {
                        holder.contentParent.setVisibility(View.GONE);
                    } else {
                        holder.contentParent.setVisibility(View.VISIBLE);
                    }

                    holder.userName.setText(null);
                    holder.userHead.setVisibility(View.VISIBLE);
                    holder.userHead.setImageResource(R.drawable.chat_add_user);
                    holder.userHead.setBackgroundResource(R.drawable.gray_border_bg);
                    holder.userHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else if (member.equals("del")) {
                    if (editMode) {
                        holder.contentParent.setVisibility(View.GONE);
                    } else {
                        holder.contentParent.setVisibility(View.VISIBLE);
                    }

                    holder.userName.setText(null);
                    holder.userHead.setVisibility(View.VISIBLE);
                    holder.userHead.setImageResource(R.drawable.chat_del_user);
                    holder.userHead.setBackgroundResource(R.drawable.gray_border_bg);
                    holder.userHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    holder.contentParent.setVisibility(View.VISIBLE);
                    //不能显示自己可以删除群成员的提示
                    if(editMode && !AuthorizeSession.getInstance().getSessionId().equals(user.uuid))
                    {
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.deleteIcon.setVisibility(View.GONE);
                    }
                    holder.userName.setText(user.name);
                    holder.userHead.setVisibility(View.VISIBLE);
                    // Clears the border background that an add/del tile may have left on a
                    // recycled view.
                    holder.userHead.setBackgroundResource(0);
                    // The placeholder is set before loading, so a recycled view never shows the
                    // previous user's picture while the new one loads.
                    holder.userHead.setImageResource(R.drawable.image_default_icon);
                    if (!TextUtils.isEmpty(user.getHeadUrl(0))) {
                        ImageLoader.getInstance().displayImage(user.getHeadUrl(0), holder.userHead);
                    }
                }
            }
        }
    }

    public int fromSource;

    /**
     * Switch state and stored value run opposite ways here, unlike topSwitch and
     * showUserNameSwitch, where on stores 1.
     */
    SlideSwitch.SlideListener pushSwitchListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean state) {
            if (state) {
                // Writes the value to the conversation, the disk cache and ChatManager, in that
                // order. 0 keeps the notices on, as bindItem shows it.
                conversation.pushSwitch = 0;
            } else {
                conversation.pushSwitch = 1;
            }
            CacheConversation cacheConversation = (CacheConversation) conversation;
            cacheConversation.saveToDisk();
            ChatManager.getInstance().setPushSwitch(conversation.session_id, conversation.pushSwitch);
        }
    };

    /**
     * Direct mapping: on stores 1 and off stores 0. It is saved and sent to ChatManager in the
     * same order as the notice switch.
     */
    SlideSwitch.SlideListener topSwitchListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean state) {
            if (state) {
                conversation.topSwitch = 1;
            } else {
                conversation.topSwitch = 0;
            }
            CacheConversation cacheConversation = (CacheConversation) conversation;
            cacheConversation.saveToDisk();
            ChatManager.getInstance().setTopSwitch(conversation.session_id, conversation.topSwitch);
        }
    };


    /**
     * Only starts a request; saveSessionSwitch itself changes in the protocol's success callback,
     * not here.
     */
    SlideSwitch.SlideListener saveSessionListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean state) {
            if (state) {
                saveToHistory();
            } else {
                deleteSession(false);
            }
        }
    };

    SlideSwitch.SlideListener showNameListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean state) {
            if (state) {
                conversation.showUserNameSwitch = 1;
            } else {
                // Off is stored as 3, not 0, so autoEnableMemberNames's auto-enable, which fires only on 0,
                // leaves this choice alone.
                conversation.showUserNameSwitch = 3;
            }
            CacheConversation cacheConversation = (CacheConversation) conversation;
            cacheConversation.saveToDisk();
            ChatManager.getInstance().setShowUserNameSwitch(conversation.session_id, conversation.showUserNameSwitch);
        }
    };

    /**
     * Sends the session id, type, UTF-8 encoded name and the list split from owner_uuid to
     * SaveSessionProtocol. On success it sets saveSessionSwitch to 1 on this conversation and on
     * the object ChatManager.findConversation returns. It also saves to disk, adds the session id
     * to the local multi-user contact list and shows a toast. On failure it shows the server
     * message only when that message is non-empty.
     */
    public void saveToHistory() {

        SaveSessionProtocol.Param parma = new SaveSessionProtocol.Param();
        List<String> list = ChatUtil.splitToList(conversation.owner_uuid);
        parma.uuidList = list;
        parma.sessionName = ByteStringUtils.encodeUtf8(conversation.getSessionName());
        parma.sessionType  = conversation.session_type;
        parma.sessionUuid  = conversation.session_id;
        SaveSessionProtocol protocol = new SaveSessionProtocol();
        protocol.request(parma, new ProtocolCallback<SaveSessionProtocol.Result>() {
            @Override
            public void onSuccess(SaveSessionProtocol.Result result) {
                conversation.saveSessionSwitch = 1;
                CacheConversation cacheConversation = (CacheConversation) conversation;
                cacheConversation.saveToDisk();
                Conversation temp = ChatManager.getInstance().findConversation(conversation.session_id);
                if (temp != null) {
                    temp.saveSessionSwitch = 1;
                }
                addSessionToList();
                UIUtil.showToast(activity, "已保存至通讯录!", false);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    UIUtil.showToast(activity, errMsg, false);
                }
            }
        });
    }

    /**
     * Reads only the locally cached multi-user contact list with no listener; if nothing is
     * cached, nothing is added.
     */
    private void addSessionToList() {
        SNSFriendList groupList = (SNSFriendList) DataCenter.getInstance().getFriendNamesByIdFrom(null, ContactType.ContactSessMultiUser.getValue(), DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        if (groupList != null) {
            groupList.addUser(sessionId);
        }
    }

    /**
     * Mirror of addSessionToList: removes this session id from the cached list, or does nothing
     * when no list is cached.
     */
    private void removeSessionFromList() {
        SNSFriendList groupList = (SNSFriendList) DataCenter.getInstance().getFriendNamesByIdFrom(null, ContactType.ContactSessMultiUser.getValue(), DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        if (groupList != null) {
            List<String> list = new ArrayList<String>();
            list.add(sessionId);
            groupList.removeUserListFromLocal(list);
        }
    }

    /**
     * quit chooses the follow-up: true chains to quitGroup after a successful delete, false shows
     * a toast. On failure with quit true, a fixed retry message replaces the server text, but only
     * when that text is non-empty; an empty errMsg shows nothing in either case.
     */
    public void deleteSession(final boolean quit) {
        DelSessionProtocol.Param parma = new DelSessionProtocol.Param();
        List<String> list = ChatUtil.splitToList(conversation.owner_uuid);
        parma.sessionUuids = list;
        parma.sessionType  = conversation.session_type;
        parma.sessionUuid  = conversation.session_id;
        DelSessionProtocol protocol = new DelSessionProtocol();
        protocol.request(parma, new ProtocolCallback<DelSessionProtocol.Result>() {
            @Override
            public void onSuccess(DelSessionProtocol.Result result) {

                conversation.saveSessionSwitch = 0;
                CacheConversation cacheConversation = (CacheConversation) conversation;
                cacheConversation.saveToDisk();
                Conversation temp = ChatManager.getInstance().findConversation(conversation.session_id);
                if (temp != null) {
                    temp.saveSessionSwitch = 0;
                }
                removeSessionFromList();
                if (quit) {
                    quitGroup();
                } else {
                    UIUtil.showToast(activity, "已从通讯录删除!", false);
                }
            }
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    if (quit) {
                        UIUtil.showToast(activity, "退群失败,请稍后再试!", false);
                    } else {
                        UIUtil.showToast(activity, errMsg, false);
                    }
                }
            }
        });
    }

    /**
     * Index 0 confirms; the dialog handler checks which == 0, so index 1 just closes the dialog.
     */
    public static final String[] QUIT_OPTIONS = { "确认退出", "取消" };
    private static final String[] CLEAR_OPTIONS = { "确认清除", "取消" };

    /**
     * Rebuilds the grid only on DataStateSUCCESS and ignores errors.
     */
    DataCenter.DataListener dataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            if (state == BaseCacheData.DataState.DataStateSUCCESS) {
                refreshMemberList();
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Rebuilds the grid on every state change, not only on success, and passes a fresh
     * Conversation on to ChatManager. An error only closes the progress dialog.
     */
    DataCenter.DataListener conversationDataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            refreshMemberList();

            if (data instanceof Conversation) {
                ChatManager.getInstance().updateConversation((Conversation) data);
            }
        }

        @Override
        public void onError(int errorCode) {
            hideProgress();
        }
    };

    /**
     * Only option 0 of CLEAR_OPTIONS calls clearChatHistory; a tap outside closes the list with no
     * action.
     */
    private void showClearDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setItems(CLEAR_OPTIONS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    clearChatHistory();
                }
            }
        });
        AlertDialog optionDialog = b.create();
        optionDialog.setCanceledOnTouchOutside(true);
        optionDialog.show();
    }

    /**
     * Clears messages by session id through ChatManager; the switches and name held in
     * conversation are not changed here.
     */
    private void clearChatHistory() {
        ChatManager.getInstance().clearMessages(sessionId);
    }
}
