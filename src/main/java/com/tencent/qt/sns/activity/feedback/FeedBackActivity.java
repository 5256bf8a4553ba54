/*
 * Builds its form in code, a multi-line text box above a submit button. On submit it trims the
 * text and rejects it with a toast if it is empty. Otherwise it stores the text through a small
 * BaseDao subclass keyed by the logged-in uin, reports it as an analytics event with the text as
 * the content property, thanks the user and closes.
 */
package com.tencent.qt.sns.activity.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.chat.BaseDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.Properties;

/**
 * Lets the user write a feedback text. A sent text is stored for the current user and reported as
 * an event.
 */
public class FeedBackActivity extends TitleBarActivity {
    private EditText contentInput;

    @Override
    protected View getCustomContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 12dp to pixels for this device, so the padding looks the same across screen
        // densities.
        int padding = DeviceManager.dpToPx(this, 12);
        root.setPadding(padding, padding, padding, padding);
        contentInput = new EditText(this);
        contentInput.setHint("请输入您的意见或建议");
        contentInput.setGravity(Gravity.TOP);
        contentInput.setMinLines(6);
        root.addView(contentInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button sendButton = new Button(this);
        sendButton.setText("提交");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        root.addView(sendButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("意见反馈");
    }

    private void sendFeedback() {
        String content = contentInput.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces or line breaks is rejected as
        // empty too.
        if (TextUtils.isEmpty(content)) {
            UIUtil.showToast(this, "请输入反馈内容", false);
            return;
        }
        UserFeedback feedback = new UserFeedback();
        feedback.content = content;
        feedback.time = System.currentTimeMillis();
        // A failed save is only logged. The event is still reported, the thanks are still shown
        // and the screen still closes, so the user is never told the text was not stored.
        try {
            new FeedbackDao(this, AuthorizeSession.getInstance().getUin()).save(feedback);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        Properties properties = new Properties();
        properties.setProperty("content", content);
        MtaHelper.traceEvent("意见反馈", properties);
        UIUtil.showToast(this, "感谢您的反馈", false);
        finish();
    }

    /**
     * Passes the context and user id to BaseDao. save inserts the feedback through
     * UserFeedback.table and stores the value insert returns in the feedback's id.
     */
    private static class FeedbackDao extends BaseDao {
        FeedbackDao(Context context, long userId) {
            super(context, userId);
        }

        void save(UserFeedback feedback) {
            feedback.id = insert(UserFeedback.table, feedback);
        }
    }
}
