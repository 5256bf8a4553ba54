package com.tencent.qt.sns.activity.user;

import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupProfile;

import java.util.Collections;
import java.util.List;

/**
 * Takes the signed-in user's account group, resolves the role to show and loads its cards when
 * the role changed or a reload was asked for (resolveRole false). With resolveRole true (the role
 * picker refreshing its list) a role that stands is kept as it is.
 */
class AccountRolesCallback implements AccountGroupProfile.OnAccountRoleListener {
    private final UserInfoCommonFragment fragment;
    private final boolean resolveRole;

    AccountRolesCallback(UserInfoCommonFragment fragment, boolean resolveRole) {
        this.fragment = fragment;
        this.resolveRole = resolveRole;
    }

    @Override
    public void onRolesLoaded(final List<AccountRole> roleList) {
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.accountRoles.clear();
                if (roleList != null) {
                    fragment.accountRoles.addAll(roleList);
                }
                if (fragment.accountComparator != null) {
                    Collections.sort(fragment.accountRoles, fragment.accountComparator);
                }
                if (fragment.rolePopup != null) {
                    fragment.rolePopup.updateRoles(fragment.accountRoles);
                }
                boolean changed = fragment.resolveRoleSelection();
                if (!changed && resolveRole) {
                    return;
                }
                if (fragment.selectedRoleId == -1) {
                    fragment.noDataLoaded = true;
                    fragment.updateContentState();
                    return;
                }
                fragment.resetState();
                UserInfoCommonFragment.loadGameCards(fragment, fragment.accountKey,
                        ZoneManager.getInstance().getCurrentZone());
            }
        });
    }

    @Override
    public void onFail(int result, String errMsg) {
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.loadError = true;
                fragment.updateContentState();
            }
        });
    }
}
