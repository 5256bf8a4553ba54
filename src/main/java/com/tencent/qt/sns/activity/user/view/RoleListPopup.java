/*
 * Shows a drop-down window that lists account roles grouped by account, where tapping a game
 * profile reports the choice and closes the window. Callers set the flags and listeners first,
 * then call updateRoles and show. The window and its views are built lazily on the first show, so
 * flags and the dismiss listener set after that first show do not reach it. The adapter is made in
 * the constructor and shared with the list view, so updateRoles can refresh data before or after
 * the window exists. Groups are expanded on every show and on every update once the list view
 * exists, and group taps are consumed, so the groups stay open.
 */
package com.tencent.qt.sns.activity.user.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.tencent.common.log.TLog;
import com.tencent.component.views.AnimatedExpandableListView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.setting.AccountSettingActivity;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.AccountRole.GameProfile;
import com.tencent.qt.sns.zone.RoleListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RoleListPopup {
    private Context context;
    /**
     * Read only while the window is built, so it must be set before the first show.
     */
    PopupWindow.OnDismissListener dismissListener;
    private View contentView;
    private CfPopupWindow popupWindow = null;
    private RoleListAdapter adapter = null;
    /**
     * The popup's own copy of the last list given to updateRoles; the adapter is handed this list,
     * not the caller's.
     */
    private List<AccountRole> roles = new ArrayList<>();
    private boolean selectable = false;
    private boolean showAddButton = false;
    private boolean groupHeaderVisible = false;
    /**
     * Vertical offset in pixels for showAsDropDown; nothing here changes it from zero.
     */
    private int yOffset = 0;
    private boolean showNotification = false;

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnRoleChangeListener(OnRoleChangeListener roleChangeListener) {
        this.roleChangeListener = roleChangeListener;
    }

    /**
     * Cleared after any child tap, so it must be set again before each opening for the next choice
     * to be reported.
     */
    private OnRoleChangeListener roleChangeListener;

    private AnimatedExpandableListView roleListView;

    /**
     * Only the adapter is made here; inflating views waits for the first show, which needs the
     * context.
     */
    public RoleListPopup(Context context) {
        this.context = context;
        adapter = new RoleListAdapter();
        adapter.setShowSelected(true);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setGroupHeaderVisible(boolean groupHeaderVisible) {
        this.groupHeaderVisible = groupHeaderVisible;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    /**
     * Copies the roles into the own list and hands that list to the adapter; a null argument makes
     * addAll throw. Groups are expanded again so that groups added by this update open too.
     */
    public void updateRoles(List<AccountRole> roles) {
        if (adapter != null) {
            this.roles.clear();
            this.roles.addAll(roles);
            adapter.setRoles(this.roles);

            if (roleListView != null) {
                int groupCount = adapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    roleListView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Without a context nothing can be inflated, so it only logs and returns.
     */
    public void show(View anchor) {
        if (context == null) {
            TLog.e("RoleListPopup", "role pop window not init");
            return;
        }
        if (popupWindow == null) createPopup();

        // Every group is expanded before showing, so each account's profiles are listed at once.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            roleListView.expandGroup(i);
        }
        popupWindow.showAsDropDown(anchor, 0, yOffset);
    }

    /**
     * Inflates the layout, wires the list to the shared adapter, applies the flags to the adapter,
     * the add button and the notification banner, then wraps everything in a window.
     */
    private void createPopup() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_role_choice, null);
        roleListView = (AnimatedExpandableListView) contentView.findViewById(R.id.role_list);
        roleListView.setAdapter(adapter);
        roleListView.setGroupIndicator(null);
        roleListView.setChildDivider(context.getResources().getDrawable(R.color.white));
        // Returning true consumes the tap, so a group header never collapses its group.
        roleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        roleListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                GameProfile profile = adapter.getProfile(groupPosition, childPosition);
                if (profile != null) {
                    // The listener hears only of a profile that is not already selected; tapping
                    // the current one just closes the window.
                    if (!profile.isSelect() && roleChangeListener != null) {
                        roleChangeListener.onRoleChanged(profile, adapter.getRole(groupPosition));
                    }
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                roleChangeListener = null;
                return false;
            }
        });

        // These adapter modes are set from the flags once, when the window is built.
        adapter.setHideHeader(selectable);
        adapter.setHideZone(true);
        adapter.setMiniMode(groupHeaderVisible);

        View addView = contentView.findViewById(R.id.role_add);
        // The add button closes this window before opening the account settings screen, then
        // reports a click event with its source.
        if (showAddButton) {
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    AccountSettingActivity.start(context);

                    Properties properties = new Properties();
                    properties.setProperty("from", "角色");
                    CFMTAHelper.reportEvent("账号管理_账号管理点击", properties);
                }
            });
        } else {
            addView.setVisibility(View.GONE);
        }

        final View notificationView = contentView.findViewById(R.id.rl_notification);
        // Banner and divider are shown in turn: a visible banner hides the divider. The close
        // button hides only the banner, and since the views are reused it stays hidden on later
        // openings.
        if (showNotification) {
            notificationView.setVisibility(View.VISIBLE);
            notificationView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationView.setVisibility(View.GONE);
                }
            });
            contentView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            notificationView.setVisibility(View.GONE);
            contentView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        // The window is sized to match its parent in both directions.
        popupWindow = new CfPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The interceptor returns false, so every touch goes on to the window's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A background drawable is set so that touches outside the window can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x23FFFFFF));
    }

    /**
     * Receives the tapped profile together with the role of the group it sits in.
     */
    public interface OnRoleChangeListener {
        void onRoleChanged(GameProfile profile, AccountRole role);
    }
}
