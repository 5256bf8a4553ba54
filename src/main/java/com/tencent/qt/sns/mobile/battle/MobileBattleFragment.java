/*
 * Role info screen for the mobile game. getGameType returns 2 and MobileSingleRoleFragment is
 * named as the per-role child class for RoleInfoFragment. Tab begin and end events are passed on
 * to that child.
 */
package com.tencent.qt.sns.mobile.battle;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.RoleInfoFragment;
import com.tencent.qt.sns.mobile.v3.MobileSingleRoleFragment;
import com.tencent.qt.sns.mobile.v3.SingleRoleFragment;

/**
 * 战斗数据
 */
public class MobileBattleFragment extends RoleInfoFragment {
    @Override
    protected int getGameType() {
        return 2;
    }

    @Override
    protected Class<? extends SingleRoleFragment> getSingleRoleFragmentClass() {
        return MobileSingleRoleFragment.class;
    }

    /**
     * The base class handles the event first; then the child in the fragment container gets it, if
     * there is one.
     */
    @Override
    public void onTabEnd(Activity activity) {
        super.onTabEnd(activity);
        MobileSingleRoleFragment fragment = findSingleRoleFragment();
        if (fragment != null) {
            fragment.onTabEnd(activity);
        }
    }

    @Override
    public void onTabBegin(Activity activity) {
        super.onTabBegin(activity);
        MobileSingleRoleFragment fragment = findSingleRoleFragment();
        if (fragment != null) {
            fragment.onTabBegin(activity);
        }
    }

    /**
     * Returns null when this fragment is detached or destroyed, when the container holds no
     * fragment or one of another kind, or when the lookup throws.
     */
    private MobileSingleRoleFragment findSingleRoleFragment() {
        try {
            if (isDetached() || isDestroyed_()) {
                return null;
            }
            FragmentManager fm = getChildFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id._fragment_container_);
            if (fragment != null && fragment instanceof MobileSingleRoleFragment) {
                return (MobileSingleRoleFragment) fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
