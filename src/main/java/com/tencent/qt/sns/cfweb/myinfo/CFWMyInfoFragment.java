/*
 * Adapts the generic role-info screen to this game: it gives the base fragment
 * CFWSingleRoleFragment as the per-role page class and the fixed game type 3, and otherwise keeps
 * the base view setup.
 */
package com.tencent.qt.sns.cfweb.myinfo;

import android.view.View;

import com.tencent.qt.sns.activity.user.RoleInfoFragment;
import com.tencent.qt.sns.mobile.v3.SingleRoleFragment;
import com.tencent.qt.sns.zone.ZoneManager;

public class CFWMyInfoFragment extends RoleInfoFragment implements ZoneManager.TabSwitchListener {
    @Override
    protected Class<? extends SingleRoleFragment> getSingleRoleFragmentClass() {
        return CFWSingleRoleFragment.class;
    }

    @Override
    protected int getGameType() {
        return 3;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
    }
}
