/*
 * Turns a title bar text view into a role switcher: it loads the user's roles for a game zone,
 * picks a current account and area, shows the area name as the title and tells a listener which
 * profile is selected. Tapping the title opens a RoleListPopup filled with the cached roles,
 * starts a reload in the background and turns the arrow icon up until the popup closes. The fields
 * account, areaId, areaName and platId hold the current selection; updateSelection fills them from
 * CFUserUtil for the zone with fallbacks, and a pick in the popup overwrites them. A refresh
 * reports to the listener on every loaded result, while the popup's reload reports only when the
 * selection changed or the list was first filled.
 */
package com.tencent.qt.sns.activity.user.view;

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
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.AccountRole.GameProfile;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoleTabTitleView {
    private List<AccountRole> roles = new ArrayList<>();
    private Activity activity;
    private View containerView;
    private OnRoleSelectPopupListener selectListener;
    private TextView titleView;
    private boolean notificationEnabled = false;
    private boolean popupEnabled = true;
    private boolean showAddButton = true;
    /**
     * -1 means not set; the next load replaces it with the current zone, and after that it stays
     * fixed unless set again.
     */
    private int zoneType = -1;

    /**
     * -1 means no area is chosen; updateSelection then looks for a fallback.
     */
    private int areaId;
    private String account;
    private String areaName;

    private int platId;


    /**
     * Made on the first title tap and reused for later ones.
     */
    RoleListPopup rolePopup;
    /**
     * Orders the loaded roles; it is given the session id as it is when this view is built.
     */
    private AccountGroupComparator roleComparator;
    /**
     * When true, only roles whose account equals the session id are kept after each load.
     */
    private boolean filterToSelf = false;

    /**
     * init runs at once, so containerView must already hold the nav_title text view.
     */
    public RoleTabTitleView(Activity activity, View containerView, boolean filterToSelf) {
        this.activity = activity;
        this.containerView = containerView;
        this.roleComparator = new AccountGroupComparator(AuthorizeSession.getInstance().getSessionId());
        this.filterToSelf = filterToSelf;
        init();
    }

    public void setSelectListener(OnRoleSelectPopupListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    /**
     * Full load: passes true as the request flag and notifies the listener on every result.
     */
    public void refresh() {
        loadRoles(false);
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    private void init() {
        // The arrow starts pointing down, meaning the popup is closed.
        updateArrow(true);
        titleView = (TextView) containerView.findViewById(R.id.nav_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the popup turned off, title taps do nothing.
                if (popupEnabled) {
                    showPopup();
                }
            }
        });

        // Wrap-content width keeps the arrow drawable right after the text instead of at the far
        // edge of a wider view.
        ViewGroup.LayoutParams lp = titleView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleView.setLayoutParams(lp);
        titleView.setCompoundDrawablePadding(DeviceManager.dpToPx(activity, 5.0F));
    }

    /**
     * selectOnly is true for the reload started by opening the popup and false for refresh.
     */
    private void loadRoles(final boolean selectOnly) {
        if (zoneType == -1)
            zoneType = ZoneManager.getInstance().getCurrentZone();
        AccountGroupProfile profile = new AccountGroupProfile(getClass().getSimpleName());
        profile.requestRolesForGame(AuthorizeSession.getInstance().getSessionId(), zoneType, !selectOnly,
                new AccountGroupProfile.OnAccountRoleListener() {
                    @Override
                    public void onRolesLoaded(List<AccountRole> roles) {
                        if (!CollectionUtils.isEmpty(roles)) {
                            // Taken before the list is cleared: true when no roles were held yet,
                            // such as the first popup reload on a fresh view.
                            boolean firstLoad = RoleTabTitleView.this.roles.isEmpty();
                            RoleTabTitleView.this.roles.clear();
                            RoleTabTitleView.this.roles.addAll(FPUtils.filter(roles, new FPUtils.FilterOp<AccountRole>() {
                                @Override
                                public boolean filter(AccountRole item) {
                                    return !filterToSelf || item.getAccount().equals(AuthorizeSession.getInstance().getSessionId());
                                }
                            }));
                            // Sorting comes before updateSelection, whose fallback takes the first
                            // sorted role that has profiles.
                            Collections.sort(RoleTabTitleView.this.roles, roleComparator);
                            boolean changed = updateSelection();

                            // CFUserUtil receives the final selection; the second item of the
                            // returned pair is taken as the target profile, and a null pair gives
                            // a null target.
                            Pair selectInfo = CFUserUtil.selectRoleProfiles(account, areaId, platId, zoneType, RoleTabTitleView.this.roles, true);
                            GameProfile target = selectInfo != null ? (GameProfile) selectInfo.second : null;

                            // The title shows the area name, or the fixed role label when the name
                            // is empty.
                            if (titleView != null)
                                titleView.setText(!TextUtils.isEmpty(areaName) ? areaName : "角色");
                            if (!selectOnly) {
                                if (selectListener != null)
                                    selectListener.onRoleSelected(target, account);
                            } else {
                                // Pushes the fresh list into the popup, which may still be open.
                                if (rolePopup != null)
                                    rolePopup.updateRoles(RoleTabTitleView.this.roles);
                                // Reports only a real change or a first fill, so reopening the
                                // popup with unchanged data does not select again.
                                if (changed || firstLoad) {
                                    if (selectListener != null)
                                        selectListener.onRoleSelected(target, account);
                                }
                            }
                        } else {
                            // A null or empty result resets the title and reports no profile with
                            // an empty account, but only when a listener is set.
                            if (selectListener != null) {
                                if (titleView != null)
                                    titleView.setText("角色");
                                selectListener.onRoleSelected(null, "");
                            }
                        }
                    }

                    @Override
                    public void onFail(int responseCode, String info) {
                        // Failure is reported only while no roles are cached; otherwise the old
                        // list stays in use.
                        if (selectListener != null) {
                            if (RoleTabTitleView.this.roles.size() == 0) {
                                selectListener.onLoadFailed();
                            }
                        }
                    }
                });
    }

    /**
     * Reads the saved selection for the stored zone. If its account is not among the roles, the
     * selection is cleared to the session account with area -1. With no area, it takes the first
     * profile of the session account in this zone, or else the first profile of the first sorted
     * role. Zones 1, 2 and 3 use the pc, mcf and wcf lists. Any other zone finds no profiles, so
     * it gets no fallback. Returns true when any fallback changed the selection.
     */
    private boolean updateSelection() {
        // Start from the values CFUserUtil holds for this zone; platId is taken from the mcf value
        // whatever the zone.
        areaId = CFUserUtil.getAreaIdByType(zoneType);
        account = CFUserUtil.getUuidByType(zoneType);
        areaName = CFUserUtil.getAreaNameByType(zoneType);
        platId = CFUserUtil.getMcfPlatId();

        boolean changed = false;

        if (CFUserUtil.isAccountMissing(account, roles)) {
            areaId = -1;
            areaName = "";
            platId = 0;
            account = AuthorizeSession.getInstance().getSessionId();
            changed = true;
        }
        if (areaId == -1) {
            int targetZone = zoneType;
            AccountRole firstRole = null;
            // One pass records the first role that has profiles and takes the session account's
            // first profile; the areaId == -1 check keeps a later match from overwriting it.
            for (AccountRole role : roles) {
                List<GameProfile> profiles = new ArrayList<>();
                if (targetZone == 1) {
                    profiles = role.pcRoleList;
                } else if (targetZone == 2) {
                    profiles = role.mcfRoleList;
                } else if (targetZone == 3) {
                    profiles = role.wcfRoleList;
                }
                if (firstRole == null && profiles != null && profiles.size() > 0) {
                    firstRole = role;
                }
                if (role.getAccount().equals(AuthorizeSession.getInstance().getSessionId()) && areaId == -1) {
                    if (profiles != null && profiles.size() > 0) {
                        this.areaId = profiles.get(0).getAreaId();
                        this.areaName = profiles.get(0).getAreaName();
                        platId = profiles.get(0).getPlatId();
                        changed = true;
                    }
                }
            }
            // Example: in zone 2 the session account has no mcf profiles but a second account
            // does; the loop leaves areaId at -1 with firstRole as that second account, so its
            // first mcf profile and its account become the selection.
            if (areaId == -1 && firstRole != null) {
                List<GameProfile> profiles = new ArrayList<>();
                if (targetZone == 1) {
                    profiles = firstRole.pcRoleList;
                } else if (targetZone == 2) {
                    profiles = firstRole.mcfRoleList;
                } else if (targetZone == 3) {
                    profiles = firstRole.wcfRoleList;
                }
                if (!CollectionUtils.isEmpty(profiles)) {
                    this.areaId = profiles.get(0).getAreaId();
                    this.account = firstRole.getAccount();
                    this.areaName = profiles.get(0).getAreaName();
                    platId = profiles.get(0).getPlatId();
                    changed = true;
                }
            }
        }

        if (ZoneManager.getInstance().getCurrentZone() == 2 && areaId != -1 && AuthorizeSession.getInstance().getSessionId().equals(account) ) {
        }
        // These checks use the current zone from ZoneManager rather than zoneType; in zone 1, with
        // an area chosen for the session account, a pc role is marked.
        if (ZoneManager.getInstance().getCurrentZone() == 3) {
            if (areaId != -1 && AuthorizeSession.getInstance().getSessionId().equals(account)) {
            }
        } else if (ZoneManager.getInstance().getCurrentZone() == 1) {
            if (areaId != -1 && AuthorizeSession.getInstance().getSessionId().equals(account)) {
                CFUserUtil.markHasPcRole();
            }
        }
        return changed;
    }

    /**
     * The popup object is reused, but its options and listeners are set again on every opening,
     * since RoleListPopup drops its change listener after each tap.
     */
    private void showPopup() {
        if (rolePopup == null)
            rolePopup = new RoleListPopup(activity);

        rolePopup.setShowAddButton(showAddButton);
        rolePopup.setShowNotification(notificationEnabled);
        rolePopup.setOnRoleChangeListener(new RoleListPopup.OnRoleChangeListener() {
            @Override
            public void onRoleChanged(GameProfile profile, AccountRole role) {
                if (titleView != null && profile != null) {
                    titleView.setText(profile.getAreaName());
                }
                if (role != null && profile != null) {
                    // changed compares the tapped account with the one held now, so it must be
                    // worked out before the fields are overwritten below.
                    boolean changed = !role.getAccount().equals(account);

                    platId = profile.getPlatId();
                    account = role.getAccount();
                    areaId = profile.getAreaId();
                    areaName = profile.getAreaName();
                    // Passes the new selection to CFUserUtil along with the role list; its return
                    // value is not used here.
                    CFUserUtil.selectRoleProfiles(account, areaId, platId, zoneType, roles, true);

                    // An event is reported only when the account switches, not for another area of
                    // the same account.
                    if (changed) {
                        saveGameArea(role.getAccount());
                    }
                }
                // The listener hears every pick the popup passes on, with an empty account when no
                // role came with it.
                if (selectListener != null)
                    selectListener.onRoleSelected(profile, role != null ? role.getAccount() : "");
            }
        });

        rolePopup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateArrow(true);
            }
        });
        // Shows the cached roles at once; loadRoles(true) then reloads them and updates the open
        // popup when the answer arrives.
        rolePopup.updateRoles(roles);
        rolePopup.show(containerView);
        updateArrow(false);

        loadRoles(true);
    }

    /**
     * Looks the title view up again instead of using the field, so it also works from init before
     * that field is assigned.
     */
    private void updateArrow(boolean down) {
        if (containerView == null || activity == null)
            return;
        TextView titleView = (TextView) containerView.findViewById(R.id.nav_title);
        Drawable arrow;
        if (down) {
            arrow = activity.getResources().getDrawable(R.drawable.double_arrow_down_grey);
        } else {
            arrow = activity.getResources().getDrawable(R.drawable.double_arrow_up_grey);
        }
        // setCompoundDrawables draws the drawable at its set bounds, so 8 by 9 dp bounds must be
        // set first.
        arrow.setBounds(0, 0, DeviceManager.dpToPx(activity, 8.0F), DeviceManager.dpToPx(activity, 9.0F));
        titleView.setCompoundDrawables(null, null, arrow, null);
    }

    /**
     * Reports a zone event whose id depends on the current zone, with the string given; showPopup
     * passes the role's account. Zones other than 1, 2 and 3 report nothing.
     */
    private void saveGameArea(String areaName) {
        switch (ZoneManager.getInstance().getCurrentZone()) {
            case 1:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_PC_GameArea.getValue(), areaName);
                break;
            case 2:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_MOBILE_GameArea.getValue(), areaName);
                break;
            case 3:
                ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFCAccount_WEB_GameArea.getValue(), areaName);
                break;
        }
    }

    /**
     * onLoadFailed comes only while no roles are cached; onRoleSelected may carry a null profile
     * and an empty account when the zone has no roles.
     */
    public interface OnRoleSelectPopupListener {
        void onLoadFailed();

        void onRoleSelected(GameProfile profile, String account);
    }
}
