package com.tencent.qt.sns.activity.user.weapon;

import com.tencent.qt.sns.activity.user.view.RoleEmbedLayout;
import com.tencent.qt.sns.zone.AccountRole;

/**
 * A selected role sets the account whose storehouse is loaded and starts the load; no role clears
 * the screen.
 */
class RoleListListener implements RoleEmbedLayout.OnRoleListListener
{
    private final StorehouseActivity activity;

    RoleListListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onRoleSelected(AccountRole.GameProfile profile, String account, boolean fromCache)
    {
        if (profile == null)
        {
            onRoleListEmpty();
            return;
        }
        this.activity.accountId = account;
        StorehouseActivity.callOnAccountRoleSelected(this.activity, profile);
    }

    @Override
    public void onRoleListEmpty()
    {
        this.activity.reset();
        this.activity.onLoadStateChanged(false);
    }
}
