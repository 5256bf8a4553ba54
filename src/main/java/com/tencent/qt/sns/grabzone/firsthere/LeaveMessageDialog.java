/*
 * Shows a "first visit" dialog that highlights the place name, pre-fills the input with a random
 * slogan and submits the edited text through FirstHereProfile. The constructor stores its
 * arguments and sets the window flags. initContent builds the message and input, and onOkClicked
 * validates the text and starts the send. The send's result callback hides the progress dialog
 * that showLoading opened. On success it notifies Callback and dismisses the dialog; on failure it
 * shows a toast for the result or reason.
 */
package com.tencent.qt.sns.grabzone.firsthere;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.profile.grabzone.FirstHereProfile;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.grabzone.ui.GrabZoneBaseDialog;

import java.util.Random;

public class LeaveMessageDialog extends GrabZoneBaseDialog {

    /**
     * One entry is chosen at random in initContent as the default input text. It then passes
     * through the same empty and 20-character checks in onOkClicked as typed text.
     */
    private static final String[] SLOGANS = new String[]{
            "很开心来到这里，请大家多关照！",
            "此地是我开，要想走此路，留下买路财。",
            "我来到，你的城市，走过你来时的路。",
            "大王叫我来巡山喔~",
    };
    private final String userId;
    private final int zoneId;
    private final int areaId;
    private String placeName = null;
    private Callback callback;
    /**
     * Non-null only while a submission is pending; showLoading checks it so that a second progress
     * dialog is not stacked on the first.
     */
    private QTProgressDialog progressDialog = null;

    public LeaveMessageDialog(Activity activity, String userId, int zoneId, int areaId, String placeName, Callback callback) {
        super(activity);
        this.callback = callback;

        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window myWindow = getWindow();
        // 允许弹出输入法
        myWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //全屏
        myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.userId = userId;
        this.zoneId = zoneId;
        this.areaId = areaId;
        this.placeName = placeName;
    }

    @Override
    protected void initContent() {
        titleView.setText("到此一游");
        final SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append("恭喜！这是你第一次到");
        // index and endIndex bound the colour span to exactly the place name. For example, the
        // 10-character prefix and a 3-character name give a span of [10,13). EXCLUSIVE_EXCLUSIVE
        // keeps the text appended at the end from inheriting the colour.
        final int index = spannable.length();
        spannable.append(placeName);
        int endIndex = spannable.length();
        spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dialog_grabzone_hightlight_color)), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append("，写下你到此一游的宣言吧。");
        messageView.setText(spannable);

        Random random = new Random(System.currentTimeMillis());
        final String slogan = SLOGANS[random.nextInt(SLOGANS.length)];
        inputView.setText(slogan);

        // The Handler uses the current thread's looper and runs this 100 ms later. Selecting the
        // whole slogan means the first keystroke replaces it rather than adding to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputView.setSelection(0, slogan.length());
                inputView.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(inputView, 0);
            }
        }, 100);
    }

    /**
     * Idempotent both ways: true opens a progress dialog with a 20f timeout only if none is open,
     * and false dismisses and clears it only if one is open.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            if (progressDialog == null) {
                progressDialog = QTProgressDialog.showWithTimeout(getContext(), "拼命的加载中", 20f);
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onOkClicked() {
        // Length is counted in UTF-16 chars after trimming, so 20 Chinese characters pass and 21
        // are rejected with a toast.
        String text = inputView.getText().toString().trim();
        if (text.isEmpty()) {
            QTToast.show(getContext(), "留言不能为空", QTToast.Level.Error);
        } else if (text.length() > 20) {
            UIUtil.showToast(getContext(), "字数已达到20个上限！", false);
        } else {
            MtaHelper.traceEvent("提交到此一游留言");

            // The progress dialog is shown only when sendComeHere returns true. The user name is
            // fetched from DataCenter before the call is made.
            if (new FirstHereProfile().sendComeHere(areaId, userId, zoneId, text,
                    DataCenter.getInstance().getUserFromNet(userId, null).name,
                    new FirstHereProfile.ResultCallback<String>() {
                        @Override
                        public void onResult(FirstHereProfile.Result result, FirstHereProfile.Reason reason, String js) {
                            showLoading(false);
                            // SUCCESS and TIMEOUT are decided by result, and every other result
                            // falls through to checks on reason. MESSAGE_EXIST closes the dialog
                            // because a message already exists. PROHIBITED_WORD keeps it open so
                            // the text can be edited.
                            if (result == FirstHereProfile.Result.SUCCESS) {
                                if (callback != null) {
                                    callback.onSubmitted();
                                }
                                UIUtil.showToast(getContext(), "提交成功", true);
                                dismiss();
                            } else if (result == FirstHereProfile.Result.TIMEOUT) {
                                UIUtil.showToast(getContext(), "网络连接超时", true);
                            } else if (FirstHereProfile.Reason.MESSAGE_EXIST == reason) {
                                dismiss();
                                UIUtil.showToast(getContext(), "已经提交过留言", true);
                            } else if (FirstHereProfile.Reason.PROHIBITED_WORD == reason) {
                                UIUtil.showToast(getContext(), "不能包含违禁词", true);
                            } else {
                                UIUtil.showToast(getContext(), "提交留言失败", true);
                            }
                        }
                    })) {
                showLoading(true);
            }
        }
    }

    /**
     * onSubmitted is called only on a SUCCESS result, before the toast and dismiss.
     */
    public interface Callback {
        public void onSubmitted();
    }
}
