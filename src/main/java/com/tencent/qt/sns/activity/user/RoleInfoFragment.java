/*
 * Player screen fragment, built on MultiRoleFragment, that adds a left navigation button to the
 * title bar and keeps its role selector in step with the session. Each time its tab becomes
 * active, it compares the role it shows with the role AuthorizeSession has selected for this game
 * type. If they differ, it refreshes the selector. Subclasses supply the game type and the
 * single-role fragment class.
 */
package com.tencent.qt.sns.activity.user;

import android.app.Activity;
import android.view.View;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.v3.MultiRoleFragment;
import com.tencent.qt.sns.mobile.v3.SingleRoleFragment;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qt.sns.zone.ZoneManager;

/**
 * 玩家界面，支持多个角色
 */
public abstract class RoleInfoFragment extends MultiRoleFragment implements ZoneManager.TabSwitchListener {

    @Override
    protected void initView(View view) {
        super.initView(view);

        TitleBgUtil.addLeftNavButton(titleView, getContext()).setLeftButtonImage(R.drawable.sidebar_icon_white);
    }

    @Override
    public void onTabBegin(Activity activity) {
        // With no role shown yet there is nothing to compare, so the selector is left alone.
        if (this.gameRole != null) {
            GameRole role = AuthorizeSession.getInstance().getSelectedGameRole(getGameType());
            // Refreshes only when the session's selected role differs from the one on screen.
            if (!this.gameRole.isSameRole(role)){
                this.roleSelectTitleView.refresh();
            }
        }
    }

    @Override
    public void onTabEnd(Activity activity) {

    }

    @Override
    protected abstract Class<? extends SingleRoleFragment> getSingleRoleFragmentClass();

    @Override
    protected abstract int getGameType();
}
