package com.tencent.qt.sns.transaction;

import com.tencent.qt.sns.activity.user.view.RoleEmbedLayout;
import com.tencent.qt.sns.zone.AccountRole;

/**
 * A chosen role sets the area whose role info is loaded; no role shows the empty tip.
 */
class CfRoleListListener implements RoleEmbedLayout.OnRoleListListener {
    private final CfSearchHelperActivity activity;

    CfRoleListListener(CfSearchHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRoleSelected(AccountRole.GameProfile profile, String account, boolean fromCache) {
        if (profile != null) {
            activity.setAreaId(profile.getAreaId());
        } else {
            activity.showFreezeState(true);
        }
    }

    @Override
    public void onRoleListEmpty() {
        activity.showFreezeState(true);
    }
}
