package com.tencent.qt.sns.activity.user;

import com.tencent.qt.sns.activity.user.view.RoleListPopup;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;

/**
 * A role picked in the popup becomes the page's role: it is saved as the signed-in user's choice,
 * the page is reset and the role's game cards are loaded.
 */
class RoleCheckListener implements RoleListPopup.OnRoleChangeListener {
    private final UserInfoCommonFragment fragment;

    RoleCheckListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRoleChanged(AccountRole.GameProfile gameProfile, AccountRole account) {
        if (gameProfile == null || account == null) {
            return;
        }
        String accountKey = account.getAccount();
        fragment.setSelectedRoleId(gameProfile.getAreaId());
        fragment.setRoleKey(gameProfile.getRoleId());
        fragment.setAccountKey(accountKey);
        AccountHelper.saveSelection(AuthorizeSession.getInstance().getSessionId(), accountKey,
                gameProfile.getAreaId(), gameProfile.getRoleId());
        AccountHelper.notifySelectionChanged();
        fragment.resetState();
        UserInfoCommonFragment.loadGameCards(fragment, accountKey, gameProfile.getPlatId());
    }
}
