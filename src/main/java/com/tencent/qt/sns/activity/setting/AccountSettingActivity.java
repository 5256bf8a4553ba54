/*
 * Account management screen. It loads every role group linked to the session account, sorts them
 * with AccountGroupComparator so the logged-in account comes first, and shows them fully expanded.
 * The edit button switches the RoleListAdapter into an editable, collapsed state and hides the add
 * bar. Deleting asks for confirmation, then sends UnBindAccountProtocol. Unbinding another account
 * reloads the list, publishes a removal AccountGroupChangeEvent and clears matching selected game
 * roles. Unbinding the login account logs out and restarts. Add events received from
 * NotificationCenter set needRefresh, which makes the next onResume reload the list.
 */
package com.tencent.qt.sns.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.component.views.AnimatedExpandableListView;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountGroupChangeEvent;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.AddAccountActivity;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.RoleListAdapter;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;
import com.tencent.qt.sns.zone.protocol.UnBindAccountProtocol;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设置
 */
public class AccountSettingActivity extends TitleBarActivity {
    /**
     * Starts the screen with no extras, because all of its data comes from AuthorizeSession.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountSettingActivity.class));
    }

    /**
     * Filled by InjectUtil.injectViews in initLayout, and null before that point.
     */
    @InjectView(viewId = R.id.rl_bottom)
    private RelativeLayout bottomLayout;

    @InjectView(viewId = R.id.lv_roles)
    private AnimatedExpandableListView listView;

    private QTImageButton editButton;

    /**
     * true is the normal expanded list. false is edit mode, during which onRolesLoaded discards
     * results.
     */
    boolean viewMode = true;

    private RoleListAdapter roleAdapter;

    private AccountGroupComparator comparator;

    /**
     * Owned by this activity: cleared, refilled and sorted on every successful load, then handed
     * to the adapter.
     */
    List<AccountRole> roles = new ArrayList<AccountRole>();

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manage;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Paired with the unsubscribe in onDestroy, so events keep arriving while the activity
        // sits in the background.
        NotificationCenter.getInstance().subscribe(AccountGroupChangeEvent.class, groupChangeSubscriber);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().unsubscribe(AccountGroupChangeEvent.class, groupChangeSubscriber);
    }

    /**
     * Set only by groupChangeSubscriber on add events. It is reset before loadRoles runs, so a
     * single add causes only one reload.
     */
    private boolean needRefresh;

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            loadRoles(true);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Captures the session id at this moment. Sorting uses that id even if the session changes
        // later.
        comparator = new AccountGroupComparator(AuthorizeSession.getInstance().getSessionId());
        setTitle("账号管理");
        editButton = addLeftTextButton("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        // rl_bottom is the same view as bottomLayout. When an add event arrives while this screen
        // is hidden, the next onResume reloads the list.
        findViewById(R.id.rl_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAccountActivity.start(AccountSettingActivity.this.activity);
                CFMTAHelper.reportEvent("账号管理_添加账号点击");
            }
        });

        roleAdapter = new RoleListAdapter();
        listView.setAdapter(roleAdapter);
        listView.setGroupIndicator(null);
        listView.setChildDivider(getResources().getDrawable(R.color.white));
        // Returning true consumes group taps, so users cannot collapse groups. Expansion changes
        // only through expandAllGroups and collapseAllGroups.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        roleAdapter.setOnItemViewClickListener(itemClickListener);

        loadRoles(true);
    }

    /**
     * Entering edit mode collapses all groups and hides the add bar before the adapter becomes
     * editable. Leaving it reverses this and re-expands every group.
     */
    private void toggleEditMode() {
        if (viewMode) {
            viewMode = false;
            editButton.setText("完成");
            bottomLayout.setVisibility(View.GONE);
            collapseAllGroups();
            roleAdapter.setEditable(true);
            CFMTAHelper.reportEvent("账号管理_编辑按钮点击");
        } else {
            viewMode = true;
            editButton.setText("编辑");
            bottomLayout.setVisibility(View.VISIBLE);
            roleAdapter.setEditable(false);
            expandAllGroups();
        }
    }

    /**
     * The loop runs over the adapter's current group count, so it must run after setRoles to cover
     * a freshly loaded list.
     */
    private void expandAllGroups() {
        int count = roleAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    private void collapseAllGroups() {
        int count = roleAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.collapseGroup(i);
        }
    }

    /**
     * Shows the progress dialog and passes cachable through to requestAllRoles. Both callbacks
     * dismiss the dialog, unless the activity is finishing.
     */
    private void loadRoles(boolean cachable) {
        showProgressDialog();
        AccountGroupProfile groupProfile = new AccountGroupProfile(getClass().getSimpleName());
        groupProfile.requestAllRoles(AuthorizeSession.getInstance().getSessionId(), cachable, new AccountGroupProfile.OnAccountRoleListener() {
            @Override
            public void onRolesLoaded(List<AccountRole> groups) {
                if (isFinishingOrDestroyed())
                    return;
                dismissProgressDialog();
                // A result that arrives in edit mode is dropped after the dialog is dismissed, so
                // the editable list is not replaced while the user is deleting.
                if (!viewMode) {
                    return;
                }
                if (!CollectionUtils.isEmpty(groups)) {
                    listView.setVisibility(View.VISIBLE);
                    hideEmptyView();
                    roles.clear();
                    roles.addAll(groups);

                    // For example, with loaded groups [B, A] where A's account equals the session
                    // id, compare returns 1 for (B, A), and the list becomes [A, B].
                    Collections.sort(roles, comparator);

                    roleAdapter.setRoles(roles);
                    expandAllGroups();

                    // Exactly one group hides the edit button. Two or more show it. An empty or
                    // null list takes the else branch.
                    editButton.setVisibility(groups.size() == 1 ? View.GONE : View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                    showEmptyView();
                    showEmptyHintUnchecked("暂时没拉到数据，请稍后重试");
                }
            }

            @Override
            public void onFail(int code, String desc) {
                if (isFinishingOrDestroyed())
                    return;
                dismissProgressDialog();
                listView.setVisibility(View.GONE);
                showEmptyView();
                showEmptyHintUnchecked("暂时没拉到数据，请稍后重试");
            }
        });
    }

    RoleListAdapter.OnItemViewClickListener itemClickListener = new RoleListAdapter.OnItemViewClickListener() {

        @Override
        public void onDeleteClick(final AccountRole.PlatProfile platProfile) {
            // Decides both the dialog text and what unbindAccount does on success: a restart for
            // the login account, a list reload for any other account.
            final boolean isLoginAccount = platProfile.account.equals(AuthorizeSession.getInstance().getSessionId());
            String desc = isLoginAccount ? "该账号为您当前的登录账号，\n解除关联之后，需要重新登录" : "账号解除关联后，\n角色列表中将不再显示";
            Dialog dialog = UIUtil.showNoticeDialog(AccountSettingActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button unbinds and reports. The negative button simply
                    // closes the dialog.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            unbindAccount(platProfile, isLoginAccount);
                            CFMTAHelper.reportEvent("账号管理_确认删除点击");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            }, "", desc, "取消", "确认");

            // The notice dialog may be null. Padding and the delete-click event are applied only
            // when it exists. The padding is 20dp above and below the tip text.
            if (dialog != null) {
                TextView contentView = (TextView) dialog.findViewById(R.id.tv_tip_content);
                int padding = DeviceManager.dpToPx(activity, 20.0F);
                contentView.setPadding(0, padding, 0, padding);
                CFMTAHelper.reportEvent("账号管理_删除账号点击");
            }
        }
    };
    private Subscriber<AccountGroupChangeEvent> groupChangeSubscriber = new Subscriber<AccountGroupChangeEvent>() {
        @Override
        public void onEvent(AccountGroupChangeEvent event) {
            // Removal events are ignored, including the ones this activity publishes after an
            // unbind, which it already handles with its own reload.
            if (event.isAdd) {
                needRefresh = true;
            }
        }
    };

    /**
     * Source is the logged-in account and destination is the account chosen for deletion. If
     * either account string is empty, a toast is shown and no request is sent.
     */
    private void unbindAccount(final AccountRole.PlatProfile platProfile, final boolean isLoginAccount) {
        UnBindAccountProtocol.Param params = new UnBindAccountProtocol.Param();
        params.sType = AuthorizeSession.getInstance().getAccountType();
        params.srcAccount = AuthorizeSession.getInstance().getSessionId();
        params.dType = platProfile.accountType;
        params.dstAccount = platProfile.account;
        if (TextUtils.isEmpty(params.srcAccount) || TextUtils.isEmpty(params.dstAccount)) {
            UIUtil.showToast(activity, "数据异常，请稍后重试", false);
            return;
        }
        UnBindAccountProtocol protocol = new UnBindAccountProtocol();
        protocol.request(params, new ProtocolCallback<ProtocolResult>() {
            @Override
            public void onSuccess(ProtocolResult result) {
                if (isFinishingOrDestroyed())
                    return;
                UIUtil.showToast(activity, "解除绑定成功", false);
                if (!isLoginAccount) {
                    // toggleEditMode runs before loadRoles. Coming from edit mode, viewMode is
                    // therefore true again when the reload returns, and onRolesLoaded does not
                    // drop the result. Passing false as cachable is a separate request option.
                    toggleEditMode();
                    loadRoles(false);
                    // Tells other subscribers which account was removed, using its account string
                    // as uuid.
                    AccountGroupChangeEvent event = new AccountGroupChangeEvent();
                    event.uuid = platProfile.account;
                    event.isAdd = false;
                    NotificationCenter.getInstance().publish(event);
                    // The selected game role under key 1 and the one under key 2 are each reset
                    // only when their uuid equals the removed account.
                    GameRole gameRole = AuthorizeSession.getInstance().getSelectedGameRole(1);
                    if (gameRole != null) {
                        if (gameRole.getUuid().equals(event.uuid)) {
                            AuthorizeSession.getInstance().resetSelectedGameRole(1);
                        }
                    }

                    gameRole = AuthorizeSession.getInstance().getSelectedGameRole(2);
                    if (gameRole != null) {
                        if (gameRole.getUuid().equals(event.uuid)) {
                            AuthorizeSession.getInstance().resetSelectedGameRole(2);
                        }
                    }
                } else {
                    // Removing the login account invalidates the session, so the app logs out and
                    // restarts at the login flow instead of reloading.
                    ConnectorService.getDefault().logout();
                    LaunchActivity.restartForLogout(AccountSettingActivity.this);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isFinishingOrDestroyed())
                    return;
                // The server's error message is shown as it is. Edit mode and the list stay
                // unchanged, so the user can retry.
                UIUtil.showToast(activity, errMsg, false);
            }
        });
    }


}
