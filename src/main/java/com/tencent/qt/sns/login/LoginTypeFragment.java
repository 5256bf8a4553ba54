/*
 * Shows the login choice screen with a QQ quick-login button and a WeChat button, and reports
 * successful credentials to an OnSSOLoginListener. The WeChat path subscribes wxLoginSubscriber to
 * "wx_login_event", shows a dialog and starts WXLogin, and the response arrives on that topic. QQ
 * quick login goes through SSOService with the host activity, and the activity forwards
 * onActivityResult here. Request codes 1201 and 1202 are parsed by SSOService on a TaskConsumer
 * thread, while code 1 carries "uin" and "sig" extras directly. This fragment keeps its own
 * progress dialog, separate from the host activity's dialog.
 */
package com.tencent.qt.sns.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.component.base.CFFragment;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.TopicSubscriber;
import com.tencent.qt.base.share.weixin.login.ShareLoginListener;
import com.tencent.qt.base.share.weixin.login.WXLogin;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.sso.SSOService;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.ImageUtil;
import com.tencent.qt.sns.views.QTProgressDialog;

import java.util.Properties;

/**
 * 起始页面
 */
public class LoginTypeFragment extends CFFragment {


    /**
     * Read from the arguments in setupContent and passed to startQuickLogin. It stays false
     * until then, and also when the arguments are null.
     */
    private boolean isAddAccount;
    private ImageView ivBackground;
    private OnSSOLoginListener ssoLoginListener;

    /**
     * Returns null if building the Bundle throws; readArguments accepts a null Bundle and leaves
     * isAddAccount false.
     */
    public static Bundle createArguments(boolean isAddAccount) {
        Bundle args = null;
        try {
            args = new Bundle();
            args.putBoolean("isAddAccount", isAddAccount);
        } catch (Exception e) {
            e.printStackTrace();
            args = null;
        }
        return args;
    }

    protected void readArguments(Bundle args) {
        try {
            if (args != null) {
                // getBoolean returns false when the key is missing.
                isAddAccount = args.getBoolean("isAddAccount");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setSsoLoginListener(OnSSOLoginListener listener) {
        this.ssoLoginListener = listener;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onContentViewCreated(View parent) {
        super.onContentViewCreated(parent);
        parent.findViewById(R.id.btn_quick_login).setOnClickListener(clickListener);
        parent.findViewById(R.id.btn_wx_login).setOnClickListener(clickListener);
        ivBackground = (ImageView) parent.findViewById(R.id.iv_bg);
    }

    /**
     * Scales the image evenly by the screen width divided by the first element of
     * ImageUtil.getImageSize; for example a 1080-pixel-wide screen and a value of 720 give a scale
     * of 1.5 on both axes. ivBackground must already be set by onContentViewCreated, or this
     * throws a NullPointerException.
     */
    public void setBackgroundImage(int resId) {
        int[] size = ImageUtil.getImageSize(getContext().getResources(), resId);
        ivBackground.setScaleType(ImageView.ScaleType.MATRIX);
        ivBackground.setImageResource(resId);
        float width = DeviceManager.getScreenWidth(getContext());
        int height = size[0];
        Matrix matrix = new Matrix();
        float scale = width / height;
        matrix.postScale(scale, scale);
        ivBackground.setImageMatrix(matrix);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        setBackgroundImage(R.drawable.launch_loading_bg);
        // Sets isAddAccount before either button can reach quickLogin.
        readArguments(getArguments());
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_wx_login: {
                    loginWithWeChat();
                }
                break;
                case R.id.btn_quick_login: {
                    quickLogin();
                }
                break;
            }
        }
    };


    /**
     * One-shot handler, re-registered by each loginWithWeChat call that reaches the WeChat branch.
     * The dialog is dismissed on every path. A null response gives a generic failure. resp.errCode == -2
     * gives the cancelled toast. resp.errCode == 0 with a non-empty resp.code is handed to the listener.
     * Anything else gives the retry toast.
     */
    private TopicSubscriber wxLoginSubscriber = new TopicSubscriber<SendAuth.Resp>() {
        @Override
        public void onEvent(String topic, SendAuth.Resp resp) {
            // Unsubscribing comes first, so the handler is cleared even when the activity is
            // already gone and the method returns early.
            NotificationCenter.getInstance().unsubscribe("wx_login_event", wxLoginSubscriber);
            if (isActivityGone()) {
                return;
            }

            if (resp == null) {
                dismissLoadingDialog();
                UIUtil.showToast(getActivity(), "登录失败！", false);
            } else if (resp.errCode == -2) {
                dismissLoadingDialog();
                UIUtil.showToast(getActivity(), "登录授权已被取消", false);
            } else if (resp.errCode == 0 && !TextUtils.isEmpty(resp.code)) {
                dismissLoadingDialog();
                if (ssoLoginListener != null)
                    ssoLoginListener.onWXLogin(resp);
            } else {
                dismissLoadingDialog();
                UIUtil.showToast(getActivity(), "登录失败,请稍后重试", false);
            }
        }
    };
    /**
     * Posted by loginWithWeChat as a 10-second fallback and never cancelled; if the dialog is
     * already closed, dismiss is simply called again.
     */
    private Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Removes a WeChat subscription that is still waiting when no response arrived before the
        // fragment was destroyed.
        NotificationCenter.getInstance().unsubscribe("wx_login_event", wxLoginSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1201 || requestCode == 1202) {
            // A cancelled or empty result only closes the dialog, without a toast.
            if (data == null || resultCode != Activity.RESULT_OK) {
                dismissLoadingDialog();
                return;
            }

            // The quick-login result is parsed off the main thread, and the failure toast below is
            // posted back through MainLooper.
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int result = ConnectorService.getDefault().getQQSSOService().onQuickLoginResult(data, new SSOService.SSOServiceListener() {
                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            TLog.error(instanceTag, "ret:" + errCode + ", errmsg:" + errMsg);
                            if (!isActivityGone()) {
                                UIUtil.showToast(getActivity(), TextUtils.isEmpty(errMsg) ? "快速登录失败" : errMsg, false);
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onSuccess(long account, byte[] sig) {
                            // The listener is called even when the activity is gone; only the
                            // dialog dismissal depends on isActivityGone.
                            if (!isActivityGone()) {
                                dismissLoadingDialog();
                            }
                            if (ssoLoginListener != null)
                                ssoLoginListener.onQQLogin(account, sig);
                        }
                    });
                    // Any return value other than -1001 is handled as a failure, with a generic
                    // toast shown on the UI thread in addition to any listener callback.
                    if (result != -1001) {
                        MainLooper.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                UIUtil.showToast(getActivity(), "登录失败", false);
                            }
                        });

                    }
                }
            });
        } else if (requestCode == 1) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                dismissLoadingDialog();
                // uin defaults to 0 when the extra is missing; these keys match the ones written
                // by NormalLoginActivity.finishWithCredentials.
                long uin = data.getLongExtra("uin", 0);
                byte[] sig = data.getByteArrayExtra("sig");
                if (ssoLoginListener != null)
                    ssoLoginListener.onQQLogin(uin, sig);
            } else {
                dismissLoadingDialog();
            }
        }
    }

    private void quickLogin() {
        // The dialog is shown only when SSOService reports that quick login started; the result
        // comes back later through onActivityResult.
        if (ConnectorService.getDefault().getQQSSOService().quickLogin(getActivity(), isAddAccount))
            showLoadingDialog();
        else
            UIUtil.showToast(getActivity(), "登录失败", false);
    }


    /**
     * Implemented by LoginEntryActivity, which starts the server login from these callbacks.
     */
    public interface OnSSOLoginListener {
        void onWXLogin(SendAuth.Resp code);

        void onQQLogin(long account, byte[] sig);
    }

    /**
     * 手机微信登录
     */
    public void loginWithWeChat() {
        // Scheduled before the WeChat check, so the fallback runs on every path, including when no
        // dialog was shown.
        MainLooper.getInstance().postDelayed(dismissDialogTask, 10000);
        IWXAPI api = WXLogin.getInstance(getActivity().getApplicationContext()).getApi();
        Properties prop = new Properties();
        // When api.a() returns false, the user is asked to install the latest WeChat and no
        // subscription or dialog is created.
        if (!api.a()) {
            prop.setProperty("sucess", "false");
            UIUtil.showToast(getActivity(), "请安装最新版微信！", false);
        } else {
            // Subscribing before login starts ensures the response event is not missed.
            NotificationCenter.getInstance().subscribe("wx_login_event", wxLoginSubscriber);
            showLoadingDialog();
            // When login returns false only a toast is shown; the subscription stays and the
            // 10-second task closes the dialog.
            if (!WXLogin.getInstance(getActivity().getApplicationContext()).login((ShareLoginListener) null)) {
                UIUtil.showToast(getActivity(), "登录失败", false);
            }
        }
    }

    private QTProgressDialog progressDialog;

    /**
     * Creates the dialog lazily with a 20-second timeout. Unlike the activity's version there is
     * no pending flag, so a request made while the fragment is not visible is dropped. An existing
     * dialog is shown again only while the fragment is visible.
     */
    void showLoadingDialog() {
        if (isActivityGone()) return;
        if (progressDialog == null) {
            if (!isVisible()) {
                TLog.warn(instanceTag, "can't show dialog, when activity is paused");
                return;
            }
            progressDialog = QTProgressDialog.showWithTimeout(getActivity(), getString(R.string.logining), 20.0F);
            if (progressDialog != null) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                progressDialog.showWithAnimation();
            }
        } else {
            if (!isVisible()) {
                TLog.warn(instanceTag, "can't show dialog, when activity is paused");
                return;
            }
            progressDialog.showWithAnimation();
        }

    }

    /**
     * The dialog instance is kept after dismissal, so the next showLoadingDialog reuses it.
     */
    void dismissLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
