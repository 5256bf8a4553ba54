package com.tencent.qt.sns.mobile.user;

import com.tencent.qt.sns.activity.user.view.RoleEmbedLayout;
import com.tencent.qt.sns.zone.AccountRole;

/**
 * A selected mobile game role becomes the role whose battles are shown; no role shows the empty
 * view.
 */
class RoleListListener implements RoleEmbedLayout.OnRoleListListener {
    private final MobileUserInfoFragment fragment;

    RoleListListener(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRoleSelected(AccountRole.GameProfile profile, String account, boolean fromCache) {
        if (profile == null) {
            onRoleListEmpty();
            return;
        }
        fragment.accountRole = profile;
        fragment.openId = profile.getOpenId();
        fragment.areaId = profile.getAreaId();
        fragment.platId = profile.getPlatId();
        fragment.resetBattleViews();
        // The user info view leaves the empty layout before the list takes it as a header.
        fragment.hideEmptyView();
        fragment.initListView();
        fragment.showProgressDialog(null);
        fragment.loadBattleData();
    }

    @Override
    public void onRoleListEmpty() {
        fragment.dismissProgressDialog();
        fragment.showEmptyView();
    }
}
