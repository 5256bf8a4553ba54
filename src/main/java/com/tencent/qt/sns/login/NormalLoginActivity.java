/*
 * Runs the QQ account-and-password login page and returns the result to its caller. InjectUtil
 * binds the annotated views in initLayout. initData adds a background touch handler that hides the
 * keyboard and closes the history list, and clears the password whenever the account text changes.
 * It then loads saved account names from PoolHelper on a TaskConsumer thread, fills in the first
 * name and builds a dropdown of all of them. A result for request code 1 is returned with
 * RESULT_OK as "uin" and "sig" extras, and the intent's isBound flag decides whether a login click
 * sets the session's account type to QQ.
 */
package com.tencent.qt.sns.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.PoolHelper;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.system.CFApplication;

import java.util.List;

/**
 * 普通登录页面
 */
public class NormalLoginActivity extends TitleBarActivity {

    /**
     * Injected fields stay null until initLayout runs InjectUtil.injectViews.
     */
    @InjectView(viewId = R.id.btn_login)
    private Button loginButton;
    @InjectView(viewId = R.id.et_login_password)
    private ClearEditText passwordEditText;
    @InjectView(viewId = R.id.et_login_accounts)
    private ClearEditText accountEditText;
    private QTProgressDialog progressDialog;
    /**
     * Read from the launching intent; when true, onLoginClick leaves the session's account type
     * unchanged.
     */
    private boolean isBound;
    @InjectView(viewId = R.id.iv_login_history_arrow)
    private ImageView historyArrow;
    @InjectView(viewId = R.id.ll_region_content)
    private LinearLayout historyContainer;

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void initLayout() {
        // initData dereferences the injected fields, so injection has to happen before it runs.
        InjectUtil.injectViews(this, this);
    }


    @Override
    protected void initData() {
        super.initData();
        setTitle("其他QQ账号登录");
        View loginLayout = findViewById(R.id.loginpage);
        // Returns false so the touch still reaches the view's other handlers after the keyboard is
        // hidden and the history is closed.
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                Utils2.hideKeyboard(NormalLoginActivity.this);
                accountEditText.clearFocus();
                passwordEditText.clearFocus();
                historyContainer.setVisibility(View.GONE);
                historyArrow.setImageResource(R.drawable.arrow_down);
                return false;
            }
        });
        ViewUtil.setBackground(loginLayout, R.drawable.dark_bg_logo, Integer.valueOf(R.color.normal_bkg));
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including setText from history, so a password never stays
                // paired with a different account.
                passwordEditText.setText("");
            }
        });
        accountEditText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        historyArrow.setOnClickListener(clickListener);
        loadHistory();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        // Defaults to false when the extra is absent, and the account type is then set to QQ.
        isBound = getIntent().getBooleanExtra("isBound", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // RESULT_OK passes uin (0 if missing) and sig back to the caller; a result code of
            // -100 shows a wrong-credentials toast, and any other code is ignored.
            if (resultCode == Activity.RESULT_OK) {
                long uin = data.getLongExtra("uin", 0);
                byte[] sig = data.getByteArrayExtra("sig");
                finishWithCredentials(uin, sig);
            } else if (resultCode == -100) {
                UIUtil.showToast(activity, "账号密码错误，请重新输入", false);
            }
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_login:
                    onLoginClick();
                    break;
                case R.id.et_login_accounts:
                    collapseHistory();
                    break;
                case R.id.iv_login_history_arrow:
                    toggleHistory();
                    break;
            }
        }
    };

    /**
     * An empty or null list hides the arrow and leaves the container as it is. Otherwise the rows
     * are rebuilt from scratch, one per entry in list order, and each click handler captures its
     * own final account value.
     */
    private void showLoginHistory(List<String> accounts) {
        if (Utils2.isEmpty(accounts)) {
            historyArrow.setVisibility(View.GONE);
        } else {
            historyArrow.setVisibility(View.VISIBLE);
            historyContainer.removeAllViews();
            for (int i = 0; i < accounts.size(); i++) {
                final String account = accounts.get(i);
                View accountView = View.inflate(this, R.layout.listitem_login_history, null);
                TextView accountTextView = (TextView) accountView.findViewById(R.id.btn_friend_region);
                accountTextView.setText("" + account);
                accountTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accountEditText.setText(account);
                        // The text watcher already clears the password when the account changes,
                        // so this clear matters when the same account is picked again.
                        passwordEditText.setText("");
                        collapseHistory();
                    }
                });
                historyContainer.addView(accountView);
            }
        }
    }

    private void collapseHistory() {
        historyArrow.setImageResource(R.drawable.arrow_down);
        historyContainer.setVisibility(View.GONE);
    }

    private void toggleHistory() {
        Utils2.hideKeyboard(this);
        // Switches both the container visibility and the arrow icon, so the icon always matches
        // the list state.
        if (historyContainer.getVisibility() == View.VISIBLE) {
            historyContainer.setVisibility(View.GONE);
            historyArrow.setImageResource(R.drawable.arrow_down);
        } else {
            historyArrow.setImageResource(R.drawable.arrow_up);
            historyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void loadHistory() {
        // PoolHelper is read off the main thread, and any failure, including a bad cast, is only
        // logged.
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = "login_account_history";
                    @SuppressWarnings("unchecked")
                    final List<String> history = (List<String>) PoolHelper.get(key);
                    // When there is no saved history nothing changes, so the arrow keeps its
                    // layout visibility.
                    if (!CollectionUtils.isEmpty(history)) {
                        TLog.debug("NormalLoginActivity", String.format("[loadHistory] %s", key), history);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first entry is prefilled with the cursor at its end; for
                                // example, a 5-character account gets selection 5. Setting it also
                                // clears the password through the watcher.
                                String account = history.get(0);
                                accountEditText.setText(account);
                                accountEditText.setSelection(account.length());
                                showLoginHistory(history);
                            }
                        });
                    }
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            }
        });
    }

    private void onLoginClick() {
        Utils2.hideKeyboard(this);
        showLoadingDialog();
        // A bound login keeps the account type already on the session; otherwise the ticket is
        // switched to QQ.
        if (!isBound) {
            CFApplication.getCurrentAuthorizeSession(this).getMcfTicket().setAccountType(AccountType.AccountType_QQ.getValue());
        }
        TaskConsumer.getInstance().execute(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Uses the same "uin" and "sig" keys that LoginTypeFragment reads for request code 1.
     */
    private void finishWithCredentials(long account, byte[] sig) {
        Intent data = new Intent();
        data.putExtra("uin", account);
        data.putExtra("sig", sig);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    /**
     * Creates the dialog lazily with a 20-second timeout and records an MTA event when the user
     * cancels it. If the activity is not visible the request is dropped, for both a new dialog and
     * an existing one.
     */
    void showLoadingDialog() {
        if (progressDialog == null) {
            if (!isVisible()) {
                TLog.warn("NormalLoginActivity", "can't show dialog, when activity is paused");
                return;
            }
            progressDialog = QTProgressDialog.showWithTimeout(this, getString(R.string.logining), 20.0F);
            if (progressDialog != null) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        MtaHelper.traceEvent("取消登录");
                    }
                });
                progressDialog.showWithAnimation();
            }
        } else {
            if (!isVisible()) {
                TLog.warn("NormalLoginActivity", "can't show dialog, when activity is paused");
                return;
            }
            progressDialog.showWithAnimation();
        }
    }
}
