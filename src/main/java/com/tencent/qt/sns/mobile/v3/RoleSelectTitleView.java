/*
 * Shows the selected game role's area name as a tappable title and lets the user switch roles
 * through a popup list. loadRoles fetches roles through AccountGroupProfile, optionally keeps only
 * selfAccount's roles, and sorts them. resolveSelection then fixes the account, areaId and platId
 * fields, CFUserUtil.selectRoleProfiles turns those into profiles, and the result goes to
 * OnRoleSelectPopupListener. A tap opens the popup over the cached roles, reloading when needed,
 * and a pick there rewrites the same three fields and notifies the listener. The arrow beside the
 * title points up while the popup is open and down otherwise.
 */
package com.tencent.qt.sns.mobile.v3;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.protocol.report.EventID;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.setting.AccountGroupComparator;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.view.RoleListPopup;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoleSelectTitleView {

    private OnRoleSelectPopupListener listener;

    private Activity activity;

    private View anchorView;

    private TextView titleView;

    /**
     * This list is owned here and is cleared and refilled in place on each non-empty load, and the
     * same list object is handed to the popup.
     */
    private List<AccountRole> roles = new ArrayList<>();

    private boolean multiSelect = false;

    private boolean clickable = true;

    private boolean arrowVisible = true;

    /**
     * Chooses the per-role list (1 pcRoleList, 2 mcfRoleList, 3 wcfRoleList) and the report event;
     * any other value matches no list.
     */
    private int clientType = -1;

    /**
     * Current selection, rewritten by resolveSelection after each non-empty load and by each popup
     * pick.
     */
    private String account;
    private String selfAccount;
    private int areaId;
    private int platId;

    /**
     * Created on the first tap and reused afterwards; null until then.
     */
    RoleListPopup popup;

    private AccountGroupComparator comparator;

    /**
     * When set, the starting selection comes from CFUserUtil per clientType, no area is saved, and
     * every popup open reloads roles.
     */
    private boolean selfOnly;

    /**
     * When set, loaded roles whose account differs from selfAccount are dropped.
     */
    private boolean filterByAccount;

    public RoleSelectTitleView(Activity activity, View anchorView, boolean showSelfRoleOnly, boolean filterByAccount, int clientType,
                               String selfAccount) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.clientType = clientType;
        this.selfAccount = selfAccount;
        this.selfOnly = showSelfRoleOnly;
        this.comparator = new AccountGroupComparator(selfAccount);
        this.filterByAccount = filterByAccount;

        // initView needs activity and anchorView, so it runs after they are assigned.
        initView();
    }

    public void setListener(OnRoleSelectPopupListener listener) {
        this.listener = listener;
    }

    public void setMultiSelect(boolean multiple) {
        multiSelect = multiple;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setArrowVisible(boolean visible) {
        this.arrowVisible = visible;
        // arrowVisible is assigned first because setArrowDirection draws nothing while it is
        // false.
        if (visible) {
            setArrowDirection(true);
        } else if (titleView != null) {
            clearArrow();
        }
    }

    public void refresh() {
        // A non-popup load always passes its result to the listener, whether or not the selection
        // changed.
        loadRoles(false);
    }

    private void initView() {

        // This works before titleView is assigned because setArrowDirection looks the title up in
        // anchorView itself.
        setArrowDirection(true);
        titleView = (TextView) anchorView.findViewById(R.id.nav_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time, so setClickable takes effect without registering
                // the listener again.
                if (clickable) {
                    showPopup();
                }
            }
        });

        // The width follows the text, so the right-hand arrow drawable stays beside it.
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleView.setLayoutParams(layoutParams);
        titleView.setCompoundDrawablePadding(DeviceManager.dpToPx(activity, 5.0F));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void clearArrow() {
        titleView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * When fromPopup is true, roles are pushed into the open popup and the listener hears only
     * about a changed or first selection.
     */
    private void loadRoles(final boolean fromPopup) {
        AccountGroupProfile profile = new AccountGroupProfile(getClass().getSimpleName());
        profile.requestRolesForGame(selfAccount, clientType, !fromPopup, new AccountGroupProfile.OnAccountRoleListener() {
            @Override
            public void onRolesLoaded(List<AccountRole> roles) {
                // An empty result leaves the cached roles as they were, sets the fallback title
                // and reports (null, null), but only when a listener is set.
                if (CollectionUtils.isEmpty(roles)) {
                    if (listener != null) {
                        if (titleView != null) {
                            titleView.setText("角色");
                        }
                        listener.onRoleSelected(null,null);
                    }
                    return;
                }

                // This is captured before clear, so a popup load that fills an empty cache still
                // notifies the listener.
                boolean isEmptyBeforeLoad = RoleSelectTitleView.this.roles.isEmpty();
                RoleSelectTitleView.this.roles.clear();

                RoleSelectTitleView.this.roles.addAll(FPUtils.filter(roles, new FPUtils.FilterOp<AccountRole>() {
                    @Override
                    public boolean filter(AccountRole role) {
                        // When filterByAccount is false, every role passes.
                        return !filterByAccount || role.getAccount().equals(selfAccount);
                    }
                }));

                Collections.sort(RoleSelectTitleView.this.roles, comparator);

                // 选择一个账号一个角色，如果有更新的换
                boolean autoChangeRole = resolveSelection();

                // resolveSelection has already set account, areaId and platId, and those select
                // the pair here.
                Pair<AccountRole.PlatProfile, AccountRole.GameProfile> pair = CFUserUtil.selectRoleProfiles(account, areaId,
                        platId, clientType,
                        RoleSelectTitleView.this.roles, selfOnly);

                AccountRole.GameProfile profile = null;
                if (pair != null) {
                    profile = pair.second;
                }

                // The area is saved against selfAccount only for clientType 1 outside selfOnly
                // mode.
                if (profile != null && !selfOnly) {
                    // 更新本地存储的区服显示名称
                    if (clientType == 1) {
                        CFUserUtil.saveGameArea(selfAccount, profile.getAreaId(), profile.getRoleNickName());
                    }
                }

                AccountRole.PlatProfile platProfile = null;
                if (pair != null) {
                    platProfile = pair.first;
                }

                if (titleView != null) {
                    String areaName = "";
                    if (profile != null) {
                        areaName = profile.getAreaName();
                    }
                    // An empty or missing area name falls back to the generic title text.
                    titleView.setText(TextUtils.isEmpty(areaName) ? "角色" : areaName);
                }

                if (!fromPopup) {
                    if (listener != null) {
                        listener.onRoleSelected(profile, platProfile);
                    }
                } else {
                    if (popup != null) {
                        popup.updateRoles(RoleSelectTitleView.this.roles);
                    }

                    // Example: the popup opens with an empty cache and the load brings two roles,
                    // so isEmptyBeforeLoad is true and the listener is called even if
                    // resolveSelection kept the starting choice.
                    if ((autoChangeRole || isEmptyBeforeLoad) && listener != null) {
                        listener.onRoleSelected(profile, platProfile);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A failure is reported only when nothing is cached; with cached roles, the old
                // list and title stay.
                if (listener != null && RoleSelectTitleView.this.roles.size() == 0) {
                    listener.onNoRole();
                }
            }
        });
    }


    /**
     * Returns true when any fallback replaced the starting selection. selfOnly starts from
     * CFUserUtil values, while clientType 1 uses selfAccount with its saved area (default -1) and
     * keeps the previous platId. Other types start at selfAccount with area -1. An account absent
     * from roles resets to selfAccount, area -1 and plat 0. Area -1 then takes the first profile
     * of selfAccount's first role with profiles for this clientType, or else of the first such
     * role of any account.
     */
    private boolean resolveSelection() {

        if (selfOnly) {
            account = CFUserUtil.getUuidByType(clientType);
            areaId = CFUserUtil.getAreaIdByType(clientType);
            platId = CFUserUtil.getPlatIdByType(clientType);
        } else if (clientType == 1) {
            account = selfAccount;
            areaId = CFUserUtil.getSavedAreaId(selfAccount, -1);
        } else {
            account = selfAccount;
            areaId = -1;
        }

        boolean hasAutoChange = false;
        // 当前的角色和账号从角色列表中找不到，就重新选取一个
        if (CFUserUtil.isAccountMissing(account, roles)) {
            hasAutoChange = true;
            areaId = -1;
            platId = 0;
            account = selfAccount;
        }

        if (areaId == -1) {
            // 当前账号下不存在区服，就取其他账号
            AccountRole firstRole = null;
            int clientType = this.clientType;
            // The loop never stops early: it keeps looking for the first role with profiles, while
            // the areaId == -1 test keeps the first selfAccount match.
            for (AccountRole role : roles) {
                List<AccountRole.GameProfile> gameRoleList = new ArrayList<>();
                if (clientType == 1) {
                    gameRoleList = role.pcRoleList;
                } else if (clientType == 2) {
                    gameRoleList = role.mcfRoleList;
                } else if (clientType == 3) {
                    gameRoleList = role.wcfRoleList;
                }
                if (firstRole == null && gameRoleList != null && gameRoleList.size() > 0) {
                    firstRole = role;
                }
                if (role.getAccount().equals(selfAccount) && areaId == -1 &&
                        gameRoleList != null && gameRoleList.size() > 0) {
                    hasAutoChange = true;
                    areaId = gameRoleList.get(0).getAreaId();
                    platId = gameRoleList.get(0).getPlatId();
                }
            }
            // 还是没有，就选取有角色的另外一个账号
            if (areaId == -1 && firstRole != null) {
                List<AccountRole.GameProfile> profiles = new ArrayList<>();
                if (clientType == 1) {
                    profiles = firstRole.pcRoleList;
                } else if (clientType == 2) {
                    profiles = firstRole.mcfRoleList;
                } else if (clientType == 3) {
                    profiles =firstRole.wcfRoleList;
                }
                if (!CollectionUtils.isEmpty(profiles)) {
                    hasAutoChange = true;
                    areaId = profiles.get(0).getAreaId();
                    account = firstRole.getAccount();
                    platId = profiles.get(0).getPlatId();
                }
            }
        }

        if (clientType == 2) {
            if (areaId != -1 && AuthorizeSession.getInstance().getSessionId().equals(account)) {
            }
        } else if (clientType == 1) {
            // The PC role is marked only when a real area was chosen for the session's own
            // account.
            if (areaId != -1 && AuthorizeSession.getInstance().getSessionId().equals(account)) {
                CFUserUtil.markHasPcRole();
            }
        } else if (clientType == 3) {
            if (areaId != -1 && AuthorizeSession.getInstance().getSessionId().equals(account)) {
            }
        }
        return hasAutoChange;
    }

    private void showPopup() {
        if (popup == null) {
            popup = new RoleListPopup(activity);
        }
        // The flags are reapplied on every open, so setter changes made between taps take effect.
        popup.setShowAddButton(arrowVisible);
        popup.setShowNotification(multiSelect);
        // The listeners are replaced on each open while the popup instance is reused.
        popup.setOnRoleChangeListener(new RoleListPopup.OnRoleChangeListener() {
            @Override
            public void onRoleChanged(AccountRole.GameProfile profile, AccountRole role) {
                if (titleView != null) {
                    if (profile != null)
                        titleView.setText(profile.getAreaName());
                }

                if (role !=null && profile != null) {

                    // This is compared before account is overwritten below; swapping the order
                    // would always yield false.
                    boolean diffAccount = !role.getAccount().equals(account);
                    platId = profile.getPlatId();
                    account = role.getAccount();
                    areaId = profile.getAreaId();

                    //重新选择
                    Pair<AccountRole.PlatProfile, AccountRole.GameProfile> pair = CFUserUtil.selectRoleProfiles(account, areaId,platId,
                            clientType, roles, selfOnly);
                    // The resolved pair serves only the area save below; the listener gets the
                    // popup's own profile and role.platProfile.
                    AccountRole.GameProfile resolvedProfile = null;
                    if (pair != null) {
                        resolvedProfile = pair.second;
                    }

                    if (resolvedProfile != null && !selfOnly) {
                        if (clientType == 1) {

                            // 更新本地存储的区服
                            CFUserUtil.saveGameArea(selfAccount, resolvedProfile.getAreaId(), resolvedProfile.getRoleNickName());
                        }
                    }

                    // The report fires only when the pick moves to another account.
                    if (diffAccount) {
                        reportGameArea(role.getAccount());
                    }

                    if (listener != null) {
                        listener.onRoleSelected(profile,role.platProfile);
                    }
                }
            }
        });

        popup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowDirection(true);
            }
        });

        // The cached roles show first, and a reload below replaces them when it completes.
        popup.updateRoles(roles);
        popup.show(anchorView);
        setArrowDirection(false);

        // Roles are fetched again when selfOnly is set or nothing is cached; otherwise the list
        // from the last load is shown as is.
        if (selfOnly || CollectionUtils.isEmpty(roles)) {
            loadRoles(true);
        }

    }

    private void setArrowDirection(boolean down) {
        // Nothing is drawn while arrowVisible is false, so a hidden arrow stays hidden across
        // popup open and close.
        if (anchorView != null && activity != null && arrowVisible) {
            TextView titleView = (TextView) anchorView.findViewById(R.id.nav_title);

            Drawable drawable;
            if (down) {
                drawable = activity.getResources().getDrawable(R.drawable.double_arrow_down_white);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.double_arrow_up_white);
            }
            // setCompoundDrawables uses the drawable's bounds as given, so 8 by 9 dp bounds are
            // set first.
            drawable.setBounds(0, 0, DeviceManager.dpToPx(activity, 8.0F), DeviceManager.dpToPx(activity, 9.0F));
            titleView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void reportGameArea(String account) {
        // Types other than 1, 2 and 3 send no report.
        switch (clientType) {
            case 1:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_PC_GameArea.getValue(), account);
                break;
            case 2:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_MOBILE_GameArea.getValue(),account);
                break;
            case 3:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_WEB_GameArea.getValue(),account);
                break;
        }
    }

    /**
     * onRoleSelected may receive two nulls when a load returns no roles, and onNoRole fires only
     * when a load fails with nothing cached.
     */
    public interface OnRoleSelectPopupListener {
        void onRoleSelected(AccountRole.GameProfile profile,AccountRole.PlatProfile platProfile);

        void onNoRole();
    }

}
