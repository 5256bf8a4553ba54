/*
 * Tells RoleInfoFragment to use game type 1 and to build its per-role views with
 * PCSingleRoleFragment.
 */
package com.tencent.qt.sns.activity.user;

import com.tencent.qt.sns.mobile.v3.PCSingleRoleFragment;
import com.tencent.qt.sns.mobile.v3.SingleRoleFragment;

public class MyInfoFragment extends RoleInfoFragment {

    @Override
    protected int getGameType() {
        return 1;
    }

    @Override
    protected Class<? extends SingleRoleFragment> getSingleRoleFragmentClass() {
        return PCSingleRoleFragment.class;
    }
}
