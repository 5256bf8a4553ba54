/*
 * Dedicated activity for the comment input box. It inflates the input layout and passes itself to
 * a CommentInputHelper subclass, which shows toasts and a progress indicator through the base
 * helper's callbacks.
 */
package com.tencent.wegame.comment.defaultimpl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tencent.wegame.comment.R;
import com.tencent.wegame.comment.input.CommentInputHelper;
import com.tencent.wegame.common.ui.SmartProgressHelper;

/**
 * 评论输入框专用的Activity
 */
public class MainCommentInputActivity extends FragmentActivity {

    private InputHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_input_layout);

        helper = new InputHelper();
        helper.init(this);
    }

    private static class InputHelper extends CommentInputHelper {
        /**
         * Created only in onInputReady, so showMessage, onInputEnabled and onClose depend on that
         * callback having run first.
         */
        SmartProgressHelper progressHelper;

        @Override
        public void init(Activity activity) {
            super.init(activity);
        }

        @Override
        protected void showToast(String text) {
            // Toasts and the progress indicator use the activity field held by the base helper.
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onInputReady() {
            progressHelper = new SmartProgressHelper();
        }

        @Override
        protected void showMessage(String message) {
            progressHelper.showProgress(activity, message);
        }

        @Override
        protected void onInputEnabled() {
            progressHelper.dismissProgress();
        }

        @Override
        protected void onClose() {
            progressHelper.releaseProgress();
        }
    }
}
