/*
 * Shows loading and error state through a SmartProgress dialog created in the constructor.
 * hideLoading both hides the dialog and stops it from appearing on later loads, and release
 * dismisses the dialog and drops the reference, so release must be the last call.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.mvp.Releaseable;
import com.tencent.common.mvp.base.LoadingBrowser;
import com.tencent.common.ui.SmartProgress;
import com.tencent.gpcd.framework.lol.R;

public class DialogLoadingBrowser implements Releaseable, LoadingBrowser {
    private SmartProgress progress;

    private boolean loadingEnabled = true;
    private boolean showProgressOnLoad = true;

    private String browserName;

    public DialogLoadingBrowser(Context context, String browserName) {
        progress = new SmartProgress(context);
        this.browserName = browserName;
    }

    public DialogLoadingBrowser(Context context) {
        this(context, null);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // A false visible argument hides the dialog. Once hideLoading has run, later calls show no dialog
        // while loading is enabled.
        if (!visible) {
            progress.hide();
        } else if (loadingEnabled) {
            if (showProgressOnLoad) {
                progress.show(R.string.loading);
            }
        } else {
            progress.show(R.string.loading);
        }
        if (!TextUtils.isEmpty(browserName)) {
            // Logs the browser name on each visibility change when one was supplied; the
            // single-argument constructor passes null, which skips the log.
            TLog.i("topmvc_DialogLoadingBrowser", "BrowserName:" + browserName);
        }
    }

    @Override
    public void showError(String errorText) {
        progress.showError(errorText);
    }

    @Override
    public void hideLoading() {
        progress.hide();
        // No method in this class sets the flag back to true.
        showProgressOnLoad = false;
    }

    @Override
    public void release() {
        progress.dismiss();
        progress = null;
    }
}
