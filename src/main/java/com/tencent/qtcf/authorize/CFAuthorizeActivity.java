/*
 * Hosts the login flow. setupContent sets the entry layout with a loading background, reports the
 * entry and starts a new session from AppContext's SessionManager. The session reports through
 * sessionListener, and needVerify replaces the content area with AuthTypeFragment, which in turn
 * pushes the account and image-code fragments into the same container. The activity owns one
 * loading dialog that those fragments show and close through the package-level showLoadingDialog
 * and dismissLoadingDialog. onDestroy releases the session handler and discards that dialog.
 */
package com.tencent.qtcf.authorize;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tencent.component.base.CFActivity;
import com.tencent.common.stat.StatUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.login.LoginHelper;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.app.AppContext;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtlogin.LoginManager;
import com.tencent.qtlogin.SessionManager;

public class CFAuthorizeActivity extends CFActivity {

	private SessionManager sessionManager;
	LoginManager authorizeSession;
    private FragmentManager fragmentManager;
    private AuthTypeFragment authTypeFragment;
    private QTProgressDialog loadingDialog;
    /**
     * Shared logger; AuthFragment.getLogger hands it to every fragment in this flow.
     */
    static final ALog.ALogger LOG = new ALog.ALogger("CFAuthorize", "CFAuthorizeActivity");


    @Override
    protected void setupContent() {
        LOG.info("AuthorizeActivity onCreate begin");
        super.setupContent();
        setContentView(R.layout.activity_entry);
        LoginHelper.init();
        ViewUtil.setBackground(findViewById(R.id.content_area), R.drawable.launch_loading_default_bg, Integer.valueOf(R.color.normal_bkg));
        fragmentManager = getSupportFragmentManager();
        StatUtil.reportEvent("登录界面进入");		/*登陆界面进入*/
        initSession();
        LOG.info("AuthorizeActivity onCreate end");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        LOG.info("AuthorizeActivity onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LOG.info("AuthorizeActivity onRestoreInstanceState");
    }

    private void initSession() {
        sessionManager = AppContext.getSessionManager();
        authorizeSession = sessionManager.createSession(activity).getSessionHandler();
        // The listener is set before start so that the session's first result has a receiver.
        authorizeSession.setSessionListener(sessionListener);
        authorizeSession.start();
    }

    /**
     * Creates the dialog at most once and reuses it: dismissLoadingDialog keeps the instance,
     * while cancelling it clears the field so the next call builds a new one. While isVisible is
     * false nothing is shown and only a warning is logged.
     */
    void showLoadingDialog() {
        if (loadingDialog == null) {
            if (!isVisible()) {
                LOG.warn("can't show dialog, when activity is paused");
            } else {
                loadingDialog = QTProgressDialog.showWithTimeout(this, getString(R.string.logining), 20F);
                if (loadingDialog != null) {
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            loadingDialog = null;
                        }
                    });
                    loadingDialog.showWithAnimation();
                }
            }
        } else {
            if (!isVisible()) {
                LOG.warn("can't show dialog, when activity is paused");
            } else {
                loadingDialog.showWithAnimation();
            }
        }
    }

    /**
     * Only dismisses; the instance stays for showLoadingDialog to show again.
     */
    void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    void goToLoginBarrier() {
        Intent intent = new Intent();
        intent.setClass(activity, LoginBarrierActivity.class);
        // Opens LoginBarrierActivity with isLogout set to true; FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing barrier instance in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isLogout", true);
        startActivity(intent);
    }

    private void showAuthTypeFragment(LoginManager.AccountListCallback callback, LoginManager.AuthTypeSession authType) {
        if (authTypeFragment == null) {
            authTypeFragment = new AuthTypeFragment();
        }

        StatUtil.reportEvent("登录类型界面进入");	/*登陆类型界面进入*/

        // The replace is not added to the back stack, so back from this screen leaves the activity
        // instead of returning to the background-only content area.
        fragmentManager.beginTransaction().replace(R.id.content_area, authTypeFragment).commitAllowingStateLoss();
    }
    private LoginManager.SessionListener sessionListener = new LoginManager.SessionListener() {
        @Override
        public void onSessionResult(LoginManager.LoginResult result, LoginManager.AccountListCallback callback,
                      LoginManager.AuthTypeSession authType) {
            // error, failure and succeed only close the loading dialog; needVerify shows the
            // auth-type screen.
            switch (result) {
                case error:
                    dismissLoadingDialog();
                    break;
                case failure:
                    dismissLoadingDialog();
                    break;
                case succeed:
                    dismissLoadingDialog();
                    break;
                case needVerify:
                    showAuthTypeFragment(callback, authType);
                    break;

            }
        }
    };

	@Override
	public void onDestroy() {
		LOG.info("in onDestoryed");
		// The session handler is released first, then the dialog is dismissed, cancelled and
		// dropped so that it does not outlive the activity.
		authorizeSession.release();
		super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }
	}

}
