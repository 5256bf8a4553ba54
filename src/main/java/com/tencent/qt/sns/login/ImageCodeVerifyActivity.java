/*
 * Screen where the user types the picture verification code for the QQ account passed in the
 * "account" extra. initData shows the picture already held by the QQ SSO service and finishes if
 * there is none. The refresh link asks the service for a new picture, and the commit button sends
 * the typed code through checkPicture. Both replies arrive on the OnImageCodeListener methods,
 * which post to the UI thread and dismiss the progress dialog. They then either redraw the
 * picture, show an error, or finish with a result: RESULT_OK carrying uin and sig, or -100 for a
 * wrong password.
 */
package com.tencent.qt.sns.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.util.NetWorkHelper;
import com.tencent.component.utils.StringUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.sso.QQSSOService;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qtcf.common2.Utils2;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class ImageCodeVerifyActivity extends TitleBarActivity implements QQSSOService.OnImageCodeListener {
    @InjectView(id = R.id.iv_code)
    private ImageView codeImage;
    @InjectView(id = R.id.tv_refresh)
    private TextView refreshView;
    @InjectView(id = R.id.et_input_code)
    private ClearEditText codeInput;
    @InjectView(id = R.id.commit_button)
    private View commitButton;
    /**
     * Required: initData finishes the activity when the extra is empty, before any listener is
     * attached.
     */
    private String account;

    /**
     * Only the refresh link is handled. The network is checked first so no spinner is left waiting
     * without a connection. The spinner is dismissed in onRefreshPictureResult.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_refresh:
                    if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                        showProgressDialog();
                        ConnectorService.getDefault().getQQSSOService().refreshPictureData(account,
                                ImageCodeVerifyActivity.this);
                    } else {
                        UIUtil.showToast(ImageCodeVerifyActivity.this, "无网络,稍后再试", false);
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Only warns with a toast and never blocks or edits the input.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        // Recorded in beforeTextChanged so onTextChanged can compare lengths and tell a deletion
        // from an insertion.
        public int beforeLength;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // All-zero arguments mean nothing actually changed, so no check is made.
            if (start == 0 && before == 0 && count == 0) {
                return;
            }
            final boolean validCodeString = isValidCode(s);
            // For example, beforeLength 4 and a new length of 3 is a deletion. Deletions never
            // warn, so clearing the field or removing a bad character is silent.
            boolean isDelete = s.length() - beforeLength < 0 ? true : false;
            if (!validCodeString && !isDelete) {
                Toast.makeText(ImageCodeVerifyActivity.this, "请输入合法的验证码字符！", Toast.LENGTH_SHORT).show();
            }
        }

        // Valid means non-empty, made only of ASCII digits and letters, and at most 32 bytes as
        // produced by StringUtils.toBytes. For example, "ab3X" passes, while "ab-3" fails at '-'.
        private boolean isValidCode(CharSequence s) {
            boolean result = !TextUtils.isEmpty(s);
            if (result) {
                for (int i = 0; i < s.length(); i++) {
                    char cur = s.charAt(i);
                    if (((cur < '0') || (cur > '9')) && ((cur < 'a') || (cur > 'z')) && ((cur < 'A') || cur > 'Z')) {
                        result = false;
                        break;
                    }
                }
            }
            if (result) {
                if (StringUtils.toBytes(s.toString()).length > 32) {
                    result = false;
                }
            }
            return result;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wt_image_code;
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("输入验证码");
        account = getIntent().getStringExtra("account");
        if (TextUtils.isEmpty(account)) {
            finish();
            return;
        }
        // Listeners are attached only after the account check, so a finishing activity never wires
        // them up.
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        refreshView.setOnClickListener(refreshClickListener);
        codeInput.addTextChangedListener(codeWatcher);
        // Null or empty picture data ends the screen with a toast, because there is nothing to
        // verify against.
        byte[] data = ConnectorService.getDefault().getQQSSOService().getPictureData(account);
        if (data == null || data.length == 0) {
            UIUtil.showToast(this, "获取验证码失败", false);
            finish();
            return;
        }
        Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), img);
        codeImage.setBackgroundDrawable(drawable);
    }

    @Override
    public void onRefreshPictureResult(final int result, final byte[] data, final ErrMsg errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (result == 0 && data != null) {
                    Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), img);
                    codeImage.setBackgroundDrawable(drawable);
                } else if (result != 0) {
                    if (!isFinishingOrDestroyed() && errMsg != null) {
                        UIUtil.showToast(ImageCodeVerifyActivity.this, errMsg.c(), false);
                    }
                }
            }
        });
    }

    /**
     * Two separate chains are used: the first picks the toast and the second acts. Result 2 means
     * a wrong code and data holds a new picture. Result 1 means a wrong password. Result 0 means
     * success and data is the signature. Any other non-zero result shows a toast and leaves the
     * screen open.
     */
    @Override
    public void onImageCodeResult(final int result, final byte[] data, final long uin, final WUserSigInfo wUserSigInfo,
            final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (result == 2) {
                    UIUtil.showToast(activity, TextUtils.isEmpty(msg) ? "验证码错误,请重新输入" : msg, false);
                } else if (result == 1) {
                    UIUtil.showToast(activity, "密码错误", false);
                } else if (result != 0) {
                    if (TextUtils.isEmpty(msg)) {
                        UIUtil.showToast(activity, "验证码错误,请重新输入", false);
                    } else {
                        UIUtil.showToast(activity, msg, false);
                    }
                }
                if (result == 2) {
                    Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), img);
                    codeImage.setBackgroundDrawable(drawable);
                } else if (result == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("uin", uin);
                    intent.putExtra("sig", data);
                    ImageCodeVerifyActivity.this.setResult(RESULT_OK, intent);
                    ImageCodeVerifyActivity.this.finish();
                } else if (result == 1) {
                    // -100 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
                    // receives a distinct code for the wrong-password case.
                    setResult(-100);
                    ImageCodeVerifyActivity.this.finish();
                }
            }
        });
    }

    /**
     * Only an empty code is stopped here; the watcher's character rules are not re-applied before
     * the code is sent.
     */
    private void submitCode() {
        Utils2.hideKeyboard(this);
        String code = codeInput.getText().toString();
        if (code.length() == 0) {
            UIUtil.showToast(this, "请输入验证码", false);
            return;
        }
        showProgressDialog();
        ConnectorService.getDefault().getQQSSOService().checkPicture(account, StringUtils.toBytes(code), this);
    }
}
