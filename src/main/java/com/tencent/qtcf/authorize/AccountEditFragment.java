/*
 * Lets the user type a QQ account and password, pick an earlier account from a drop-down history
 * list, and submit the login through the current session's account handler. onContentViewCreated
 * finds the views and sets up the title bar and touch handling. onActivityCreated then fetches the
 * handler from AppContext's session, fills in the first saved account, builds the history rows and
 * only after that binds the listeners. submitLogin checks the input, shows the activity's loading
 * dialog and calls login. The answer comes back to loginListener, which either reports failure or
 * pushes ImageCodeFragment, and a back-stack listener closes the loading dialog whenever that
 * stack changes.
 */
package com.tencent.qtcf.authorize;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.stat.StatUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qtcf.app.AppContext;

import com.tencent.qtlogin.AuthorizeSession;
import com.tencent.qtlogin.LoginManager;

import java.util.List;
import java.util.Properties;

public class AccountEditFragment extends AuthFragment {
    ClearEditText accountInput;
    ClearEditText passwordInput;
    ImageView historyArrow;
    LinearLayout regionContent;

    private Button loginButton;
    private ImageCodeFragment imageCodeFragment;
    private LoginManager.AccountListCallback loginHandler;
    /**
     * Starts as the first saved account, then the text watcher overwrites it with the password it
     * last wrote into the password field, or with null once it cleared that field after a
     * non-matching account; it lets the watcher skip rewriting an unchanged value.
     */
    private String selectedAccount;
    private FragmentManager.OnBackStackChangedListener backStackListener;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onContentViewCreated(View v) {
        accountInput = (ClearEditText) v.findViewById(R.id.et_login_accounts);
        passwordInput = (ClearEditText) v.findViewById(R.id.et_login_password);
        loginButton = (Button) v.findViewById(R.id.btn_login);
        historyArrow = (ImageView) v.findViewById(R.id.iv_login_history_arrow);
        regionContent = (LinearLayout) v.findViewById(R.id.ll_region_content);

        View loginPage = v.findViewById(R.id.loginpage);
        loginPage.setOnTouchListener(new LoginTouchListener());
        // Pushing ImageCodeFragment or popping back from it changes the back stack, and each
        // change closes the loading dialog that submitLogin opened, but only while the activity is
        // visible.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(getAuthActivity().isVisible()) {
                    getAuthActivity().dismissLoadingDialog();
                }
            }
        };
        // The listener is registered on the shared fragment manager, so onDestroyView must remove
        // it, or it keeps being called for a fragment whose view is gone.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        ViewUtil.setBackground(loginPage, R.drawable.login_bg, Integer.valueOf(R.color.normal_bkg));

        TitleView mTitleView = new TitleView((ViewGroup) v.findViewById(R.id.nav_bar));
        mTitleView.setBarBackgroundColor(getResources().getColor(R.color.title_bar_bg_color));

        mTitleView.setBarTitle("其他QQ账号登录");
        mTitleView.showNavigationBar();
        mTitleView.setLeftButton(R.drawable.nav_back_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack, which returns to the screen that pushed
                // it.
                getFragmentManager().popBackStack();
            }
        });
    }
    /**
     * Consumes every touch on the page background: a press closes the history panel if it is open
     * and hides the keyboard, while moves and releases do nothing.
     */
    class LoginTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int y = (int) event.getY();
            int eventaction = event.getAction();
            switch (eventaction) {
                case MotionEvent.ACTION_DOWN:
                    if (regionContent.getVisibility() == View.VISIBLE) {
                        hideRegion();
                    }
                    UIUtil.hideKeyboard(getActivity());
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    // finger leaves the screen
                    break;
            }

            // tell the system that we handled the event and no further processing is required
            return true;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLogger().info("AccountEditFragment: onActivityCreated");
        AuthorizeSession authorizeSession = AppContext.getSessionManager().getSession();
        if (authorizeSession == null) {
            getLogger().error("AccountEditFragment: session is null");
            getAuthActivity().goToLoginBarrier();
            getAuthActivity().finish();
            return;
        }
        loginHandler = authorizeSession.getSessionHandler().getAccountLogin();
        // The listener is registered before any login call, so results from submitLogin reach
        // loginListener.
        loginHandler.setLoginListener(loginListener);

        List<String> accounts = loginHandler.getAccounts();
        // With at least one saved account, the first one fills the account field; bindListeners
        // runs only afterwards, so this setText does not reach the text watcher and the password
        // field stays empty.
        if (!CollectionUtils.isEmpty(accounts)) {
            selectedAccount = accounts.get(0);
            accountInput.setText(selectedAccount);

            Properties userProperties = new Properties();
            // Reports how many accounts are saved on this device.
            userProperties.put("账号数量", accounts.size());
            StatUtil.reportProperties("用户同一终端多账户登陆数量", userProperties);
        }

        // With an empty list the history arrow is hidden instead of building rows.
        showLoginHistory(accounts);
        bindListeners();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(clickListener);
        accountInput.setOnClickListener(clickListener);
        historyArrow.setOnClickListener(clickListener);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (loginHandler == null) {
                    return;
                }
                // Text under five characters can never pass submitLogin, which needs 5 to 11
                // characters after stripping leading zeros, so the password field is cleared.
                if (editable.toString().length() < 5) {
                    passwordInput.setText("");
                } else {
                    // Searches every saved account group for an exact match of the typed text. For
                    // example, typing the fifth digit of a saved account "12345" writes its stored
                    // password into the password field once, and later matches with the same
                    // password skip the rewrite.
                    List<List<LoginManager.AccountInfo>> accountInfos = loginHandler.getAccountInfos();
                    for (List<LoginManager.AccountInfo> accounts : accountInfos) {
                        for (LoginManager.AccountInfo info : accounts) {
                            if (editable.toString().equals(info.getAccount())) {
                                if (!info.getPassword().equals(selectedAccount)) {
                                    selectedAccount = info.getPassword();
                                    passwordInput.setText(selectedAccount);
                                }
                                return;
                            }
                        }
                    }
                    // When no saved account matches, the password field is cleared and
                    // selectedAccount reset only while selectedAccount is non-null, so further
                    // non-matching edits leave the field alone.
                    if (selectedAccount != null) {
                        passwordInput.setText("");
                        selectedAccount = null;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // getFragmentManager can be null once the fragment is detached, and the removal is skipped
        // then.
        if (backStackListener != null && getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        backStackListener = null;
        super.onDestroyView();
    }

    @Override
    protected void setupContent() {

    }

    private void showLoginHistory(List<String> accounts) {
        if (CollectionUtils.isEmpty(accounts)) {
            historyArrow.setVisibility(View.GONE);
        } else {
            historyArrow.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from duplicating rows.
            regionContent.removeAllViews();
            for (int i = 0; i < accounts.size(); i++) {
                String account = accounts.get(i);
                View regionView = View.inflate(getActivity(), R.layout.listitem_login_history, null);
                TextView regionText = (TextView) regionView.findViewById(R.id.btn_friend_region);
                regionText.setText("" + account);
                regionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting the account text runs the text watcher, which may fill in the
                        // matching saved password.
                        accountInput.setText(account);
                        hideRegion();
                    }
                });
                regionContent.addView(regionView);
            }
        }
    }

    /**
     * A single listener serves the login button, the account field and the history arrow, and it
     * dispatches by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_login) {
                submitLogin();
            } else if(v.getId() == R.id.et_login_accounts) {
                // Tapping the account field closes an open history panel.
                if (regionContent.getVisibility() == View.VISIBLE) {
                    hideRegion();
                }
            } else if(v.getId() == R.id.iv_login_history_arrow) {
                toggleRegion();
            }
        }
    };

    /**
     * needVerify opens the image-code screen, and error and failure close the loading dialog and
     * say that the login failed. succeed is only logged here.
     */
    private LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
        @Override
        public void onLoginResult(LoginManager.LoginResult result, LoginManager.ImageCodeSession imageCodeSession) {
            getLogger().info("AccountEditFragment: on login done: " + result.name());
            switch (result) {
                case succeed:
                    break;

                case error:
                    showLoginFailed();
                    break;

                case failure:
                    showLoginFailed();
                    break;

                case needVerify:
                    showImageCode(imageCodeSession);
                    break;

            }
        }
    };

    /**
     * Closes the loading dialog that submitLogin opened and says that the login failed. A fragment
     * that has left its activity has no dialog to close: the back-stack change closed it.
     */
    private void showLoginFailed() {
        if (!isActivityGone()) {
            getAuthActivity().dismissLoadingDialog();
            UIUtil.showToast(getActivity(), "登录失败", false);
        }
    }

    /**
     * The arrow image follows the panel: it points up while the list is shown and down while it is
     * hidden.
     */
    final void toggleRegion() {
        UIUtil.hideKeyboard(getActivity());
        if (regionContent.getVisibility() == View.VISIBLE) {
            regionContent.setVisibility(View.GONE);
            historyArrow.setImageResource(R.drawable.arrow_down);
        } else {
            historyArrow.setImageResource(R.drawable.arrow_up);
            regionContent.setVisibility(View.VISIBLE);
        }
    }

    final void hideRegion() {
        historyArrow.setImageResource(R.drawable.arrow_down);
        regionContent.setVisibility(View.GONE);
    }

    /**
     * A single ImageCodeFragment is reused, and the swap goes on the back stack so its back button
     * returns here. That stack change also closes the loading dialog through backStackListener,
     * and commitAllowingStateLoss lets the commit run even if the activity state was already saved
     * when the login result arrives.
     */
    private void showImageCode(LoginManager.ImageCodeSession imageCodeSession) {
        if (imageCodeFragment == null) {
            imageCodeFragment = new ImageCodeFragment();
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_area, imageCodeFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    final void submitLogin() {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        UIUtil.hideKeyboard(getActivity());
        // Leading zeros are stripped before the checks and the login call: "00012345" becomes
        // "12345" (length 5, accepted), while "000" becomes empty and gets the "enter an account"
        // toast.
        account = account.replaceFirst("^0*", "");
        if (account == null || account.length() == 0) {
            UIUtil.showToast(getActivity(), "请输入账号！", false);
        } else if (account.length() < 5 || account.length() > 11) {
            UIUtil.showToast(getActivity(), "请输入正确的账号！", false);
        } else if (password.length() == 0) {
            UIUtil.showToast(getActivity(), "请输入密码", false);
        } else {
            StatUtil.reportEvent("正常登录开始");
            // The dialog is shown only while the activity is visible, but login is sent either
            // way; showLoginFailed or the back-stack listener closes the dialog.
            if(getAuthActivity().isVisible()) {
                getAuthActivity().showLoadingDialog();
            }

            loginHandler.login(account, password);
        }
    }
}
