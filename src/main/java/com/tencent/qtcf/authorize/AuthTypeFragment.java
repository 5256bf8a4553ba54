/*
 * Offers two login routes once the session reports needVerify. The login button pushes
 * AccountEditFragment onto the back stack, and the quick-login button starts the session's
 * AuthTypeSession behind a loading dialog. onActivityCreated loads that session from AppContext,
 * or finishes the activity and opens the login barrier when there is no session. authActivity is
 * captured in onContentViewCreated and then used by the quick-login path, its listener and
 * onActivityResult.
 */
package com.tencent.qtcf.authorize;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tencent.common.stat.StatUtil;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.app.AppContext;
import com.tencent.qtlogin.AuthorizeSession;
import com.tencent.qtlogin.LoginManager;

public class AuthTypeFragment extends AuthFragment {
    protected LoginManager.AuthTypeSession authType;
    CFAuthorizeActivity authActivity;

    private AccountEditFragment accountEditFragment;

    @Override
    protected int getLayoutId() {
        getLogger().info("AuthTypeFragment.getLayoutId");
        return R.layout.activity_guide;
    }

    @Override
    protected void onContentViewCreated(View v) {
        authActivity = (CFAuthorizeActivity)getActivity();
        View loginButton = v.findViewById(R.id.btn_login);
        View quickLoginButton = v.findViewById(R.id.btn_quick_login);
        loginButton.setOnClickListener(clickListener);
        quickLoginButton.setOnClickListener(clickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLogger().info("AuthTypeFragment.onActivityCreated");
        loadAuthType();
    }

    private void loadAuthType() {
        AuthorizeSession authorizeSession = AppContext.getSessionManager().getSession();
        // Without a session nothing on this screen can log in, so the activity is finished and the
        // login barrier opened.
        if (authorizeSession == null) {
            getLogger().error("AuthTypeFragment: session is null");
            getAuthActivity().finish();
            getAuthActivity().goToLoginBarrier();
            return;
        }
        authType = authorizeSession.getSessionHandler().getAuthTypeSession();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_login) {
                onLoginClick();
            } else if (v.getId() == R.id.btn_quick_login) {
                startQuickLogin();
            }
        }
    };

    final void onLoginClick() {
        showAccountEdit();
    }

    /**
     * One AccountEditFragment instance is kept across clicks, and adding the swap to the back
     * stack lets that fragment's back button pop back to this screen.
     */
    private void showAccountEdit() {
        if (accountEditFragment == null) {
            accountEditFragment = new AccountEditFragment();
        }
        StatUtil.reportEvent("登录输密码界面进入");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_area, accountEditFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * The listener is attached just before login, so each quick-login result lands in
     * authTypeListener.
     */
    final void startQuickLogin() {
        StatUtil.reportEvent("快速登录开始");
        authActivity.showLoadingDialog();
        authType.setAuthTypeListener(authTypeListener);
        authType.login();
    }


    private LoginManager.AuthTypeListener authTypeListener = new LoginManager.AuthTypeListener() {
        @Override
        public void onAuthResult(LoginManager.LoginResult result, LoginManager.AccountListCallback callback, LoginManager.AuthTypeSession authType) {
            // error, failure and succeed all close the loading dialog; needVerify leaves it open
            // and does nothing else here.
            switch (result) {
                case error:
                    authActivity.dismissLoadingDialog();
                    break;
                case failure:
                    authActivity.dismissLoadingDialog();
                    break;
                case succeed:
                    authActivity.dismissLoadingDialog();
                    break;
                case needVerify:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled: the loading dialog is shown again and the returned
        // intent is handed to the auth-type session.
        if (requestCode == 2) {
            authActivity.showLoadingDialog();
            authType.handleResult(data);
        }
    }
}
