/*
 * Loads the game roles for an account and lets the user pick one from a popup anchored to a given
 * view. The constructor wires the anchor's click to showRolePopup and starts a first load; that
 * load picks a default role and reports it to the listener. Each later opening reuses one popup
 * and fills it with the roles already held. With autoRefresh on, each opening also reloads the
 * roles and pushes the fresh list into the popup. account, areaId and platId hold the current
 * choice, set either by the default pick or by a change in the popup.
 */
package com.tencent.qt.sns.activity.user.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;

import java.util.ArrayList;
import java.util.List;

public class RoleListLayout {
    private Context context;
    private View anchorView;
    private RoleListPopup popup;
    private int roleType;
    private String ownerAccount;
    private boolean ownedOnly;
    private String account;
    /**
     * -1 means no role has been chosen yet; only in that state does selectDefaultRole pick one.
     */
    private int areaId = -1;
    private int platId;
    /**
     * Refilled in place on each non-empty load; an empty or failed load leaves the previous roles
     * as they were.
     */
    private List<AccountRole> roles = new ArrayList<AccountRole>();
    private OnRoleSelectPopupListener popupListener;
    private boolean autoRefresh = true;

    public RoleListLayout(Context context, View anchorView, int roleType,
                          String ownerAccount, boolean ownedOnly, OnRoleSelectPopupListener popupListener) {
        this.context = context;
        this.anchorView = anchorView;
        this.roleType = roleType;
        this.ownerAccount = ownerAccount;
        this.ownedOnly = ownedOnly;
        this.popupListener = popupListener;
        init();
    }

    private void init() {
        anchorView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onClicked(View v) {
                showRolePopup();
            }
        });

        loadRoles(false);
    }

    private void loadRoles(final boolean refresh) {
        AccountGroupProfile group = new AccountGroupProfile(getClass().getSimpleName());
        // Request
        group.requestRolesForGame(ownerAccount, roleType, refresh ? false : true,
                new AccountGroupProfile.OnAccountRoleListener() {
                    @Override
                    public void onRolesLoaded(List<AccountRole> roles_) {
                        // An empty result keeps the old roles and reports a null profile, which
                        // the header shows as no role.
                        if (!CollectionUtils.isEmpty(roles_)) {
                            roles.clear();
                            roles.addAll(FPUtils.filter(roles_, new FPUtils.FilterOp<AccountRole>() {
                                @Override
                                public boolean filter(AccountRole accountRole) {
                                    // With ownedOnly set, roles of other accounts are dropped;
                                    // otherwise every role is kept.
                                    return !ownedOnly || accountRole.getAccount().equals(ownerAccount);
                                }
                            }));

                            // Must run before selectRoleProfiles so that, on the first load,
                            // account, areaId and platId name a role.
                            selectDefaultRole();

                            Pair selected = CFUserUtil.selectRoleProfiles(
                                    account, areaId, platId, roleType, roles, false);
                            AccountRole.GameProfile selectedProfile = selected == null ? null
                                    : (AccountRole.GameProfile) selected.second;
                            // The first load reports the choice with fromCache true; a refresh
                            // only updates the popup and does not notify the listener.
                            if (!refresh) {
                                if (popupListener != null) {
                                    popupListener.onRoleSelected(selectedProfile, account, true);
                                }
                            } else {
                                if (popup != null) {
                                    popup.updateRoles(roles);
                                }
                            }
                        } else {
                            if (popupListener != null) {
                                popupListener.onRoleSelected(null, account, true);
                            }
                        }
                    }

                    @Override
                    public void onFail(int httpCode, String errMsg) {
                        // Reports no roles only when none were loaded before, so a failed refresh
                        // keeps the earlier list without telling the listener.
                        if (popupListener != null && roles.size() == 0) {
                            popupListener.onNoRoleAvailable();
                        }
                    }
                });
    }

    /**
     * Picks a role only while areaId is -1. It first takes the first non-empty role list belonging
     * to the current account; failing that, it takes the first account with any roles of roleType,
     * using that list's first profile. E.g. roleType 2, account null, and roles [A with no mobile
     * roles, B whose first mobile profile is area 5, plat 1]: no account matches, so account
     * becomes B, areaId 5 and platId 1. A roleType other than 1, 2 or 3 finds no list and leaves
     * areaId at -1.
     */
    private boolean selectDefaultRole() {
        if (areaId == -1) {
            AccountRole firstSelectable = null;
            List<AccountRole.GameProfile> rolelistdata = null;
            for (AccountRole r : roles) {
                rolelistdata = new ArrayList<AccountRole.GameProfile>();
                if (roleType == 1) {
                    rolelistdata = r.pcRoleList;
                } else if (roleType == 2) {
                    rolelistdata = r.mcfRoleList;
                } else if (roleType == 3) {
                    rolelistdata = r.wcfRoleList;
                }
                if (firstSelectable == null && rolelistdata != null) {
                    if (rolelistdata.size() > 0) {
                        firstSelectable = r;
                    }
                }
                if (r.getAccount().equals(account)) {
                    if (areaId == -1 && rolelistdata != null) {
                        if (rolelistdata.size() > 0) {
                            areaId = rolelistdata.get(0).getAreaId();
                            platId = rolelistdata.get(0).getPlatId();
                        }
                    }
                }
            }

            // 如果仍未找到角色
            if (areaId == -1 && firstSelectable != null) {
                List<AccountRole.GameProfile> gameProfileList = new ArrayList<AccountRole.GameProfile>();
                if (roleType == 1) {
                    gameProfileList = firstSelectable.pcRoleList;
                } else if (roleType == 2) {
                    gameProfileList = firstSelectable.mcfRoleList;
                } else if (roleType == 3) {
                    gameProfileList = firstSelectable.wcfRoleList;
                }

                if (!CollectionUtils.isEmpty(gameProfileList)) {
                    account = firstSelectable.getAccount();
                    areaId = gameProfileList.get(0).getAreaId();
                    platId = gameProfileList.get(0).getPlatId();
                    return false;
                }
            }
        }
        return false;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    private void showRolePopup() {
        // Created once and reused; its listeners are set again on every opening.
        if (popup == null) {
            popup = new RoleListPopup(context);
        }

        popup.setShowAddButton(false);
        popup.setGroupHeaderVisible(true);

        // Only an owned-only list switches the popup to selectable mode.
        if (ownedOnly) {
            popup.setSelectable(true);
        }

        popup.setOnRoleChangeListener(new RoleListPopup.OnRoleChangeListener() {
            @Override
            public void onRoleChanged(AccountRole.GameProfile gameProfile, AccountRole account) {
                // The choice is stored only when both the profile and the account are given; the
                // listener is still told, with "" in place of a missing account.
                if (account != null && gameProfile != null) {
                    platId = gameProfile.getPlatId();
                    RoleListLayout.this.account = account.getAccount();
                    areaId = gameProfile.getAreaId();
                }
                if (popupListener != null) {
                    popupListener.onRoleSelected(gameProfile, account != null ? account.getAccount() : "", false);
                }
            }
        });

        popup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupListener != null) {
                    popupListener.onPopupVisibilityChanged(true);
                }
            }
        });

        popup.updateRoles(roles);
        // With no roles the popup stays closed, but the refresh below still runs.
        if (roles != null && roles.size() != 0) {
            popup.show(anchorView);
            if (popupListener != null) {
                popupListener.onPopupVisibilityChanged(false);
            }
        }
        // The reload's result reaches the popup through updateRoles; it neither reopens the popup
        // nor reports a selection.
        if (autoRefresh) {
            loadRoles(true);
        }

    }

    public interface OnRoleSelectPopupListener {
        public void onRoleSelected(AccountRole.GameProfile profile, String account, boolean fromCache);

        public void onNoRoleAvailable();

        public void onPopupVisibilityChanged(boolean isVisible);
    }
}
