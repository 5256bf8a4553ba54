/*
 * Chrome client for the embedded web view that records page load progress and opens a system image
 * picker when a page asks for a file. Progress is read through getProgress, which returns 0 until
 * the first progress callback.
 */
package com.tencent.qt.sns.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.common.model.NonProguard;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class WebChromeClientEx extends WebChromeClient implements NonProguard {

    private int mProgress;
    Activity mActivity;
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Holds the page's pending callback from openFileChooser until a chosen Uri is delivered to
     * it.
     */
    public ValueCallback<Uri> mUploadMessage;

    public WebChromeClientEx(Activity activity) {
        mActivity = activity;
    }

    /**
     * With no activity, as after the no-argument constructor, the callback gets null at once so
     * the page is not left waiting. Otherwise the callback is kept and an image-only chooser is
     * started with request code FILECHOOSER_RESULTCODE.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mActivity == null) {
            uploadMsg.onReceiveValue(null);
            return;
        }
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
    }

    public WebChromeClientEx() {
        super();
    }

    /**
     * 当前加载进度.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mProgress = newProgress;
    }

    /**
     * Returns the last value from onProgressChanged, or 0 before any callback.
     */
    public int getProgress() {
        return mProgress;
    }

}
