/*
 * Receives the sign-in service's picture-code callbacks and moves each one onto the UI thread.
 * There the result code decides between returning the uin and sig to the caller, showing a toast,
 * or replacing the picture in activity.codeImage.
 */
package com.tencent.qt.sns.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.qt.sns.login.loginservice.sso.QQSSOService;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * Handles the answers to a LoginPictureActivity's code: on success the screen closes with the uin
 * and sig for its caller; a wrong code shows the new picture that came with the answer.
 */
class PictureCheckHandler implements QQSSOService.OnImageCodeListener {
    private final LoginPictureActivity activity;

    PictureCheckHandler(LoginPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageCodeResult(final int code, final byte[] data, final long uin, WUserSigInfo userSigInfo,
                                  final String errMsg) {
        // The callbacks can come from a thread other than the UI thread, and the toast, finish and
        // image calls below must run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The answer can arrive after the screen started closing. Calling setResult or
                // finish then would act on a screen that is already going away.
                if (activity.isFinishingOrDestroyed()) {
                    return;
                }
                // 0 is success and data carries the sig. 2 means a wrong code that came with a
                // fresh picture. Any other code only shows a toast and keeps the old picture.
                if (code == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("uin", uin);
                    intent.putExtra("sig", data);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else if (code == 2) {
                    UIUtil.showToast(activity, TextUtils.isEmpty(errMsg) ? "验证码错误,请重新输入" : errMsg, false);
                    showPicture(data);
                } else {
                    UIUtil.showToast(activity, TextUtils.isEmpty(errMsg) ? "验证码错误,请重新输入" : errMsg, false);
                }
            }
        });
    }

    @Override
    public void onRefreshPictureResult(final int code, final byte[] data, ErrMsg errMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed refresh leaves the current picture in place. Unlike the code result,
                // this path does not check whether the screen is closing.
                if (code == 0) {
                    showPicture(data);
                }
            }
        });
    }

    private void showPicture(byte[] data) {
        // Null or empty data keeps the shown picture. Bytes that cannot be decoded give a null
        // bitmap, which clears the image.
        if (data != null && data.length > 0) {
            activity.codeImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
    }
}
