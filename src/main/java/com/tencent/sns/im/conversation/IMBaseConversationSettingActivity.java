/*
 * Shows and edits the settings of one group chat, found by the conversationId intent extra. The
 * screen has a grid of members followed by add and delete action cells, and a list of numbered
 * setting options. initData runs the setup in order: it loads the conversation and finishes the
 * activity when none is found, then builds the action set, the member grid and the settings list.
 * Switch rows write flags onto the conversation and save it through LatteChatManager, while tapped
 * rows open dialogs or other screens. Group operations are left to protected hooks, and their
 * results come back through a listener registered on LatteGroupManager, which hides the progress
 * dialog and refreshes the views.
 */
package com.tencent.sns.im.conversation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt.qq.black_user_mgr_protos.COM_REPORT_REASON;
import com.qt.qq.black_user_mgr_protos.REPORT_APPID;
import com.tencent.common.log.TLog;
import com.tencent.component.views.QTEmbedGridView;
import com.tencent.component.views.QTEmbedListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteGroupManager;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.group.LMGroupListener;
import com.tencent.protocol.black_user_protos.REPORT_ACCOUNT_TYPE;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.chatinfo.SettingViewHolder;
import com.tencent.qt.sns.activity.info.comment.views.ReportDialog;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.photopicker.IMImageGridActivity;
import com.tencent.qt.sns.activity.qr.CGroupQrActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qt.sns.views.SlideSwitch;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.module.report.ReportUserProto;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class IMBaseConversationSettingActivity extends TitleBarActivity {
    /**
     * Read from the launching intent, and null when the extra is missing, which leaves
     * conversation null and makes initData finish the activity. It is also used to filter group
     * events and as the id passed to the chat images screen.
     */
    String conversationId;
    /**
     * Last group name accepted by the rename dialog, stored just before it is passed to
     * updateGroupName.
     */
    String newGroupName;
    LMConversation conversation;
    /**
     * Holds the action tokens "add" and "del", which are appended as placeholder cells after the
     * members. Each token takes one of the ten grid slots that setMembers allows.
     */
    protected HashSet<String> extraActions = new HashSet();
    /**
     * Setting option numbers whose row shows its divider; bindView hides the divider for every
     * other option.
     */
    protected HashSet<Integer> badgeItems = new HashSet();
    SettingAdapter settingAdapter;
    ContactAdapter memberAdapter;
    FrameLayout allMemberLayout;
    TextView memberNumText;
    QTEmbedListView settingList;
    QTEmbedGridView memberGrid;
    Button quitButton;
    /**
     * Only one progress dialog is tracked at a time: showProgress dismisses the old one before
     * storing the new one.
     */
    private QTProgressDialog progressDialog;
    /**
     * Compared with the conversation's masterId to decide whether the delete action is offered.
     * When it is null the equals check fails, so only add is shown.
     */
    String userId;

    /**
     * Created on first use by showReportDialog and reused afterwards, together with its callback.
     */
    ReportDialog reportDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mutil_chat_info;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        // getStringExtra returns null when the extra is absent, and loadConversation then skips
        // the lookup.
        conversationId = getIntent().getStringExtra("conversationId");
    }

    protected void refreshMembers() {
    }

    /**
     * Must run after loadConversation because it reads conversation.masterId; initData calls it
     * only once conversation is known to be non-null. Add is always offered, and delete only when
     * the current user is the group master.
     */
    protected void initExtraActions() {
        extraActions.add("add");
        if ((!TextUtils.isEmpty(conversation.masterId)) && conversation.masterId.equals(userId))
            extraActions.add("del");
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        memberGrid = ((QTEmbedGridView) findViewById(R.id.chat_users));
        settingList = ((QTEmbedListView) findViewById(R.id.setting_items));
        quitButton = ((Button) findViewById(R.id.btn_quit_group_chat));
        allMemberLayout = ((FrameLayout) findViewById(R.id.group_all_member));
        memberNumText = ((TextView) findViewById(R.id.tv_member_num));

        // Tapping the all-members bar is the only route to showAllMembers, which in this class
        // just returns.
        allMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMBaseConversationSettingActivity.this.showAllMembers();
            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IMBaseConversationSettingActivity.this);
                // Item 0 of quitOptions confirms and calls onQuitGroup. Item 1 does nothing, and
                // neither does a touch outside the dialog, which cancels it.
                builder.setItems(quitOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            IMBaseConversationSettingActivity.this.onQuitGroup();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    protected void showAllMembers() {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        LatteGroupManager.getInstance().addListener(this.groupListener);
    }

    @Override
    public void onDestroy() {
        // Pairs with addGroupListener in initListeners. The manager is a singleton, so a listener
        // left registered would keep this activity reachable after destruction.
        LatteGroupManager.getInstance().removeListener(this.groupListener);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("聊天信息");
        // The member adapter is set up before the conversation is looked up, while the settings
        // adapter is built only after the null check below.
        memberAdapter = new ContactAdapter();
        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnItemClickListener(this.memberItemClickListener);

        // A missing or unknown conversation ends the screen here, before any step that
        // dereferences conversation.
        loadConversation();
        if (conversation == null) {
            finish();
            return;
        }

        // The extra actions must be fixed before members load, because setMembers sizes the
        // visible slice from this set and ContactAdapter appends the placeholder cells from it.
        initExtraActions();
        loadGroupMembers();
        loadGroupInfo();

        settingAdapter = new SettingAdapter();
        settingList.setAdapter(settingAdapter);
        // initSettingItems fills the adapter after it is attached, and the notify call that
        // follows draws whatever rows it added.
        initSettingItems();
        settingList.setOnItemClickListener(this.settingItemClickListener);
        settingAdapter.notifyDataSetChanged();
    }

    protected void initSettingItems() {
    }

    /**
     * Fits members plus action cells into ten grid slots. Example: 12 members and 2 actions give
     * 14, which is over 10, so the first 8 members are shown, the all-members bar appears with the
     * full count 12, and add and del fill slots 9 and 10. With 8 members and 2 actions the total
     * is exactly 10, so all 8 are shown and the bar is hidden.
     */
    protected <T extends LMContact> void setMembers(Class<T> contactClass, List<T> members) {
        TLog.i(this.logTag, "setGroupMembers");
        List<T> list = new ArrayList();
        if ((members != null) && (members.size() + extraActions.size() > 10)) {
            // subList returns a view backed by members, not a copy; setContacts copies it into a
            // new list before appending the actions.
            list = members.subList(0, 10 - extraActions.size());
            allMemberLayout.setVisibility(View.VISIBLE);
            memberNumText.setText(String.format("查看全部成员(%s)", new Object[]{Integer.valueOf(members.size())}));

        } else {
            if (members != null) {
                list.addAll(members);
            }
            allMemberLayout.setVisibility(View.GONE);
        }

        // Skips the first update when there are no members, so an empty grid is not filled with
        // action cells alone. Once the grid holds anything, an empty or null member list still
        // resets it to just the actions.
        if ((this.memberAdapter.getCount() != 0) || (!CollectionUtils.isEmpty(members))) {
            memberAdapter.setContacts(contactClass, list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void loadConversation() {
        // An empty or null id leaves conversation unchanged, which is null on first load.
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = LatteChatManager.getInstance().getConversation(conversationId);
        }
    }

    /**
     * Most of the protected methods from here to onAddMembers are empty in this class. Loading
     * members, renaming, history saving, quitting and member changes do nothing unless a subclass
     * overrides them.
     */
    protected void loadGroupMembers() {
    }

    protected void loadGroupInfo() {
    }

    protected void updateGroupName(String newGroupName2) {
    }

    protected void enableSaveHistory() {
    }

    protected void disableSaveHistory() {
    }

    protected void onQuitGroup() {
    }

    protected void onMemberClick(int position) {
    }

    protected String getAvatarUrl(String userId) {
        return "";
    }

    protected void onDeleteMembers() {
    }

    protected void onAddMembers() {
    }

    /**
     * Dismisses any dialog still open before showing the new one, so a second call does not leave
     * an untracked dialog on screen. The dialog is created through showWithTimeout with the
     * argument 20.0F.
     */
    protected void showProgress(String tip) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = QTProgressDialog.showWithTimeout(this, tip, 20.0F);
    }

    protected void hideProgress() {
        // Clearing the field makes repeated calls harmless. Several group listener callbacks call
        // this before checking whether the event belongs to this group.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private String getGroupDisplayName() {
        // Falls back to a fixed default label when the conversation name is null or empty. The
        // result is used both for the name row and as the rename dialog's initial text.
        return (this.conversation.name != null) && (!this.conversation.name.equals("")) ? this.conversation.name : "群聊";
    }

    private void showReportDialog() {
        // The dialog and its callback are built once and then reused. The callback reads
        // conversation at the moment a reason is selected, so it reports the current session id.
        if (this.reportDialog == null) {
            this.reportDialog = new ReportDialog(this);
            this.reportDialog
                    .setCallback(new ReportDialog.ReportCallBack() {
                        @Override
                        public void onReasonSelected(String item, int reasonId) {
                            TLog.d(IMBaseConversationSettingActivity.this.logTag, "onReport :" + item + ";reasonId:" + reasonId);
                            // An empty item ends the callback without sending a report. A reasonId
                            // of -1 is replaced with the "other" reason code from
                            // COM_REPORT_REASON before sending.
                            if (!TextUtils.isEmpty(item)) {
                                if (reasonId == -1) {
                                    reasonId = COM_REPORT_REASON.COM_REPOTR_OTHER.getValue();
                                }
                                // No request is made when the conversation has no session id.
                                if (!TextUtils.isEmpty(IMBaseConversationSettingActivity.this.conversation.sessionId))
                                    reportUser(IMBaseConversationSettingActivity.this.conversation.sessionId, reasonId);
                            }
                        }
                    });
        }
        this.reportDialog.show();
    }

    /**
     * The userId parameter shadows the field of the same name. Here it is the session id, sent
     * both as dstUuid and inside jsonStr, with the account type set to group id.
     */
    private void reportUser(String userId, int reason) {
        ReportUserProto reportUserProto = new ReportUserProto();
        ReportUserProto.Param param = new ReportUserProto.Param();

        // Besides the session id and reason, the request carries the client terminal type, the
        // chat-session report app id and the group-id account type.
        param.clientType = ClientTerminalType.AndroidDoubi.getValue();
        param.dstUuid = userId;
        param.reason = reason;
        param.reportAppId = REPORT_APPID.APPID_REPORT_CHAT_SESSION_CF.getValue();
        param.accountType = REPORT_ACCOUNT_TYPE.REPORT_ACCOUNTTYPE_GROUPID.getValue();
        // If building the JSON throws, the error is logged and jsonStr stays unset, but the
        // request below is still sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chat_session_id", userId);
            param.jsonStr = jsonObject.toString();
        } catch (Exception e) {
            TLog.w(logTag, "", e);
        }

        reportUserProto.request(param, new ProtocolCallback<ReportUserProto.ReportUserResult>() {

            @Override
            public void onSuccess(ReportUserProto.ReportUserResult data) {
                // Both callbacks return before toasting once the activity is finishing or
                // destroyed, and the toasts use the application context. A resultCode of 0 shows
                // the success toast; any other value shows the failure toast.
                if (isFinishingOrDestroyed())
                    return;

                if (data.resultCode == 0) {
                    UIUtil.showToast(IMBaseConversationSettingActivity.this.getApplicationContext(), "已举报", false);
                } else {
                    UIUtil.showToast(IMBaseConversationSettingActivity.this.getApplicationContext(), "举报失败", false);
                }
            }

            @Override
            public void onFailure(int errType, String errMsg) {
                // Failures are logged even when the activity is gone; only the toast is skipped.
                TLog.e(IMBaseConversationSettingActivity.this.logTag, "errorCode:" + errMsg);
                if (isFinishingOrDestroyed())
                    return;
                UIUtil.showToast(IMBaseConversationSettingActivity.this.getApplicationContext(), "举报失败", false);
            }
        });
    }

    private void showRenameDialog() {
        // Opens the input dialog prefilled with the display name, and routes its buttons to
        // renameDialogListener.
        Dialog dialog = UIUtil.showInputDialog(this, this.renameDialogListener, "群聊名称", " ", getGroupDisplayName(), "取消", "确定");
        if (dialog != null) {
            // The edit field is looked up by an id from com.tencent.chip.R and cast to
            // ClearEditText. setFilters replaces the field's filters with the one from
            // Utils2.createSpaceRemovingFilter.
            ClearEditText editText = (ClearEditText) dialog.findViewById(com.tencent.chip.R.id.tv_tip_content);
            editText.setFilters(new InputFilter[]{Utils2.createSpaceRemovingFilter()});
        }
    }

    private void showClearChatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // As with the quit dialog, only item 0 of clearOptions does anything, and it clears the
        // history.
        builder.setItems(clearOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    IMBaseConversationSettingActivity.this.clearChatHistory();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    private void clearChatHistory() {
        // Messages are cleared first, and only then are the message list and the conversation
        // announced through LatteChatManager, so listeners redraw from the emptied state.
        conversation.clearMessage();
        LatteChatManager.getInstance().notifyMessageListChange(conversationId);
        LatteChatManager.getInstance().notifyConversationUpdate(conversation);
    }

    @ContentView(layoutId = R.layout.grid_litem_user_head)
    public static class ViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.user_name)
        TextView nameView;

        @InjectView(viewId = R.id.user_head)
        ImageView avatarView;

        @InjectView(viewId = R.id.room_info_contact_del)
        ImageView deleteIcon;
    }

    private AdapterView.OnItemClickListener memberItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Action cells are recognised by their placeholder id, not by position. Because they
            // are appended after the members, a member's position equals its index in the slice
            // shown, and that index is what onMemberClick receives.
            LMContact contact = (LMContact) IMBaseConversationSettingActivity.this.memberAdapter.getItem(position);
            if (contact.id.equals("del")) {
                IMBaseConversationSettingActivity.this.onDeleteMembers();
            } else if (contact.id.equals("add")) {
                IMBaseConversationSettingActivity.this.onAddMembers();
            } else {
                IMBaseConversationSettingActivity.this.onMemberClick(position);
            }
        }
    };

    /**
     * Flag 1 marks the conversation as pinned, and the change is saved at once through
     * LatteChatManager. bindView reads the same flag for option 6.
     */
    SlideSwitch.SlideListener pinListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean open) {
            if (open) {
                conversation.addFlag(1);
            } else {
                conversation.removeFlag(1);
            }
            LatteChatManager.getInstance().saveConversation(conversation);
        }
    };

    /**
     * Unlike the other switches, this one sets no flag here. It hands off to enableSaveHistory or
     * disableSaveHistory, while bindView shows option 4 from flag 2.
     */
    SlideSwitch.SlideListener saveHistoryListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean open) {
            if (open) {
                enableSaveHistory();
            } else {
                disableSaveHistory();
            }
        }
    };

    SlideSwitch.SlideListener newMsgTipsListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean open) {
            if (open) {
                // Flag bit 8 mutes the conversation's notices, so the new-message-tips switch that
                // bindItem shows for option 1 is on while the bit is clear.
                conversation.removeFlag(8);
            } else {
                conversation.addFlag(8);
            }
            LatteChatManager.getInstance().saveConversation(conversation);
        }
    };

    /**
     * Flag 4 tracks whether member nicknames are shown, matching option 5 in bindView. Flag 16 is
     * added on every change and is never removed in this class.
     */
    SlideSwitch.SlideListener nicknameListener = new SlideSwitch.SlideListener() {
        @Override
        public void onStateChanged(SlideSwitch slideSwitch, boolean open) {
            if (open) {
                conversation.addFlag(4);
            } else {
                conversation.removeFlag(4);
            }
            conversation.addFlag(16);
            LatteChatManager.getInstance().saveConversation(conversation);
        }
    };

    AdapterView.OnItemClickListener settingItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatches by option number, not by row position, so a row acts correctly whatever
            // order initSettingItems adds it in. Options 1, 4, 5 and 6 are switch rows handled by
            // their slide listeners, and any number without a case does nothing.
            int option = IMBaseConversationSettingActivity.this.settingAdapter.getItem(position).intValue();
            switch (option) {
                case 0:
                    IMBaseConversationSettingActivity.this.showRenameDialog();
                    break;
                case 2:
                    CGroupQrActivity.start(IMBaseConversationSettingActivity.this, IMBaseConversationSettingActivity.this.conversation.id);
                    break;
                case 3:
                    IMBaseConversationSettingActivity.this.showClearChatDialog();
                    break;
                case 7:
                    IMImageGridActivity.start(IMBaseConversationSettingActivity.this, IMBaseConversationSettingActivity.this.conversationId);
                    break;
                case 8:
                    IMBaseConversationSettingActivity.this.showReportDialog();
                    break;
            }
        }
    };

    UIUtil.OnDialogListener renameDialogListener = new UIUtil.OnDialogListener() {
        @Override
        public void onClick(DialogInterface daiDialog, int which, String content) {
            // Other buttons are ignored here.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // A null content shows a format error toast and hides the progress dialog.
                if (content == null) {
                    UIUtil.showToast(IMBaseConversationSettingActivity.this.activity, "新名称格式不正确", false);
                    IMBaseConversationSettingActivity.this.hideProgress();
                    return;
                }
                // Whitespace at both ends is trimmed before the checks. length counts UTF-16
                // units, so 20 characters pass and 21 fail. An empty or too-long name shows a
                // toast and returns before the dismiss call below.
                String newName = new String(content.trim());
                if (newName.length() == 0) {
                    UIUtil.showToast(IMBaseConversationSettingActivity.this.activity, "请输入群聊名称", false);
                    return;
                }
                if (newName.length() > 20) {
                    UIUtil.showToast(IMBaseConversationSettingActivity.this.activity, "群聊名称不允许超过20个汉字", false);
                    return;
                }

                // The name is stored and the progress dialog shown before updateGroupName runs.
                // The group listener callbacks that call hideProgress are what close it later.
                IMBaseConversationSettingActivity.this.newGroupName = newName;
                IMBaseConversationSettingActivity.this.showProgress("正在修改群名称");
                IMBaseConversationSettingActivity.this.updateGroupName(IMBaseConversationSettingActivity.this.newGroupName);
                daiDialog.dismiss();
            }
        }
    };

    /**
     * LatteGroupManager delivers events for every group, so each callback except
     * onMemberNameChanged first drops events whose groupId is empty or differs from
     * conversationId. Where a callback checks its error code, zero counts as success.
     */
    LMGroupListener groupListener = new LMGroupListener() {
        @Override
        public void onMemberJoined(String groupId, int errorCode) {
            if ((TextUtils.isEmpty(groupId)) || (!groupId.equals(conversationId))) {
                return;
            }
            refreshMembers();
        }

        @Override
        public void onMemberNameChanged(String groupId, String newName, int errorCode) {
            if ((!TextUtils.isEmpty(newName)) && (newName.equals(conversationId))) {
                if (errorCode == 0) {
                    // On success this returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes
                    // the activities above an existing MainActivity in the task, including this
                    // screen.
                    Intent i = new Intent(IMBaseConversationSettingActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    UIUtil.showToast(IMBaseConversationSettingActivity.this, "请求失败！", false);
                }
            }
        }

        @Override
        public void onGroupDissolved(String groupId, int errorCode) {
            // The progress dialog is hidden before the group check, so an event for any group
            // closes it; onMemberLeft, onGroupInfoChanged and onGroupCreated do the same.
            IMBaseConversationSettingActivity.this.hideProgress();
            if ((TextUtils.isEmpty(groupId)) || (!groupId.equals(conversationId))) {
                return;
            }
            if (errorCode == 0) {
                // Success only redraws the settings rows, which read the name and flags from the
                // conversation object when they bind.
                settingAdapter.notifyDataSetChanged();
            } else {
                UIUtil.showToast(IMBaseConversationSettingActivity.this, "修改群名称失败", false);
            }
        }

        @Override
        public void onMemberLeft(String groupId, int errocode) {
            IMBaseConversationSettingActivity.this.hideProgress();
            if ((TextUtils.isEmpty(groupId)) || (!groupId.equals(conversationId))) {
                return;
            }
            if (errocode == 0) {
                refreshMembers();
            } else {
                UIUtil.showToast(IMBaseConversationSettingActivity.this, "删除成员失败!", false);
            }
        }

        @Override
        public void onMemberKicked(String groupId, int errorCode) {
            if ((TextUtils.isEmpty(groupId)) || (!groupId.equals(conversationId))) {
                return;
            }
            if (errorCode == 0) {
                refreshMembers();
            } else {
                UIUtil.showToast(IMBaseConversationSettingActivity.this, "添加成员失败!", false);
            }
        }

        @Override
        public void onGroupInfoChanged(String groupId, int errorCode) {
            IMBaseConversationSettingActivity.this.hideProgress();
            if ((TextUtils.isEmpty(groupId)) || (!groupId.equals(conversationId))) {
                return;
            }
            if (errorCode == 0) {
                settingAdapter.notifyDataSetChanged();
            } else {
                UIUtil.showToast(IMBaseConversationSettingActivity.this, "保存失败!", false);
            }
        }

        @Override
        public void onGroupCreated(String groupId, int errorCode) {
            IMBaseConversationSettingActivity.this.hideProgress();
            if ((TextUtils.isEmpty(groupId)) || (!groupId.equals(conversationId))) {
                return;
            }
            if (errorCode == 0) {
                settingAdapter.notifyDataSetChanged();
            } else {
                UIUtil.showToast(IMBaseConversationSettingActivity.this, "操作失败!", false);
            }
        }
    };

    /**
     * Each row is an option number. initSettingItems decides which numbers appear, and bindView
     * maps each number to its label and widget.
     */
    class SettingAdapter extends ListAdapter<SettingViewHolder, Integer> {
        SettingAdapter() {
        }

        /**
         * The arrow and divider are reset on every bind because row views are recycled. Options
         * map as follows: 0 is the group name text, 1 the new-message tips switch, 2 the QR image
         * with an arrow, 3 clear history, 4 the save-to-contacts switch, 5 the nickname switch, 6
         * the pin switch, 7 chat images with an arrow, and 8 report with an arrow. Any other
         * number leaves content null, so the label is set to null.
         */
        @Override
        public void bindView(SettingViewHolder holder, Integer option, int position) {
            String content = null;
            holder.arrowImage.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            if (badgeItems.contains(option)) {
                holder.divider.setVisibility(View.VISIBLE);
            }

            if (option.intValue() == 0) {
                content = IMBaseConversationSettingActivity.this.getResources().getString(R.string.creating_group_name);
                holder.showText(IMBaseConversationSettingActivity.this.getGroupDisplayName());
            } else if (option.intValue() == 1) {
                content = IMBaseConversationSettingActivity.this.getResources().getString(R.string.new_msg_tips);
                holder.switchView.setSlideListener(newMsgTipsListener);
                holder.showSwitch(!conversation.isFlagEnabled(8));
            } else if (option.intValue() == 2) {
                content = IMBaseConversationSettingActivity.this.getResources().getString(R.string.creating_group_qr);
                holder.showImage(IMBaseConversationSettingActivity.this.getResources().getDrawable(R.drawable.setting_qr_icon));
                holder.arrowImage.setVisibility(View.VISIBLE);
            } else if (option.intValue() == 3) {
                content = IMBaseConversationSettingActivity.this.getResources().getString(R.string.clear_chat_msg);
                holder.hideContent();
            } else if (option.intValue() == 6) {
                content = "置顶消息";
                holder.showSwitch(conversation.isFlagEnabled(1));
                holder.switchView.setSlideListener(pinListener);
            } else if (option.intValue() == 4) {
                content = "保存到通讯录";
                holder.switchView.setTag(Integer.valueOf(4));
                holder.switchView.setSlideListener(saveHistoryListener);
                holder.showSwitch(conversation.isFlagEnabled(2));
            } else if (option.intValue() == 5) {
                content = "显示成员昵称";
                holder.switchView.setTag(Integer.valueOf(5));
                holder.showSwitch(conversation.isFlagEnabled(4));
                holder.switchView.setSlideListener(nicknameListener);
            } else if (option.intValue() == 7) {
                content = "聊天图片";
                holder.arrowImage.setVisibility(View.VISIBLE);
            } else if (option.intValue() == 8) {
                content = "投诉举报";
                holder.arrowImage.setVisibility(View.VISIBLE);
            }
            holder.textContent.setText(content);
        }
    }

    /**
     * Holds the members followed by placeholder action contacts of the same type, which are
     * created by reflection.
     */
    class ContactAdapter<T extends LMContact> extends ListAdapter<IMBaseConversationSettingActivity.ViewHolder, T> {
        ContactAdapter() {
        }

        public void setContacts(Class<T> contactClass, List<T> members) {
            // Copying keeps the caller's list, or the subList view from setMembers, free of the
            // appended placeholders.
            List<T> list = new ArrayList(members);
            try {
                // "add" and "del" are placeholder contacts shown as action buttons at the end of the grid
                if (IMBaseConversationSettingActivity.this.extraActions.contains("add")) {
                    // newInstance needs an accessible no-argument constructor on contactClass. If
                    // it fails, the exception is printed and setData is skipped, so the grid keeps
                    // its previous contents.
                    T contact = contactClass.newInstance();
                    contact.id = "add";
                    list.add(contact);
                }
                if (IMBaseConversationSettingActivity.this.extraActions.contains("del")) {
                    T contact = contactClass.newInstance();
                    contact.id = "del";
                    list.add(contact);
                }
                setData(list);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindView(IMBaseConversationSettingActivity.ViewHolder holder, T contact, int position) {
            // Every field is reset first because grid cells are recycled. A null contact, or one
            // with an empty id, stays a blank cell.
            holder.deleteIcon.setVisibility(View.GONE);
            holder.nameView.setText("");
            AndroidNewApi.setBackgroundCompat(holder.avatarView, null);
            holder.avatarView.setImageDrawable(null);

            if ((contact == null) || (TextUtils.isEmpty(contact.id))) {
                return;
            }
            if (contact.id.equals("add")) {
                holder.avatarView.setImageResource(R.drawable.chat_add_user);
                holder.avatarView.setBackgroundResource(R.drawable.gray_border_bg);
                holder.avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (contact.id.equals("del")) {
                holder.avatarView.setImageResource(R.drawable.chat_del_user);
                holder.avatarView.setBackgroundResource(R.drawable.gray_border_bg);
                holder.avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                // Members show the default icon until ImageLoader replaces it. getAvatarUrl
                // returns an empty string in this class, so the default icon stays unless a
                // subclass supplies a URL.
                holder.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.nameView.setText(contact.userName);
                holder.avatarView.setImageResource(R.drawable.image_default_icon);

                String url = IMBaseConversationSettingActivity.this.getAvatarUrl(contact.id);
                if (!TextUtils.isEmpty(url))
                    ImageLoader.getInstance().displayImage(url, holder.avatarView);
            }
        }
    }

    /**
     * Order matters: the dialog listeners act only on index 0, the confirm item, and treat index 1
     * as cancel.
     */
    public static final String quitOptions[] = {"确认退出", "取消"};
    private static final String clearOptions[] = {"确认清除", "取消"};
}
